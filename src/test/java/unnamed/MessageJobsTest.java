/*
 * Runs the app once through the message screens, with the test methods in name order, so the
 * About-me test takes the badge from 2 to 0 before the Mine test runs. The setup passed to
 * Phone.start runs before the MIDlet, so the app starts logged in as 王五 with the statuses and
 * comments already on the server. The tests move the focus with key presses and read rows and
 * opened items by reflection. They then check the server through Phone.call with 王五's token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The messages as a user runs them, in one start: "MO我的" (90) with its badge, opening
 * one and replying to it; "我MO的" (82) listing what 王五 (the phone's user) did, opening one and
 * pushing the free at-SMS. 李四 mentions him in a status and comments on his status, which
 * mentions her; he commented on her status.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageJobsTest {
	/**
	 * 王五's token as the app stores it after login, used to read server state the screens do not
	 * show.
	 */
	private static String[] mine;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(() -> {
			String me = Phone.login("13700000071", "pw", "王五").getString("uid");
			// Read right after login, so these are the values the app will start with.
			mine = Phone.appToken();
			JsonObject login = Phone.register("13700000072", "pw", "李四");
			String[] her = Phone.token(login);
			// A mention is written as "@name(uid)"; her status mentions him and his mentions her.
			String hers = Phone.post(her, "看这里@王五(" + me + ")").getString("id");
			String mineId = Phone.post(mine, "大家好@李四(" + login.getString("uid") + ")").getString("id");
			Phone.call(mine, "/comment/create.json", "{\"statuses_id\":\"" + hers + "\",\"text\":\"写得好\"}");
			Phone.call(her, "/comment/create.json", "{\"statuses_id\":\"" + mineId + "\",\"text\":\"你好王五\"}");
		});
		// Screen 1 is the main menu, reached once the app has started with the stored login.
		Phone.waitForScreen(1);
	}

	private static void waitForBadge(final String count) throws Exception {
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				// aboutMeCount is a string, so the expected badge is compared as text.
				return count.equals(AppConfig.aboutMeCount);
			}
		});
	}

	/** The rows the list screen shows, by the title and body lines of each. */
	private static String rows() throws Exception {
		// Only ScrollableContainer rows count; each adds its title, a "|", its wrapped lines run
		// together, then a space.
		StringBuffer text = new StringBuffer();
		Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof ScrollableContainer) {
				FeedItemView view = ((ScrollableContainer) items.elementAt(i)).header;
				text.append(Phone.field(view, "title")).append('|');
				Vector lines = (Vector) Phone.field(view, "wrappedLines");
				for (int j = 0; j < lines.size(); j++) {
					text.append(lines.elementAt(j));
				}
				text.append(' ');
			}
		}
		return text.toString().trim();
	}

	private static NewsItem opened() throws Exception {
		return (NewsItem) Phone.field(Phone.screen(), "newsItem");
	}

	@Test
	public void aboutMeBadgeOpenAndReply() throws Exception {
		waitForBadge("2");
		Phone.open("aboutMeList", 90);
		Phone.waitForBoxClosed();
		// Newest first: her comment on his status, then her status that mentions him; the title
		// part is empty here.
		assertEquals("|李四 你好王五 |李四 看这里@王五", rows());

		Phone.row("你好王五");
		Phone.tap("look");
		Phone.waitForScreen(71);
		Phone.waitForBoxClosed();
		assertEquals("大家好@李四", opened().text);
		// The comment just opened is the last of the status's comments, and its text is held in
		// `city`.
		assertEquals("你好王五", ((ProfileData) opened().comments.lastElement()).city);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(90);

		Phone.row("你好王五");
		Phone.tap("reback");
		Phone.waitForScreen(77);
		Phone.focus("newsInforTextAreas");
		Phone.enter("谢谢");
		Phone.focus("postComment");
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(90);
		// With pagesize 1 the first record of mine.json is the newest, the reply just posted.
		JsonObject reply = new JsonArray(Phone.call(mine, "/statuses/mine.json?page=1&pagesize=1", "")).getObject(0);
		assertEquals(6, reply.getInt("kind"));
		assertEquals("谢谢", reply.getObject("opt").getObject("comment").getString("text"));
		assertEquals("你好王五", reply.getObject("opt").getObject("reply_source").getString("text"));

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		// Going back to the menu fetches the counts again; after the list was seen the badge reads
		// 0.
		waitForBadge("0");
	}

	@Test
	public void mineOpenAndPushAtSms() throws Exception {
		Phone.open("meAboutList", 82);
		Phone.waitForBoxClosed();
		StringBuffer titles = new StringBuffer();
		for (int i = 0; i < MyMoManager.getMoList().size(); i++) {
			titles.append(((MoStatus) MyMoManager.getMoList().elementAt(i)).titleText).append(' ');
		}
		// Titles are read from MyMoManager's list, newest first: the reply, his comment on her
		// status, then his mention of her.
		assertEquals("我回复：谢谢 我评论李四道：写得好 我提到李四 ", titles.toString());
		assertTrue(rows().startsWith("|我回复：谢谢 |"));

		Phone.row("我评论李四道");
		Phone.tap("look");
		Phone.waitForScreen(71);
		Phone.waitForBoxClosed();
		assertEquals("看这里@王五", opened().text);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(82);

		Phone.row("我提到李四");
		Phone.tap("sendSms");
		Phone.waitForBoxClosed();
		// After pushing the at-SMS from the mention row, the server's sms_count reads 9.
		assertEquals("9", new JsonObject(Phone.call(mine, "/statuses/counts.json", "")).getString("sms_count"));

		Phone.row("我评论李四道");
		Phone.tap("sendSms");
		// From the comment row, the same button brings up this notice instead.
		assertEquals("推短信需足够的免费短信！", Phone.messageBox());
	}
}
