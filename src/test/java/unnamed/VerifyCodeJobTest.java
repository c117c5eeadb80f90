package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The start after an activation (its second half): the stores hold what the activation left (trial
 * login, mobile, "verify next time"), so screen 7 opens; a wrong code offers a new one, the texted
 * code is accepted, and real name + password (30) complete the account; the contact list then
 * lists the phone book in the same session.
 */
public class VerifyCodeJobTest {
	@Test
	public void codeThenRealNameAndPasswordCompleteTheAccount() throws Exception {
		Phone.start(() -> {
			JsonObject trial = new JsonObject(Phone.call(null, "/register/exp.json",
					"{\"device_id\":\"dev-7\",\"source\":\"6\"}"));
			AppConfig.userId = trial.getString("uid");
			AppConfig.oauthToken = trial.getString("oauth_token");
			AppConfig.oauthTokenSecret = trial.getString("oauth_token_secret");
			AppConfig.qname = trial.getString("qname");
			AppConfig.sexCode = "0";
			RecordStoreManager.saveMainData();
			Phone.call(Phone.appToken(), "/register/exp_create.json", "{\"mobile\":\"13900000004\","
					+ "\"zone_code\":\"86\",\"uid\":" + AppConfig.userId + "}");
			AppConfig.pendingMobile = "13900000004";
			AppConfig.awaitingVerifyCode = true;
			RecordStoreManager.saveSaData();
			AppConfig.pendingMobile = "";
			AppConfig.awaitingVerifyCode = false;
			Phone.card("1.vcf", ContactListJobsTest.ZHANG);
			Phone.card("2.vcf", ContactListJobsTest.LI);
		});
		Phone.waitForScreen(7);
		Phone.focus("verifycode");
		Phone.enter("000000");
		Phone.press(Phone.FIRE); // "验证"
		assertEquals("验证失败,是否重新获取验证码", Phone.messageBox());
		Phone.press(Phone.RIGHT_SOFT); // "取消"
		Phone.focus("verifycode");
		Phone.enter(Phone.server.lastCode("13900000004"));
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(30);
		AppConfig.sexCode = "";
		AppConfig.awaitingVerifyCode = true;
		RecordStoreManager.loadMainData();
		RecordStoreManager.loadSaData();
		assertEquals("1", AppConfig.sexCode);
		assertFalse(AppConfig.awaitingVerifyCode);

		Phone.focus("name");
		Phone.enter("王五");
		Phone.enter("secret4"); // the focus moved on to the password
		Phone.press(Phone.LEFT_SOFT); // "确定"
		Phone.waitForScreen(1);
		assertEquals("王五", AppConfig.birthdayText);
		JsonObject login = new JsonObject(Phone.call(null, "/user/login.json",
				"{\"zone_code\":\"86\",\"mobile\":\"13900000004\",\"password\":\"secret4\"}"));
		assertEquals("王五", login.getString("name"));
		assertEquals(AppConfig.sexCode, login.getString("status"));

		Phone.open("contactList", 10);
		assertEquals("张三,李四", ContactListJobsTest.rows());
	}
}
