package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The start with a stored login goes through the init splash to the main menu; the page stack
 * returns to a screen already on it and drops the ones above. A login opened as from 7 (verify
 * code) can be sent again with the stored password; the splash's answer to the own card leads on.
 */
public class StoredLoginStartTest {
	@Test
	public void storedLoginReachesMainMenu() throws Exception {
		Phone.startAs("13800000001", "secret1", "张三");
		Phone.waitForScreen(2);
		Phone.waitForScreen(1);

		PagedCanvas menu = Phone.screen();
		ScreenManager.getInstance().navigateTo(9, new Object[] { new Integer(1) }, false);
		Phone.waitForScreen(9);
		PagedCanvas about = Phone.screen();
		ScreenManager.getInstance().navigateTo(1, null, false);
		Phone.waitForScreen(1);
		assertSame(menu, Phone.screen());
		ScreenManager.getInstance().navigateTo(9, new Object[] { new Integer(1) }, false);
		Phone.waitForScreen(9);
		assertNotSame(about, Phone.screen());

		// The login that 7 opens sends the stored mobile and password at once and shows only a
		// mask for the password; when that login fails, the login key sends the password again.
		AppConfig.pendingMobile = "13800000002";
		AppConfig.pendingPassword = "secret2";
		ScreenManager.getInstance().navigateTo(3, new Object[] { new Integer(7) }, false);
		assertEquals("登录验证失败", Phone.messageBox()); // no such account yet
		Phone.press(Phone.FIRE);
		assertEquals("******", Phone.widget("password").label);
		Phone.register("13800000002", "secret2", "李四");
		Phone.press(Phone.LEFT_SOFT); // "登录"
		Phone.waitForScreen(1);
		assertEquals("李四", AppConfig.birthdayText);

		// The init splash's answer to the own card (2301) routes on the status as its start does.
		ScreenManager.getInstance().navigateTo(9, new Object[] { new Integer(1) }, false);
		Phone.waitForScreen(9);
		new UserCard().loadUser(new SplashScreen(), AppConfig.userId);
		Phone.waitForScreen(1);
	}
}
