package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Key steps the account job tests share, on top of Phone: a user waits for the list to stop
 * scrolling before the next key (ScrollList ignores keys while it scrolls), and fold-out rows are
 * opened and walked with fire and right.
 */
final class AccountJobSteps {
	private AccountJobSteps() {
	}

	/** Presses a key once the list has stopped scrolling. */
	static void key(int keyCode) throws Exception {
		settle();
		Phone.press(keyCode);
	}

	/**
	 * Waits until the list has stopped scrolling. A paused screen (login) paints only a few frames
	 * after an input, so a scroll can stop half way; then, as a user does, a key is pressed again
	 * (the list ignores it while it scrolls, the frames it brings finish the scroll).
	 */
	private static void settle() throws Exception {
		for (int i = 0; i < 50 && Widget.sequence != 0; i++) {
			int before = Widget.sequence;
			Thread.sleep(200);
			if (Widget.sequence == before) {
				Phone.press(Phone.UP);
			}
		}
		if (Widget.sequence != 0) {
			throw new AssertionError("list still scrolling on screen " + Phone.screenId());
		}
	}

	/**
	 * Phone.enter, then waits until the screen has taken the text (in its next paint; the device
	 * paints a canvas that is shown again, the headless one does not, hence the wake).
	 */
	static void enter(String text) throws Exception {
		settle();
		Phone.enter(text);
		MainCanvas.wakeLoop();
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return !ScrollList.inputPending;
			}
		});
		Thread.sleep(100);
	}

	/** Moves the focus up, then down, until the widget of that name has it. */
	static void focus(String name) throws Exception {
		for (int i = 0; i < 12 && !name.equals(Phone.focused().name); i++) {
			key(Phone.UP);
		}
		for (int i = 0; i < 30 && !name.equals(Phone.focused().name); i++) {
			key(Phone.DOWN);
		}
		if (!name.equals(Phone.focused().name)) {
			throw new AssertionError("no widget " + name + " on screen " + Phone.screenId());
		}
	}

	/** Focuses the fold-out row holding the button, opens it, moves right to the button, fires. */
	static void panelButton(String button) throws Exception {
		for (int i = 0; i < 30 && indexOf(Phone.focused(), button) < 0; i++) {
			key(i < 10 ? Phone.UP : Phone.DOWN);
		}
		final Carousel panel = (Carousel) Phone.focused();
		if (panel.animState == 0) {
			key(Phone.FIRE);
		}
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return panel.animState == 3;
			}
		});
		while (panel.selectedIndex != indexOf(panel, button)) {
			key(Phone.RIGHT);
		}
		key(Phone.FIRE);
	}

	private static int indexOf(Widget widget, String name) {
		if (!(widget instanceof Carousel)) {
			return -1;
		}
		Vector items = ((Carousel) widget).items;
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(((Widget) items.elementAt(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/** The texts the top screen's widgets show (labels, captions, field texts, headers), joined. */
	static String shown() throws Exception {
		StringBuffer all = new StringBuffer();
		Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			collect(items.elementAt(i), all);
		}
		return all.toString();
	}

	private static void collect(Object widget, StringBuffer all) throws Exception {
		for (Class c = widget.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				field.setAccessible(true);
				Object value = field.get(widget);
				if (value instanceof String && !field.getName().equals("name")) {
					all.append(value).append('|');
				} else if (value instanceof ScrollTextItem) {
					collect(value, all);
				}
			}
		}
		if (widget instanceof Carousel) {
			Vector items = ((Carousel) widget).items;
			for (int i = 0; items != null && i < items.size(); i++) {
				collect(items.elementAt(i), all);
			}
		}
	}

	/** The widget of that name on the top screen (first level), or null. */
	static Widget widget(String name) {
		Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(((Widget) items.elementAt(i)).name)) {
				return (Widget) items.elementAt(i);
			}
		}
		return null;
	}

	/** A signed POST to the stand-in with the app's own stored token. */
	static JsonObject callAsApp(String path, String body) throws Exception {
		return new JsonObject(Phone.call(new String[] { AppConfig.signKey, AppConfig.pendingFeedback }, path, body));
	}
}
