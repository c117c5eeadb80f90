package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A logged-in user on the main menu: the counts in header and badge, "no new version" (answer
 * 400), About with the JAD's VERSION_NAME and feedback with the device model; a request the
 * stand-in refuses with 401 is reported as an invalid login.
 */
public class MainMenuJobsTest {
	@Test
	public void countsVersionAboutAndFeedback() throws Exception {
		Phone.startAs("13800000020", "secret", "赵六");
		Phone.waitForScreen(1);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return AppConfig.freeSmsCount == 10;
			}
		});
		Thread.sleep(300);
		assertTrue(Phone.shown(), Phone.shown().indexOf("10条免费MO短信") >= 0);
		JsonObject other = Phone.register("13800000021", "secret", "孙八");
		Phone.post(Phone.token(other), "@赵六(" + AppConfig.userId + ") 你好");

		Phone.panelButton("versionUpload");
		assertEquals("没有新版本", Phone.messageBox());
		Phone.press(Phone.FIRE);
		Phone.panelButton("aboutButton");
		Phone.waitForScreen(9);
		assertTrue(Phone.shown(), Phone.shown().indexOf("版本: j2me V0.3") >= 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1); // entering the menu again fetches the counts again
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return "1".equals(Phone.widget("aboutMeList").caption);
			}
		});

		Phone.panelButton("feedBack");
		Phone.waitForScreen(8);
		Phone.focus("feedBackTextArea");
		Phone.enter("很好用");
		Phone.enter("Nokia 6300"); // the focus moved on to the model field
		String token = AppConfig.oauthToken;
		AppConfig.oauthToken = "0000"; // a token the stand-in does not know
		Phone.focus("submit");
		Phone.press(Phone.FIRE);
		assertEquals("认证无效，请重新登录", Phone.messageBox());
		Phone.press(Phone.FIRE);
		AppConfig.oauthToken = token;
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(1);
		JsonObject mine = new JsonObject(Phone.call(Phone.appToken(), "/statuses/user.json?user_id="
				+ AppConfig.userId + "&pagesize=5", ""));
		JsonObject post = mine.getArray("data").getObject(0);
		assertEquals("[@0] (手机型号：Nokia 6300) 很好用", post.getString("text"));
		assertEquals("353", post.getArray("at").getObject(0).getString("id"));
	}
}
