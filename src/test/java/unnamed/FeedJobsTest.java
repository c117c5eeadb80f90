package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jallalor.momo.MoMoMIDlet;

/**
 * Issue 9 jobs 1-5 as a user runs them, in one start: the feed (70), posting (75, 93, 80),
 * forwarding, comments (71, 77) and the row buttons. 李雷 (the phone's user) has 韩梅梅 among
 * his contacts, so her statuses reach his feed; the phone book holds her too, for @-mentions.
 * The stores hold what the last run left: the login and one cached status. The jobs run in name
 * order: job 1 must see that cache before anything refreshes the feed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedJobsTest {
	private static String[] mine, hers;
	private static String myId;
	private static byte[] photo;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(() -> {
			try {
				seed();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Phone.waitForScreen(1);
	}

	/** The server's users and statuses, and the stores, phone book and picture of this phone. */
	private static void seed() throws Exception {
		JsonObject me = Phone.register("13900000011", "pw11", "李雷");
		mine = new String[] { me.getString("oauth_token"), me.getString("oauth_token_secret") };
		myId = me.getString("uid");
		// The stored login, as Phone.startAs leaves it.
		AppConfig.userAvatar = myId;
		AppConfig.birthdayText = me.optString("name");
		AppConfig.signText = me.optString("avatar");
		AppConfig.pendingFeedback = mine[1];
		AppConfig.signKey = mine[0];
		AppConfig.deviceId = me.optString("qname");
		AppConfig.sexCode = me.optString("status");
		AppConfig.nickName = "13900000011";
		RecordStoreManager.saveMainData();
		Phone.call(mine, "/bind/create.json", "{\"username\":\"lilei\",\"password\":\"x\",\"site\":\"weibo.com\"}");
		// The feed the last run cached: one status.
		post(mine, "上次看到的分享");
		Packet page = new Packet();
		page.status = 6006;
		page.retries = 200;
		page.signature = Phone.call(mine, "/statuses/index.json?pagesize=5", "").getBytes("UTF-8");
		ShareManager.getInstance().handle(1, page);
		RecordStoreManager.writeRecordStore("momoNewsList", ShareManager.getInstance().saveToStore());
		feed().removeAllElements();

		JsonObject her = Phone.register("13900000012", "pw12", "韩梅梅");
		hers = new String[] { her.getString("oauth_token"), her.getString("oauth_token_secret") };
		Phone.call(mine, "/contact/create_batch.json", "{\"data\":{\"10\":{\"formatted_name\":\"韩梅梅\","
				+ "\"tels\":[{\"type\":\"cell\",\"value\":\"13900000012\",\"pref\":true}]}}}");
		for (int i = 1; i <= 7; i++) {
			post(hers, "分享" + i);
		}
		Writer card = new OutputStreamWriter(new FileOutputStream(new File(Phone.pimDir, "1.vcf")), "UTF-8");
		card.write("BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8:韩;梅梅;;;\r\nFN;CHARSET=UTF-8:韩梅梅\r\n"
				+ "TEL;CELL:13900000012\r\nEND:VCARD\r\n");
		card.close();
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(9);
		for (int i = 0; i < 32 * 32; i++) {
			image.setRGB(i % 32, i / 32, random.nextInt());
		}
		File file = new File(Phone.fileRoot, "c/photo.png");
		ImageIO.write(image, "png", file);
		photo = Files.readAllBytes(file.toPath());
	}

	private static String post(String[] token, String text) throws Exception {
		return new JsonObject(Phone.call(token, "/record/create.json", "{\"text\":\"" + text + "\",\"sync\":\"0\"}"))
				.getString("id");
	}

	/** The stand-in's view of one status, as 李雷 sees it. */
	private static JsonObject status(String id) throws Exception {
		return new JsonObject(Phone.call(mine, "/statuses/im/" + id + ".json", ""));
	}

	private static JsonObject myNewest() throws Exception {
		return new JsonObject(Phone.call(mine, "/statuses/user.json?pagesize=1&user_id=" + myId, "")).getArray("data")
				.getObject(0);
	}

	private static Vector feed() {
		return ShareManager.getList(ShareManager.MO_MINI, "");
	}

	private static CommentList top() {
		return (CommentList) feed().elementAt(0);
	}

	private static String texts(Vector items) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			s.append(item instanceof CommentList ? ((CommentList) item).text : ((ProfileData) item).city).append(' ');
		}
		return s.toString().trim();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		Object value = field.get(owner);
		return value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
	}

	/** What a row paints: a share's name, time, lines and counts, or a comment's name and text. */
	private static String shown(Widget row) throws Exception {
		if (row instanceof ScrollPanel) {
			ListItem comment = ((ScrollPanel) row).content;
			return field(comment, "title") + "|" + field(comment, "wrappedLines");
		}
		Object view = row instanceof PlainItemView ? ((PlainItemView) row).itemView
				: ((ScrollableContainer) row).header;
		return field(view, "title") + "|" + field(view, "content") + "|" + field(view, "displayLines") + "|"
				+ field(view, "commentLabel") + "|" + field(view, "praiseLabel");
	}

	private static String buttons(Carousel row) {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < row.items.size(); i++) {
			names.append(((Widget) row.items.elementAt(i)).name).append(' ');
		}
		return names.toString().trim();
	}

	/** Presses the key once the list has stopped scrolling (keys are not taken while it moves). */
	private static void step(int key) throws Exception {
		settle();
		Phone.press(key);
	}

	private static void enter(String text) throws Exception {
		settle();
		Phone.enter(text);
	}

	private static void settle() throws Exception {
		Phone.waitUntil(() -> Widget.sequence == 0);
	}

	/** Moves the focus up to the widget of that name. */
	private static void focusUp(String name) throws Exception {
		for (int i = 0; i < 9 && !name.equals(Phone.focused().name); i++) {
			step(Phone.UP);
		}
		assertEquals(name, Phone.focused().name);
	}

	/** Moves the focus up to the row showing text. */
	private static Carousel row(String text) throws Exception {
		for (int i = 0; i < 15 && !(Phone.focused() instanceof Carousel && shown(Phone.focused()).contains(text));
				i++) {
			step(Phone.UP);
		}
		assertTrue(shown(Phone.focused()), shown(Phone.focused()).contains(text));
		return (Carousel) Phone.focused();
	}

	private static void tap(String button) throws Exception {
		tap((Carousel) Phone.focused(), button);
	}

	/** Opens the row's buttons, moves right to the named one and fires it. */
	private static void tap(final Carousel row, String button) throws Exception {
		if (row.animState == 0) {
			step(Phone.FIRE);
			Phone.waitUntil(() -> row.animState > 2);
		}
		for (int i = 0; i < 9 && !button.equals(((Widget) row.items.elementAt(row.selectedIndex)).name); i++) {
			step(Phone.RIGHT);
		}
		assertEquals(button, ((Widget) row.items.elementAt(row.selectedIndex)).name);
		step(Phone.FIRE);
	}

	/** Picks an entry of the screen's options menu (left soft key). */
	private static void menu(int entry) throws Exception {
		step(Phone.LEFT_SOFT);
		for (int i = 0; i < entry; i++) {
			step(Phone.DOWN);
		}
		step(Phone.FIRE);
	}

	/** The feed refreshed with * until its top row is that text. */
	private static void refreshFeedTo(final String text) throws Exception {
		if (Phone.screenId() != 70) {
			for (int i = 0; i < 5 && Phone.screenId() != 1; i++) {
				step(Phone.RIGHT_SOFT);
			}
			Phone.focus("newsList");
			step(Phone.FIRE);
			Phone.waitForScreen(70);
		}
		step(Phone.STAR);
		Phone.waitUntil(() -> !MessageBox.visible && feed().size() > 0 && top().text.equals(text));
	}

	@Test
	public void job1FeedShowsTheCacheThenRefreshesPagesAndKeepsFiveAtExit() throws Exception {
		Phone.focus("newsList");
		step(Phone.FIRE);
		Phone.waitForScreen(70);
		assertEquals("上次看到的分享", texts(feed()));
		assertFalse(MessageBox.visible);

		refreshFeedTo("分享7");
		assertEquals("分享7 分享6 分享5 分享4 分享3", texts(feed()));
		assertEquals("韩梅梅|" + top().displayTime + "|[分享7]| 0| 0", shown(Phone.focused()));

		for (int i = 0; i < 9 && feed().size() == 5; i++) {
			step(Phone.DOWN);
		}
		Phone.waitUntil(() -> feed().size() == 8);
		assertEquals("分享7 分享6 分享5 分享4 分享3 分享2 分享1 上次看到的分享", texts(feed()));
		assertFalse(shown(Phone.focused()).contains("[分享7]"));
		step(Phone.POUND);
		assertTrue(shown(Phone.focused()).contains("[分享7]"));

		Method destroy = MoMoMIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
		destroy.setAccessible(true);
		destroy.invoke(MoMoMIDlet.getInstance(), Boolean.FALSE);
		// What the next start's splash does.
		feed().removeAllElements();
		RecordStoreManager.openVcardAndDraftStores();
		ShareManager.getInstance().loadFromStore();
		assertEquals("分享7 分享6 分享5 分享4 分享3", texts(feed()));
	}

	@Test
	public void job2PostWithMentionSyncAndPictureOrKeepAsDraft() throws Exception {
		refreshFeedTo("分享7");
		step('1');
		Phone.waitForScreen(75);
		Phone.focus("sendNews");
		step(Phone.FIRE);
		assertEquals("内容不能为空", Phone.messageBox());
		step(Phone.LEFT_SOFT);

		focusUp("newsInforTextArea");
		enter("大家好");
		step(Phone.STAR);
		Phone.waitForScreen(93);
		step(Phone.FIRE);
		Phone.waitUntil(() -> !MessageBox.visible);
		step(Phone.LEFT_SOFT);
		Phone.waitForScreen(75);
		focusUp("sync");
		step(Phone.FIRE);
		assertTrue(AppConfig.isDebug);
		step(Phone.POUND);
		Phone.waitForScreen(80);
		step(Phone.FIRE);
		Phone.waitUntil(() -> "photo.png".equals(Phone.focused().tag));
		final Vector uploaded = (Vector) field(Phone.screen(), "uploadedItems");
		step(Phone.FIRE);
		Phone.waitUntil(() -> uploaded.size() == 1 && !MessageBox.visible);
		step(Phone.RIGHT_SOFT);
		Phone.waitForScreen(75);
		Phone.focus("sendNews");
		step(Phone.FIRE);
		Phone.waitForScreen(70);

		JsonObject sent = myNewest();
		assertEquals("大家好[@0]", sent.getString("text"));
		assertEquals("韩梅梅", sent.getArray("at").getObject(0).getString("name"));
		JsonObject picture = sent.getArray("accessory").getObject(0);
		InputStream in = new URL(picture.getString("url")).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		assertArrayEquals(photo, bytes.toByteArray());

		int drafts = ShareManager.getInstance().getCount();
		step('1');
		Phone.waitForScreen(75);
		Phone.focus("newsInforTextArea");
		enter("  ");
		Phone.focus("sendNews");
		step(Phone.FIRE);
		assertEquals("MO分享发送失败", Phone.messageBox());
		assertEquals(drafts + 1, ShareManager.getInstance().getCount());
		assertEquals("  ", ((CommentList) ShareManager.getInstance().getHistory().lastElement()).text);
		Phone.waitUntil(() -> !MessageBox.visible);
		step(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);
	}

	@Test
	public void job3ForwardAStatus() throws Exception {
		String id = post(hers, "请转发");
		refreshFeedTo("请转发");
		tap("forward");
		Phone.waitForScreen(75);
		Phone.focus("newsInforTextArea");
		enter("转一下");
		Phone.focus("sendNews");
		step(Phone.FIRE);
		Phone.waitForScreen(70);

		JsonObject sent = myNewest();
		assertEquals("转一下", sent.getString("text"));
		assertEquals(id, sent.getString("rt_status_id"));
	}

	@Test
	public void job4CommentsPageBothWaysCommentReplyAndDelete() throws Exception {
		String id = post(hers, "评论区");
		for (int i = 1; i <= 12; i++) {
			Phone.call(hers, "/comment/create.json", "{\"statuses_id\":\"" + id + "\",\"text\":\"评论" + i + "\"}");
		}
		refreshFeedTo("评论区");
		final CommentList item = top();
		tap("look");
		Phone.waitForScreen(71);
		assertEquals("评论3 评论4 评论5 评论6 评论7 评论8 评论9 评论10 评论11 评论12",
				texts(item.comments));
		menu(3);
		step(Phone.UP);
		Phone.waitUntil(() -> item.comments.size() == 12 && !MessageBox.visible);
		assertEquals("评论1", texts(item.comments).substring(0, 3));
		Phone.call(hers, "/comment/create.json", "{\"statuses_id\":\"" + id + "\",\"text\":\"评论13\"}");
		menu(2);
		step(Phone.DOWN);
		Phone.waitUntil(() -> item.comments.size() == 13 && !MessageBox.visible);
		assertTrue(texts(item.comments).endsWith("评论12 评论13"));

		step(Phone.POUND);
		tap((Carousel) field(Phone.screen(), "currentItem"), "comment");
		Phone.waitForScreen(77);
		Phone.focus("newsInforTextAreas");
		enter("我来评论");
		Phone.focus("postComment");
		step(Phone.FIRE);
		Phone.waitForScreen(71);
		assertEquals(13, item.commentCount);

		step(Phone.POUND);
		step(Phone.STAR);
		Phone.waitUntil(() -> texts(item.comments).endsWith("我来评论") && !MessageBox.visible);
		row("评论13");
		tap("replay");
		Phone.waitForScreen(77);
		step(Phone.STAR);
		Phone.waitForScreen(93);
		step(Phone.LEFT_SOFT);
		Phone.waitForScreen(77);
		Phone.focus("postComment");
		step(Phone.FIRE);
		Phone.waitForScreen(71);
		JsonObject reply = new JsonArray(Phone.call(mine, "/statuses/mine.json?page=1&pagesize=1", "")).getObject(0);
		assertEquals(6, reply.getInt("kind"));
		assertEquals("评论13", reply.getObject("opt").getObject("reply_source").getString("text"));

		step(Phone.STAR);
		Phone.waitUntil(() -> texts(item.comments).endsWith("@韩梅梅") && !MessageBox.visible);
		row("我来评论");
		tap("deleteComment");
		Phone.waitUntil(() -> texts(item.comments).indexOf("我来评论") < 0 && !MessageBox.visible);
		assertTrue(Phone.call(mine, "/comment.json?pagesize=20&statuses_id=" + id, "").indexOf("我来评论") < 0);
		step(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);
	}

	@Test
	public void job5PraiseFavouriteHideAndDeleteChangeRowAndServer() throws Exception {
		String id = post(hers, "来点赞");
		refreshFeedTo("来点赞");
		final CommentList item = top();
		tap("agree");
		Phone.waitUntil(() -> item.likeCount == 1 && !MessageBox.visible);
		Carousel row = row("来点赞");
		assertTrue(shown(row).endsWith("| 1"));
		assertFalse(buttons(row).contains("agree"));
		assertEquals(1, status(id).getInt("like_count"));

		tap("collect");
		Phone.waitUntil(() -> item.favorited && !MessageBox.visible);
		assertTrue(buttons(row("来点赞")).contains("cancelCollect"));
		assertTrue(status(id).getBoolean("storaged"));
		tap("cancelCollect");
		Phone.waitUntil(() -> !item.favorited && !MessageBox.visible);
		assertTrue(buttons(row("来点赞")).contains("collect"));
		assertFalse(status(id).getBoolean("storaged"));

		tap("hide");
		Phone.waitUntil(() -> !texts(feed()).contains("来点赞") && !MessageBox.visible);
		assertTrue(Phone.call(mine, "/statuses/hidden.json?pagesize=5", "").contains("来点赞"));
		// No screen lists hidden statuses, so "cancelHide" is reached through the item itself.
		final int[] unhidden = new int[1];
		item.setHidden(new ResponseListener() {
			public void onResult(int requestType, int statusCode, String message) {
				unhidden[0] = statusCode;
			}
		});
		Phone.waitUntil(() -> unhidden[0] == 200);
		assertFalse(item.hidden);
		refreshFeedTo("来点赞");

		post(mine, "删掉我");
		refreshFeedTo("删掉我");
		tap("del");
		Phone.waitUntil(() -> top().text.equals("来点赞") && !MessageBox.visible);
		assertEquals("转一下", myNewest().getString("text"));
	}
}
