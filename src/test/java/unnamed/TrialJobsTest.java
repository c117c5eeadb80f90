package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.ApiServer;

/**
 * A new user's first run, against a stand-in that offers version 0.4: "立即体验" makes a trial
 * account, the about panel finds the new version (answer 200), and "激活全部功能" binds a mobile,
 * after which the app exits as written (the activation's first half).
 */
public class TrialJobsTest {
	@Test
	public void trialThenNewVersionThenActivationExits() throws Exception {
		Phone.start(() -> {
			int port = Phone.server.port();
			Phone.server.stop();
			Phone.server = ApiServer.start(port, "0.4");
		});
		Phone.waitForScreen(29);
		Phone.press(Phone.FIRE); // "立即体验"
		Phone.waitForScreen(1);
		assertEquals("0", AppConfig.sexCode);
		assertEquals("体验用户", new JsonObject(Phone.call(Phone.appToken(), "/user/show/" + AppConfig.userId
				+ ".json", "")).getString("name"));
		String token = AppConfig.oauthToken;
		AppConfig.oauthToken = "";
		RecordStoreManager.loadMainData();
		assertEquals(token, AppConfig.oauthToken);

		Phone.panelButton("versionUpload");
		Phone.waitForScreen(62);
		assertTrue(Phone.shown(), Phone.shown().indexOf("发现新版本: 0.4") >= 0
				&& Phone.shown().indexOf("version 0.4") >= 0);
		Phone.press(Phone.LEFT_SOFT); // "下载"
		assertTrue(Phone.platformRequests.get(0).endsWith("/download/0.4.jad"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);

		Phone.open("tip_rejster", 4);
		Phone.focus("mobile");
		Phone.enter("13900000003");
		Phone.press(Phone.LEFT_SOFT); // "激活"
		assertEquals("程序即将关闭，验证码稍后送达，请注意查收短信。", Phone.messageBox());
		assertNotNull(Phone.server.lastCode("13900000003"));
		Phone.press(Phone.FIRE); // the app saves the mobile and the "verify next time" flag, then exits
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				AppConfig.awaitingVerifyCode = false;
				RecordStoreManager.loadSaData();
				return AppConfig.awaitingVerifyCode;
			}
		});
		assertEquals("13900000003", AppConfig.pendingMobile);
	}
}
