package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The start with a stored login goes through the init splash to the main menu; the page stack
 * returns to a screen already on it and drops the ones above.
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
	}
}
