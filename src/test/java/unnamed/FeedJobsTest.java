/*
 * Runs the share feed of one app start by key presses. Each check is made twice: against
 * ShareManager's feed vector and against the server through Phone.call with each user's token.
 * Before the first screen, seed logs 李雷 in, leaves one status in the momoNewsList store, and
 * registers 韩梅梅 with seven statuses. It also writes her vCard and a picture file. Most tests reach
 * the feed through refreshFeedTo and wait for a status they have just posted to top it. The tests
 * share tokens, ids and server data, so order matters: the last test expects 李雷's newest status
 * after a delete to be the forward made by forwardAStatus.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jallalor.momo.MoMoMIDlet;

/**
 * The share feed as a user runs it, in one start: the feed (70), posting (75, 93, 80),
 * forwarding, comments (71, 77) and the row buttons. 李雷 (the phone's user) has 韩梅梅 among
 * his contacts, so her statuses reach his feed; the phone book holds her too, for @-mentions.
 * The stores hold what the last run left: the login and one cached status. The tests run in name
 * order: the first must see that cache before anything refreshes the feed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedJobsTest {
	/**
	 * Tokens as Phone.token and Phone.appToken return them; every Phone.call is made as 李雷 (mine)
	 * or 韩梅梅 (hers).
	 */
	private static String[] mine, hers;
	private static String myId;
	/**
	 * The bytes of the PNG seed writes, compared later with the picture the server gives back
	 * after the upload.
	 */
	private static byte[] photo;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(FeedJobsTest::seed);
		Phone.waitForScreen(1);
	}

	/** The server's users and statuses, and the stores, phone book and picture of this phone. */
	private static void seed() throws Exception {
		JsonObject me = Phone.login("13900000011", "pw11", "李雷");
		mine = Phone.token(me);
		myId = me.getString("uid");
		Phone.call(mine, "/bind/create.json", "{\"username\":\"lilei\",\"password\":\"x\",\"site\":\"weibo.com\"}");
		// The feed the last run cached: one status.
		Phone.post(mine, "上次看到的分享");
		// The server's index answer is handed to ShareManager as the answer to request 6006 and
		// saved into momoNewsList. The feed vector is then emptied, so the one cached status lives
		// only in the store.
		Phone.answer(ShareManager.getInstance(), 6006, Phone.call(mine, "/statuses/index.json?pagesize=5", ""));
		RecordStoreManager.writeRecordStore("momoNewsList", ShareManager.getInstance().saveToStore());
		feed().removeAllElements();

		JsonObject her = Phone.register("13900000012", "pw12", "韩梅梅");
		hers = Phone.token(her);
		Phone.call(mine, "/contact/create_batch.json", "{\"data\":{\"10\":{\"formatted_name\":\"韩梅梅\","
				+ "\"tels\":[{\"type\":\"cell\",\"value\":\"13900000012\",\"pref\":true}]}}}");
		// Seven statuses: the first refresh page shows five (分享7 to 分享3), and paging down adds 分享2
		// and 分享1.
		for (int i = 1; i <= 7; i++) {
			Phone.post(hers, "分享" + i);
		}
		Phone.card("1.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8:韩;梅梅;;;\r\nFN;CHARSET=UTF-8:韩梅梅\r\n"
				+ "TEL;CELL:13900000012\r\nEND:VCARD\r\n");
		// A fixed seed of 9 gives the same 32x32 pixels on every run.
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(9);
		for (int i = 0; i < 32 * 32; i++) {
			image.setRGB(i % 32, i / 32, random.nextInt());
		}
		File file = new File(Phone.fileRoot, "c/photo.png");
		ImageIO.write(image, "png", file);
		photo = Files.readAllBytes(file.toPath());
	}

	/** The stand-in's view of one status, as 李雷 sees it. */
	private static JsonObject status(String id) throws Exception {
		return new JsonObject(Phone.call(mine, "/statuses/im/" + id + ".json", ""));
	}

	private static JsonObject myNewest() throws Exception {
		return new JsonObject(Phone.call(mine, "/statuses/user.json?pagesize=1&user_id=" + myId, "")).getArray("data")
				.getObject(0);
	}

	/**
	 * The vector behind the feed screen, the MO_INDEX list under an empty key; tests read and
	 * empty it directly.
	 */
	private static Vector feed() {
		return ShareManager.getList(ShareManager.MO_INDEX, "");
	}

	private static NewsItem top() {
		return (NewsItem) feed().elementAt(0);
	}

	/** Picks an entry of the screen's options menu (left soft key). */
	private static void menu(int entry) throws Exception {
		// Entry 0 is the first item; menu(3) presses DOWN three times before FIRE.
		Phone.press(Phone.LEFT_SOFT);
		for (int i = 0; i < entry; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** The feed refreshed with * until its top row is that text. */
	private static void refreshFeedTo(final String text) throws Exception {
		// From any other screen, presses the right soft key up to five times until screen 1 shows,
		// then opens the feed.
		if (Phone.screenId() != 70) {
			for (int i = 0; i < 5 && Phone.screenId() != 1; i++) {
				Phone.press(Phone.RIGHT_SOFT);
			}
			Phone.open("newsList", 70);
		}
		Phone.press(Phone.STAR);
		// The wait ends only once no message box shows and the top row holds the given text, so
		// callers know the refresh brought their status.
		Phone.waitUntil(() -> !MessageBox.visible && feed().size() > 0 && top().text.equals(text));
	}

	@Test
	public void cachedFeedShowsThenRefreshesPagesAndKeepsFiveAtExit() throws Exception {
		Phone.open("newsList", 70);
		// Opening the feed shows the stored status before any refresh.
		assertEquals("上次看到的分享", Phone.texts(feed()));
		assertFalse(MessageBox.visible);

		refreshFeedTo("分享7");
		assertEquals("分享7 分享6 分享5 分享4 分享3", Phone.texts(feed()));
		assertEquals("韩梅梅|" + top().displayTime + "|[分享7]| 0| 0", Phone.shown(Phone.focused()));

		// DOWN moves past the last of the five rows, which loads the next page. The loop stops as
		// soon as the size changes, at most nine presses. 5 + 2 older + 1 cached = 8.
		for (int i = 0; i < 9 && feed().size() == 5; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.waitUntil(() -> feed().size() == 8);
		assertEquals("分享7 分享6 分享5 分享4 分享3 分享2 分享1 上次看到的分享", Phone.texts(feed()));
		assertFalse(Phone.shown(Phone.focused()).contains("[分享7]"));
		// After paging, the focus is off 分享7; POUND brings it back to that row.
		Phone.press(Phone.POUND);
		assertTrue(Phone.shown(Phone.focused()).contains("[分享7]"));

		// destroyApp is protected, so it is called through reflection, as an exit would; only the
		// first five of the eight statuses are kept.
		Method destroy = MoMoMIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
		destroy.setAccessible(true);
		destroy.invoke(MoMoMIDlet.getInstance(), Boolean.FALSE);
		// What the next start's splash does.
		feed().removeAllElements();
		// Opens the stores and loads the feed again, as the next start does.
		RecordStoreManager.openVcardAndDraftStores();
		ShareManager.getInstance().loadFromStore();
		assertEquals("分享7 分享6 分享5 分享4 分享3", Phone.texts(feed()));
	}

	@Test
	public void composedPostGoesWithMentionSyncAndPictureOrIsKeptAsDraft() throws Exception {
		refreshFeedTo("分享7");
		Phone.press('1');
		Phone.waitForScreen(75);
		Phone.focus("sendNews");
		Phone.press(Phone.FIRE);
		// An empty text is refused before anything is sent; the left soft key closes the box.
		assertEquals("内容不能为空", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);

		Phone.focus("newsInforTextArea");
		Phone.enter("大家好");
		// STAR opens the picker (93); FIRE takes its first contact, 韩梅梅 from the phone book.
		Phone.press(Phone.STAR);
		Phone.waitForScreen(93);
		Phone.press(Phone.FIRE);
		Phone.waitForBoxClosed();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(75);
		Phone.focus("sync");
		Phone.press(Phone.FIRE);
		assertTrue(AppConfig.syncToWeibo);
		Phone.press(Phone.POUND);
		Phone.waitForScreen(80);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> "photo.png".equals(Phone.focused().tag));
		// Read through Phone.field before the upload, so the wait below can watch this vector grow
		// to one picture.
		final Vector uploaded = (Vector) Phone.field(Phone.screen(), "uploadedItems");
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> uploaded.size() == 1 && !MessageBox.visible);
		// An unreadable first answer to an upload fails it, and does not go on in the last upload's session.
		Phone.answer(ShareManager.getInstance(), 6021, "<html></html>");
		assertEquals("图片上传失败", Phone.messageBox());
		assertEquals(1, uploaded.size());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForBoxClosed();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(75);
		Phone.open("sendNews", 70);

		JsonObject sent = myNewest();
		// The mention goes out as "[@0]" in the text, with her name at index 0 of the "at" array.
		assertEquals("大家好[@0]", sent.getString("text"));
		assertEquals("韩梅梅", sent.getArray("at").getObject(0).getString("name"));
		JsonObject picture = sent.getArray("accessory").getObject(0);
		assertArrayEquals(photo, Phone.fetch(picture.getString("url")));

		int drafts = ShareManager.getInstance().getCount();
		Phone.press('1');
		Phone.waitForScreen(75);
		Phone.focus("newsInforTextArea");
		// Text of two spaces gets past the empty check but fails to send; it is kept as a new
		// draft with the spaces unchanged.
		Phone.enter("  ");
		Phone.focus("sendNews");
		Phone.press(Phone.FIRE);
		assertEquals("MO分享发送失败", Phone.messageBox());
		assertEquals(drafts + 1, ShareManager.getInstance().getCount());
		assertEquals("  ", ((NewsItem) ShareManager.getInstance().getHistory().lastElement()).text);
		Phone.waitForBoxClosed();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);
	}

	@Test
	public void forwardAStatus() throws Exception {
		String id = Phone.post(hers, "请转发").getString("id");
		refreshFeedTo("请转发");
		Phone.tap("forward");
		Phone.waitForScreen(75);
		Phone.focus("newsInforTextArea");
		Phone.enter("转一下");
		Phone.open("sendNews", 70);

		JsonObject sent = myNewest();
		assertEquals("转一下", sent.getString("text"));
		// The forward carries her status id as rt_status_id.
		assertEquals(id, sent.getString("rt_status_id"));
	}

	@Test
	public void openedStatusCommentsPageBothWaysCommentReplyAndDelete() throws Exception {
		String id = Phone.post(hers, "评论区").getString("id");
		for (int i = 1; i <= 12; i++) {
			Phone.call(hers, "/comment/create.json", "{\"statuses_id\":\"" + id + "\",\"text\":\"评论" + i + "\"}");
		}
		refreshFeedTo("评论区");
		final NewsItem item = top();
		Phone.tap("look");
		Phone.waitForScreen(71);
		// Opening a status shows the newest ten of its twelve comments; menu(3) then UP loads the
		// two older ones.
		assertEquals("评论3 评论4 评论5 评论6 评论7 评论8 评论9 评论10 评论11 评论12",
				Phone.texts(item.comments));
		menu(3);
		Phone.press(Phone.UP);
		Phone.waitUntil(() -> item.comments.size() == 12 && !MessageBox.visible);
		assertEquals("评论1", Phone.texts(item.comments).substring(0, 3));
		Phone.call(hers, "/comment/create.json", "{\"statuses_id\":\"" + id + "\",\"text\":\"评论13\"}");
		// A thirteenth comment is added on the server; menu(2) then DOWN loads it at the end.
		menu(2);
		Phone.press(Phone.DOWN);
		Phone.waitUntil(() -> item.comments.size() == 13 && !MessageBox.visible);
		assertTrue(Phone.texts(item.comments).endsWith("评论12 评论13"));

		Phone.press(Phone.POUND);
		Phone.tap((Carousel) Phone.field(Phone.screen(), "currentItem"), "comment");
		Phone.waitForScreen(77);
		Phone.focus("newsInforTextAreas");
		Phone.enter("我来评论");
		Phone.open("postComment", 71);
		assertEquals(13, item.commentCount);

		Phone.press(Phone.POUND);
		Phone.press(Phone.STAR);
		Phone.waitUntil(() -> Phone.texts(item.comments).endsWith("我来评论") && !MessageBox.visible);
		// A reply stays a reply whether a contact is picked (left soft key) or the picker is backed out of.
		String[] targets = { "评论13", "评论12" };
		// On the first pass, the left soft key picks a contact; on the second, the right soft key
		// backs out of the picker. Either way, the newest post of 李雷 must be kind 6 and carry the
		// target comment as reply_source.
		int[] keys = { Phone.LEFT_SOFT, Phone.RIGHT_SOFT };
		for (int i = 0; i < 2; i++) {
			Phone.row(targets[i]);
			Phone.tap("replay");
			Phone.waitForScreen(77);
			Phone.press(Phone.STAR);
			Phone.waitForScreen(93);
			Phone.press(keys[i]);
			Phone.waitForScreen(77);
			Phone.open("postComment", 71);
			JsonObject reply = new JsonArray(Phone.call(mine, "/statuses/mine.json?page=1&pagesize=1", ""))
					.getObject(0);
			assertEquals(6, reply.getInt("kind"));
			assertEquals(targets[i], reply.getObject("opt").getObject("reply_source").getString("text"));
		}

		Phone.press(Phone.STAR);
		Phone.waitUntil(() -> Phone.texts(item.comments).endsWith("@韩梅梅") && !MessageBox.visible);
		Phone.row("我来评论");
		Phone.tap("deleteComment");
		Phone.waitUntil(() -> Phone.texts(item.comments).indexOf("我来评论") < 0 && !MessageBox.visible);
		// The delete reaches the server: its comment list no longer holds the text.
		assertTrue(Phone.call(mine, "/comment.json?pagesize=20&statuses_id=" + id, "").indexOf("我来评论") < 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);
	}

	@Test
	public void praiseFavouriteHideAndDeleteChangeRowAndServer() throws Exception {
		String id = Phone.post(hers, "来点赞").getString("id");
		refreshFeedTo("来点赞");
		final NewsItem item = top();
		Phone.tap("agree");
		Phone.waitUntil(() -> item.likeCount == 1 && !MessageBox.visible);
		Carousel row = Phone.row("来点赞");
		assertTrue(Phone.shown(row).endsWith("| 1"));
		// After praising, the row shows a count of 1 and drops its agree button.
		assertFalse(Phone.buttons(row).contains("agree"));
		assertEquals(1, status(id).getInt("like_count"));

		Phone.tap("collect");
		Phone.waitUntil(() -> item.favorited && !MessageBox.visible);
		assertTrue(Phone.buttons(Phone.row("来点赞")).contains("cancelCollect"));
		// Collecting and uncollecting switch the row's button and the server's storaged flag each
		// time.
		assertTrue(status(id).getBoolean("storaged"));
		Phone.tap("cancelCollect");
		Phone.waitUntil(() -> !item.favorited && !MessageBox.visible);
		assertTrue(Phone.buttons(Phone.row("来点赞")).contains("collect"));
		assertFalse(status(id).getBoolean("storaged"));

		Phone.tap("hide");
		Phone.waitUntil(() -> !Phone.texts(feed()).contains("来点赞") && !MessageBox.visible);
		assertTrue(Phone.call(mine, "/statuses/hidden.json?pagesize=5", "").contains("来点赞"));
		// No screen lists hidden statuses, so "cancelHide" is reached through the item itself.
		final int[] unhidden = new int[1];
		item.setHidden(new ResponseListener() {
			public void onResult(int requestType, int statusCode, String message) {
				unhidden[0] = statusCode;
			}
		});
		// Calling setHidden on a hidden item unhides it; the listener gets status 200, and the
		// status comes back in the feed.
		Phone.waitUntil(() -> unhidden[0] == 200);
		assertFalse(item.hidden);
		refreshFeedTo("来点赞");

		Phone.post(mine, "删掉我");
		refreshFeedTo("删掉我");
		Phone.tap("del");
		Phone.waitUntil(() -> top().text.equals("来点赞") && !MessageBox.visible);
		// With "删掉我" deleted, 李雷's newest status is again the forward posted by forwardAStatus,
		// which runs earlier in name order.
		assertEquals("转一下", myNewest().getString("text"));
	}
}
