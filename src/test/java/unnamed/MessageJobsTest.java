package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 9 jobs 7 and 8 as a user runs them, in one start: "MO我的" (90) with its badge, opening
 * one and replying to it; "我MO的" (82) listing what 王五 (the phone's user) did, opening one and
 * pushing the free at-SMS. 李四 mentions him in a status and comments on his status, which
 * mentions her; he commented on her status.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageJobsTest {
	private static String[] mine;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(new Runnable() {
			public void run() {
				try {
					String me = ViewerJobsTest.login("13700000071", "王五");
					mine = new String[] { AppConfig.signKey, AppConfig.pendingFeedback };
					JsonObject login = Phone.register("13700000072", "pw", "李四");
					String[] her = ViewerJobsTest.token(login);
					String hers = post(her, "看这里@王五(" + me + ")");
					String mineId = post(mine, "大家好@李四(" + login.getString("uid") + ")");
					Phone.call(mine, "/comment/create.json", "{\"statuses_id\":\"" + hers + "\",\"text\":\"写得好\"}");
					Phone.call(her, "/comment/create.json", "{\"statuses_id\":\"" + mineId + "\",\"text\":\"你好王五\"}");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		Phone.waitForScreen(1);
	}

	private static String post(String[] token, String text) throws Exception {
		return new JsonObject(Phone.call(token, "/record/create.json", "{\"text\":\"" + text + "\",\"sync\":\"0\"}"))
				.getString("id");
	}

	private static void waitForBadge(final String count) throws Exception {
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return count.equals(AppConfig.lastError);
			}
		});
	}

	/** The rows the list screen shows, by the text of each. */
	private static String rows() throws Exception {
		StringBuffer text = new StringBuffer();
		java.util.Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof ScrollableContainer) {
				text.append(ViewerJobsTest.shown((Widget) items.elementAt(i))).append(' ');
			}
		}
		return text.toString().trim();
	}

	private static CommentList opened() throws Exception {
		return (CommentList) ViewerJobsTest.field(Phone.screen(), "newsItem");
	}

	@Test
	public void job7AboutMeBadgeOpenAndReply() throws Exception {
		waitForBadge("2");
		ViewerJobsTest.open("aboutMeList", 90);
		ViewerJobsTest.settle();
		assertEquals("|李四 你好王五 |李四 看这里@王五", rows());

		ViewerJobsTest.row("你好王五");
		ViewerJobsTest.tap("look");
		Phone.waitForScreen(71);
		ViewerJobsTest.settle();
		assertEquals("大家好@李四", opened().text);
		assertEquals("你好王五", ((ProfileData) opened().comments.lastElement()).city);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(90);

		ViewerJobsTest.row("你好王五");
		ViewerJobsTest.tap("reback");
		Phone.waitForScreen(77);
		Phone.focus("newsInforTextAreas");
		Phone.enter("谢谢");
		Phone.focus("postComment");
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(90);
		JsonObject reply = new JsonArray(Phone.call(mine, "/statuses/mine.json?page=1&pagesize=1", "")).getObject(0);
		assertEquals(6, reply.getInt("kind"));
		assertEquals("谢谢", reply.getObject("opt").getObject("comment").getString("text"));
		assertEquals("你好王五", reply.getObject("opt").getObject("reply_source").getString("text"));

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		waitForBadge("0");
	}

	@Test
	public void job8MineOpenAndPushAtSms() throws Exception {
		ViewerJobsTest.open("meAboutList", 82);
		ViewerJobsTest.settle();
		StringBuffer titles = new StringBuffer();
		for (int i = 0; i < MyMoManager.getMoList().size(); i++) {
			titles.append(((MoStatus) MyMoManager.getMoList().elementAt(i)).titleText).append(' ');
		}
		assertEquals("我回复：谢谢 我评论李四道：写得好 我提到李四 ", titles.toString());
		assertTrue(rows().startsWith("|我回复：谢谢 |"));

		ViewerJobsTest.row("我评论李四道");
		ViewerJobsTest.tap("look");
		Phone.waitForScreen(71);
		ViewerJobsTest.settle();
		assertEquals("看这里@王五", opened().text);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(82);

		ViewerJobsTest.row("我提到李四");
		ViewerJobsTest.tap("sendSms");
		ViewerJobsTest.settle();
		assertEquals("9", new JsonObject(Phone.call(mine, "/statuses/counts.json", "")).getString("sms_count"));

		ViewerJobsTest.row("我评论李四道");
		ViewerJobsTest.tap("sendSms");
		assertEquals("推短信需足够的免费短信！", Phone.messageBox());
	}
}
