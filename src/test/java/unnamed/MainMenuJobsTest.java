package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AccountJobSteps.enter;
import static unnamed.AccountJobSteps.focus;
import static unnamed.AccountJobSteps.key;
import static unnamed.AccountJobSteps.panelButton;
import static unnamed.AccountJobSteps.shown;

import org.junit.Test;

/**
 * A logged-in user on the main menu: the counts in header and badge (4), "no new version" (5,
 * answer 400), About with the JAD's VERSION_NAME and feedback with the device model (6); a request
 * the stand-in refuses with 401 is reported as an invalid login.
 */
public class MainMenuJobsTest {
	@Test
	public void countsVersionAboutAndFeedback() throws Exception {
		Phone.startAs("13800000020", "secret", "赵六");
		Phone.waitForScreen(1);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return AppConfig.channelId == 10;
			}
		});
		Thread.sleep(300);
		assertTrue(shown(), shown().indexOf("10条免费MO短信") >= 0);
		JsonObject other = Phone.register("13800000021", "secret", "孙八");
		Phone.call(new String[] { other.getString("oauth_token"), other.getString("oauth_token_secret") },
				"/record/create.json", "{\"text\":\"@赵六(" + AppConfig.userAvatar + ") 你好\",\"sync\":\"0\"}");

		panelButton("versionUpload");
		assertEquals("没有新版本", Phone.messageBox());
		key(Phone.FIRE);
		panelButton("aboutButton");
		Phone.waitForScreen(9);
		assertTrue(shown(), shown().indexOf("版本: j2me V0.3") >= 0);
		key(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1); // entering the menu again fetches the counts again
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return "1".equals(AccountJobSteps.widget("aboutMeList").caption);
			}
		});

		panelButton("feedBack");
		Phone.waitForScreen(8);
		focus("feedBackTextArea");
		enter("很好用");
		enter("Nokia 6300"); // the focus moved on to the model field
		String token = AppConfig.signKey;
		AppConfig.signKey = "0000"; // a token the stand-in does not know
		focus("submit");
		key(Phone.FIRE);
		assertEquals("认证无效，请重新登录", Phone.messageBox());
		key(Phone.FIRE);
		AppConfig.signKey = token;
		key(Phone.FIRE);
		Phone.waitForScreen(1);
		JsonObject mine = AccountJobSteps.callAsApp("/statuses/user.json?user_id=" + AppConfig.userAvatar
				+ "&pagesize=5", "");
		JsonObject post = mine.getArray("data").getObject(0);
		assertEquals("[@0] (手机型号：Nokia 6300) 很好用", post.getString("text"));
		assertEquals("353", post.getArray("at").getObject(0).getString("id"));
	}
}
