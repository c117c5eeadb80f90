package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Binding Weibo from the own card, logging out and logging in again with zone, mobile and
 * password, one after the other as a user would.
 */
public class WeiboLogoutLoginJobsTest {
	@Test
	public void bindWeiboThenLogOutThenLogIn() throws Exception {
		Phone.startAs("13800000030", "secret", "钱七");
		JsonObject other = Phone.register("13800000031", "secret", "孙八");
		Phone.call(Phone.token(other), "/bind/create.json",
				"{\"username\":\"taken\",\"password\":\"x\",\"site\":\"weibo.com\",\"follow\":\"1\"}");
		// A second account in zone 852, to log in with after the logout.
		JsonObject trial = new JsonObject(Phone.call(null, "/register/exp.json", "{\"device_id\":\"d852\"}"));
		String[] token = Phone.token(trial);
		Phone.call(token, "/register/exp_create.json", "{\"mobile\":\"61234567\",\"zone_code\":\"852\"}");
		Phone.call(token, "/register/exp_verify.json", "{\"mobile\":\"61234567\",\"password\":\""
				+ Phone.server.lastCode("61234567") + "\"}");
		Phone.call(token, "/user/personal.json", "{\"realname\":\"陈九\",\"password\":\"pass852\"}");
		Phone.waitForScreen(1);

		Phone.panelButton("mycontact");
		Phone.waitForScreen(13);
		Phone.open("bind", 34);
		Phone.focus("username");
		Phone.enter("taken");
		Phone.enter("pw"); // the focus moved on to the password
		Phone.press(Phone.LEFT_SOFT); // "绑定"
		assertEquals("一个微博帐号只能绑定一个MOMO帐号", Phone.messageBox());
		Phone.press(Phone.FIRE);
		Phone.focus("username");
		Phone.enter("mine");
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(13);
		assertTrue(Phone.shown(), Phone.shown().indexOf("http://weibo.com/mine") >= 0);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		Phone.press(Phone.LEFT_SOFT); // options
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // "注销登录"
		Phone.waitForScreen(6);
		Phone.press(Phone.LEFT_SOFT); // "确定"
		Phone.waitForScreen(29);
		assertNull(RecordStore.listRecordStores());
		RecordStoreManager.loadMainData();
		RecordStoreManager.loadSaData();
		assertEquals("", AppConfig.oauthTokenSecret); // the next start routes to 5, then 29
		assertFalse(AppConfig.awaitingVerifyCode);

		Phone.open("login", 3);
		Phone.open("zoneid", 33);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // "中国香港(852)"
		Phone.waitForScreen(3);
		assertTrue(Phone.shown(), Phone.shown().indexOf("中国香港(852)") >= 0);
		Phone.focus("phone");
		Phone.enter("");
		for (int i = 0; i < 20 && MessageBox.visible; i++) {
			Phone.press(Phone.UP); // the short notice closes by itself after some frames
		}
		Phone.press(Phone.LEFT_SOFT); // "登录"
		assertEquals("电话不能为空,请重新输入", Phone.messageBox());
		Phone.press(Phone.FIRE);
		Phone.focus("phone");
		Phone.enter("61234567");
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("密码为空,请重新输入", Phone.messageBox());
		Phone.press(Phone.FIRE);
		Phone.enter("wrong"); // the focus moved on to the password
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("登录验证失败", Phone.messageBox());
		Phone.press(Phone.FIRE);
		Phone.enter("pass852");
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(1);
		assertEquals(trial.getString("uid"), AppConfig.userId);
		assertEquals("陈九", AppConfig.birthdayText);
	}
}
