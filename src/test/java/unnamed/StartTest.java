package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The start as the emulator runs it: a new user passes the logo and reaches the entry screen. Key
 * events are folded into masks once per tick: a press and its release that land in the same tick
 * still move the focus, once.
 */
public class StartTest {
	@Test
	public void newUserReachesEntryScreen() throws Exception {
		Phone.start(null);
		Phone.waitForScreen(29);
		assertEquals("try", Phone.focused().name);
		Phone.press(Phone.DOWN);
		assertEquals("login", Phone.focused().name);
	}
}
