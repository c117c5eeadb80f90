package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start as the emulator runs it: a new user passes the logo and reaches the entry screen. */
public class StartTest {
	@Test
	public void newUserReachesEntryScreen() throws Exception {
		Phone.start(null);
		Phone.waitForScreen(29);
		assertEquals("try", Phone.focused().name);
		Phone.focus("login");
	}
}
