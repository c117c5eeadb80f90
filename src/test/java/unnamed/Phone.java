package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

import com.jallalor.momo.MoMoMIDlet;

import standin.ApiServer;

/**
 * Test helper: runs the MIDlet as MicroEmulator's headless device does (its JAD properties, the
 * key events and command actions of the emulator's display), against the server stand-in started
 * in-process, with the PIM stand-in in a fresh folder and the emulator's FileConnection rooted in
 * another. The app keeps its state in static fields, so each test class runs in its own JVM
 * (pom.xml) and starts the app once.
 */
final class Phone {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, STAR = 42, POUND = 35;

	static ApiServer server;
	static File pimDir, fileRoot;
	/** URLs the app handed to platformRequest, in order. */
	static final List<String> platformRequests = new ArrayList<String>();

	/** Work done before the app starts. */
	interface Setup {
		void run() throws Exception;
	}

	/** Starts the server stand-in, then the MIDlet; before runs first, with the stores reachable. */
	static void start(Setup before) throws Exception {
		server = ApiServer.start(0);
		File dir = File.createTempFile("phone", "");
		dir.delete();
		pimDir = new File(dir, "pim");
		fileRoot = new File(dir, "fs");
		new File(fileRoot, "c").mkdirs();
		pimDir.mkdirs();
		System.setProperty("momo.pim.dir", pimDir.getPath());
		File jad = new File(dir, "momo.jad");
		Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
		String port = String.valueOf(server.port());
		w.write("MIDlet-1: MoMo, /logo.png, com.jallalor.momo.MoMoMIDlet\nMIDlet-Name: MoMo\n"
				+ "MIDlet-Vendor: jallalor\nMIDlet-Version: 0.3\nURL: http://127.0.0.1:" + port + "/m\n"
				+ "GATEWAY_URL: http://127.0.0.1:" + port + "\nCOMPRESSED: yes\nADAPTER_QB_SUPPORT: no\n"
				+ "ADAPTER_TBIRTHDAY_CONTAINCHARS: no\nADAPTER_MOREADR_SUPPORT: yes\nADAPTER_SMS_LENGTH: 70\n"
				+ "ADAPTER_UPLOADFILE_SIZE: 500\nADAPTER_UPLOAD_AVATOR_SIZE: 100\nADAPTER_MAX_DATASIZE: 1\n"
				+ "VERSION_NAME: j2me V0.3\n");
		w.close();
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public java.io.InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				platformRequests.add(url);
				return false;
			}
		};
		Common common = new Common(context);
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", jad.getPath(), MoMoMIDlet.class.getName())),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		Map<String, String> fs = new HashMap<String, String>();
		fs.put("fsRoot", fileRoot.getPath());
		common.registerImplementation("org.microemu.cldc.file.FileSystem", fs, false);
		if (before != null) {
			before.run();
		}
		common.initMIDlet(true);
		waitUntil(new Check() {
			public boolean ok() {
				return MoMoMIDlet.getInstance() != null;
			}
		});
	}

	/**
	 * Makes a complete account on the server stand-in through its API, as the app's activation
	 * does (trial, mobile, SMS code, real name and password), and returns its login answer.
	 */
	static JsonObject register(String mobile, String password, String name) throws Exception {
		JsonObject trial = new JsonObject(call(null, "/register/exp.json",
				"{\"device_id\":\"dev-" + mobile + "\",\"source\":\"6\"}"));
		String[] token = token(trial);
		call(token, "/register/exp_create.json", "{\"mobile\":\"" + mobile + "\",\"zone_code\":\"86\",\"uid\":"
				+ trial.getString("uid") + "}");
		call(token, "/register/exp_verify.json", "{\"mobile\":\"" + mobile + "\",\"zone_code\":\"86\",\"password\":\""
				+ server.lastCode(mobile) + "\"}");
		call(token, "/user/personal.json", "{\"realname\":\"" + name + "\",\"password\":\"" + password + "\"}");
		return new JsonObject(call(null, "/user/login.json", "{\"zone_code\":\"86\",\"mobile\":\"" + mobile
				+ "\",\"password\":\"" + password + "\",\"client_id\":\"6\",\"device_id\":\"dev\"}"));
	}

	/** Makes the account (register) and stores its login as LoginTask leaves it; returns the login answer. */
	static JsonObject login(String mobile, String password, String name) throws Exception {
		JsonObject json = register(mobile, password, name);
		AppConfig.userId = json.getString("uid");
		AppConfig.birthdayText = json.optString("name");
		AppConfig.avatarUrl = json.optString("avatar");
		AppConfig.oauthTokenSecret = json.optString("oauth_token_secret");
		AppConfig.oauthToken = json.optString("oauth_token");
		AppConfig.qname = json.optString("qname");
		AppConfig.sexCode = json.optString("status");
		AppConfig.loginMobile = mobile;
		RecordStoreManager.saveMainData();
		return json;
	}

	/** Starts the app with the stores holding this login, as LoginTask leaves them. */
	static void startAs(final String mobile, final String password, final String name) throws Exception {
		start(() -> {
			login(mobile, password, name);
			AppConfig.oauthTokenSecret = "";
		});
	}

	/** The token {oauth_token, secret} of a login (or trial) answer. */
	static String[] token(JsonObject login) {
		return new String[] { login.getString("oauth_token"), login.getString("oauth_token_secret") };
	}

	/** The token the app holds. */
	static String[] appToken() {
		return new String[] { AppConfig.oauthToken, AppConfig.oauthTokenSecret };
	}

	/** A POST to the stand-in, signed with token {oauth_token, secret} unless it is null. */
	static String call(String[] token, String path, String body) throws Exception {
		return call(token, path, body.getBytes("UTF-8"));
	}

	/** A POST of bytes to the stand-in, signed as call(token, path, text). */
	static String call(String[] token, String path, byte[] body) throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/m" + path;
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		if (token != null) {
			String[] h = OAuthRequester.buildHeaders("POST", url, token[0], token[1], "n" + System.nanoTime(),
					String.valueOf(System.currentTimeMillis() / 1000));
			c.setRequestProperty(h[h.length - 2], h[h.length - 1]);
		}
		c.getOutputStream().write(body);
		if (c.getResponseCode() != 200) {
			throw new AssertionError(path + " answered " + c.getResponseCode());
		}
		return new String(read(c.getInputStream()), "UTF-8");
	}

	/** Posts a status as that user; returns it as the stand-in made it. */
	static JsonObject post(String[] token, String text) throws Exception {
		return post(token, text, "");
	}

	/** Posts a status with attachments (the members of "accessery", or ""). */
	static JsonObject post(String[] token, String text, String accessory) throws Exception {
		return new JsonObject(call(token, "/record/create.json", "{\"text\":\"" + text + "\",\"sync\":\"0\""
				+ (accessory.length() == 0 ? "" : ",\"accessery\":{" + accessory + "}") + "}"));
	}

	/** Uploads bytes in one chunk as that user; returns the picture id. */
	static String upload(String[] token, byte[] bytes) throws Exception {
		String id = new JsonObject(call(token, "/photo/bp_upload.json", "{\"md5\":\"-\",\"size\":\"" + bytes.length
				+ "\",\"category\":\"0\"}")).getString("upload_id");
		return new JsonObject(call(token, "/photo/bp_upload.json?upload_id=" + id + "&offset=0&length="
				+ bytes.length, bytes)).getString("id");
	}

	/** The bytes a GET of the URL answers. */
	static byte[] fetch(String url) throws Exception {
		return read(new java.net.URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** A black PNG picture of that size. */
	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Writes the bytes into the file. */
	static void write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/** Puts a vCard file into the phone book (the PIM folder). */
	static void card(String file, String vcard) throws Exception {
		write(new File(pimDir, file), vcard.getBytes("UTF-8"));
	}

	/** Gives the app MicroEmulator's record stores in memory, for tests that do not start it. */
	static void memoryStores() {
		final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, (proxy, method, args) -> method.getName().equals(
						"getRecordStoreManager") ? stores : null));
	}

	/** Hands the handler a 200 answer to its request, as OAuthRequester delivers it. */
	static void answer(ActionHandler handler, int request, String body) throws Exception {
		Packet packet = new Packet();
		packet.requestCode = request;
		packet.responseCode = 200;
		packet.body = body.getBytes("UTF-8");
		handler.handle(1, packet);
	}

	interface Check {
		boolean ok();
	}

	/** Waits up to 20 s for the check; fails the test if it never holds. */
	static void waitUntil(Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; top screen " + screenId() + ", message box "
						+ (MessageBox.visible ? boxText() : "none"));
			}
			Thread.sleep(50);
		}
	}

	static PagedCanvas screen() {
		return ScreenManager.getInstance().peekScreen();
	}

	static int screenId() {
		PagedCanvas screen = screen();
		return screen == null ? -1 : screen.getListIndex();
	}

	static void waitForScreen(final int id) throws Exception {
		waitUntil(new Check() {
			public boolean ok() {
				return screenId() == id;
			}
		});
	}

	static Widget focused() {
		return screen().itemList.getFocused();
	}

	/** The widget of that name on the top screen (first level), or null. */
	static Widget widget(String name) {
		Vector items = screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(((Widget) items.elementAt(i)).name)) {
				return (Widget) items.elementAt(i);
			}
		}
		return null;
	}

	interface Match {
		boolean is(Widget widget) throws Exception;
	}

	/**
	 * Moves the focus up or down the top screen's list to the first widget that matches (down
	 * while there is none yet) and returns it.
	 */
	private static Widget moveTo(Match match, String what) throws Exception {
		for (int i = 0; i < 40; i++) {
			Vector items = screen().itemList.getItems();
			int target = -1, at = screen().itemList.focusIndex;
			for (int j = 0; j < items.size() && target < 0; j++) {
				target = match.is((Widget) items.elementAt(j)) ? j : -1;
			}
			if (target >= 0 && target == at) {
				return focused();
			}
			press(target >= 0 && target < at ? UP : DOWN);
		}
		throw new AssertionError("no " + what + " on screen " + screenId());
	}

	/** Moves the focus to the widget of that name. */
	static void focus(final String name) throws Exception {
		moveTo(widget -> name.equals(widget.name), "widget " + name);
	}

	/** Moves the focus to the row with buttons that shows text; returns it. */
	static Carousel row(final String text) throws Exception {
		return (Carousel) moveTo(widget -> widget instanceof Carousel && shown(widget).contains(text), "row " + text);
	}

	/** Focuses the widget of that name, fires it and waits for the screen it opens. */
	static void open(String name, int screen) throws Exception {
		focus(name);
		press(FIRE);
		waitForScreen(screen);
	}

	/** The name of the row's selected button. */
	static String selected(Carousel row) {
		return ((Widget) row.items.elementAt(row.selectedIndex)).name;
	}

	/** Opens the row's buttons (a fire on a row not wholly in view scrolls it first); returns it. */
	static Carousel unfold(final Carousel row) throws Exception {
		for (int i = 0; i < 3 && row.animState == 0; i++) {
			press(FIRE);
		}
		waitUntil(new Check() {
			public boolean ok() {
				return row.animState > 2;
			}
		});
		return row;
	}

	/** Opens the focused row's buttons, moves right to the named one and fires it. */
	static void tap(String button) throws Exception {
		tap((Carousel) focused(), button);
	}

	/** Opens the row's buttons, moves right to the named one and fires it. */
	static void tap(Carousel row, String button) throws Exception {
		unfold(row);
		for (int i = 0; i < 20 && !button.equals(selected(row)); i++) {
			press(RIGHT);
		}
		assertEquals(button, selected(row));
		press(FIRE);
	}

	/** Focuses the fold-out row holding the button, then taps it. */
	static void panelButton(final String button) throws Exception {
		moveTo(widget -> widget instanceof Carousel
				&& Arrays.asList(buttons((Carousel) widget).split(" ")).contains(button), "button " + button);
		tap(button);
	}

	/** The names of the row's buttons. */
	static String buttons(Carousel row) {
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < row.items.size(); i++) {
			names.append(((Widget) row.items.elementAt(i)).name).append(' ');
		}
		return names.toString().trim();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MoMoMIDlet.getInstance()).getDisplayAccess();
	}

	/** Presses and releases one key once the list has stopped scrolling (it takes no key while it scrolls). */
	static void press(int keyCode) throws Exception {
		settle();
		keyEvent(keyCode);
	}

	/** Presses and releases one key, then lets the app's tick loop take it. */
	private static void keyEvent(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		Thread.sleep(250);
	}

	/**
	 * Waits until the list has stopped scrolling. A paused screen (login) paints only a few frames
	 * after an input, so a scroll can stop half way; then, as a user does, a key is pressed again
	 * (the list ignores it while it scrolls, the frames it brings finish the scroll).
	 */
	private static void settle() throws Exception {
		for (int i = 0; i < 50 && Widget.pendingScroll != 0; i++) {
			int before = Widget.pendingScroll;
			Thread.sleep(200);
			if (Widget.pendingScroll == before) {
				keyEvent(UP);
			}
		}
		if (Widget.pendingScroll != 0) {
			throw new AssertionError("list still scrolling on screen " + screenId());
		}
	}

	/** Presses the keys of a digit string, e.g. "97". */
	static void type(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			press(digits.charAt(i));
		}
	}

	/**
	 * Fire on the focused field, then enters text in the native box it opens, confirms it and waits
	 * until the screen has taken the text (in its next paint; the device paints a canvas that is
	 * shown again, the headless one does not, hence the wake).
	 */
	static void enter(String text) throws Exception {
		press(FIRE);
		waitUntil(new Check() {
			public boolean ok() {
				return display().getCurrent() instanceof TextBox;
			}
		});
		Displayable box = display().getCurrent();
		((TextBox) box).setString(text);
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((CommandUI) commands.elementAt(i)).getCommand();
			if (command.getCommandType() == Command.OK) {
				display().commandAction(command, box);
			}
		}
		Thread.sleep(250);
		MainCanvas.wakeLoop();
		waitUntil(new Check() {
			public boolean ok() {
				return !ScrollList.inputPending;
			}
		});
		Thread.sleep(100);
	}

	/** A field of the object, by reflection; an array comes back as a list. */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		Object value = field.get(owner);
		return value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
	}

	/**
	 * What a widget shows: a share's name, time, lines and counts, a comment's name and text, or
	 * else its label, caption, names and texts (and those of the widget it holds or heads it).
	 */
	static String shown(Object widget) throws Exception {
		if (widget instanceof ScrollPanel) {
			ListItem comment = ((ScrollPanel) widget).content;
			return field(comment, "title") + "|" + field(comment, "wrappedLines");
		}
		if (widget instanceof PlainItemView || widget instanceof ScrollableContainer) {
			Object view = widget instanceof PlainItemView ? ((PlainItemView) widget).itemView
					: ((ScrollableContainer) widget).header;
			return field(view, "title") + "|" + field(view, "content") + "|" + field(view, "displayLines") + "|"
					+ field(view, "commentLabel") + "|" + field(view, "praiseLabel");
		}
		List<String> shows = Arrays.asList("fieldLabel", "caption", "text", "content", "displayName", "header");
		StringBuffer text = new StringBuffer();
		for (Class<?> c = widget.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (shows.contains(field.getName())) {
					field.setAccessible(true);
					Object value = field.get(widget);
					text.append(value == null ? "" : value instanceof String ? value : shown(value));
				}
			}
		}
		return text.toString();
	}

	/** What each row of the top screen shows. */
	static List<String> rows() throws Exception {
		List<String> rows = new ArrayList<String>();
		Vector items = screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			rows.add(shown(items.elementAt(i)));
		}
		return rows;
	}

	/** What the top screen shows, its rows joined. */
	static String shown() throws Exception {
		return String.join("|", rows());
	}

	/** The texts of feed items (shares and comments), in order. */
	static String texts(Vector items) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			s.append(item instanceof NewsItem ? ((NewsItem) item).text : ((ProfileData) item).city).append(' ');
		}
		return s.toString().trim();
	}

	/** Waits until no message box (a notice, a spinner) is shown. */
	static void waitForBoxClosed() throws Exception {
		waitUntil(new Check() {
			public boolean ok() {
				return !MessageBox.visible;
			}
		});
	}

	/** Waits for a message box with its text (show makes the box visible before it sets the lines) and returns the text. */
	static String messageBox() throws Exception {
		waitUntil(new Check() {
			public boolean ok() {
				return MessageBox.visible && MessageBox.mode != 2 && boxText().length() > 0;
			}
		});
		return boxText();
	}

	/** The lines of the message box as shown, joined. */
	static String boxText() {
		try {
			java.lang.reflect.Field field = MessageBox.class.getDeclaredField("lines");
			field.setAccessible(true);
			String[] lines = (String[]) field.get(null);
			StringBuffer text = new StringBuffer();
			for (int i = 0; lines != null && i < lines.length; i++) {
				text.append(lines[i]);
			}
			return text.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
