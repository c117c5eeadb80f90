package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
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

	/** Starts the server stand-in, then the MIDlet; before runs first, with the stores reachable. */
	static void start(Runnable before) throws Exception {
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
		String[] token = { trial.getString("oauth_token"), trial.getString("oauth_token_secret") };
		call(token, "/register/exp_create.json", "{\"mobile\":\"" + mobile + "\",\"zone_code\":\"86\",\"uid\":"
				+ trial.getString("uid") + "}");
		call(token, "/register/exp_verify.json", "{\"mobile\":\"" + mobile + "\",\"zone_code\":\"86\",\"password\":\""
				+ server.lastCode(mobile) + "\"}");
		call(token, "/user/personal.json", "{\"realname\":\"" + name + "\",\"password\":\"" + password + "\"}");
		return new JsonObject(call(null, "/user/login.json", "{\"zone_code\":\"86\",\"mobile\":\"" + mobile
				+ "\",\"password\":\"" + password + "\",\"client_id\":\"6\",\"device_id\":\"dev\"}"));
	}

	/** A POST to the stand-in, signed with token {oauth_token, secret} unless it is null. */
	static String call(String[] token, String path, String body) throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/m" + path;
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		if (token != null) {
			String[] h = OAuthRequester.buildHeaders("POST", url, token[0], token[1], "n" + System.nanoTime(),
					String.valueOf(System.currentTimeMillis() / 1000));
			c.setRequestProperty(h[h.length - 2], h[h.length - 1]);
		}
		c.getOutputStream().write(body.getBytes("UTF-8"));
		if (c.getResponseCode() != 200) {
			throw new AssertionError(path + " answered " + c.getResponseCode());
		}
		java.io.InputStream in = c.getInputStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/** Starts the app with the stores holding this login, as LoginTask leaves them. */
	static void startAs(final String mobile, final String password, final String name) throws Exception {
		start(new Runnable() {
			public void run() {
				try {
					JsonObject json = register(mobile, password, name);
					AppConfig.userAvatar = json.getString("uid");
					AppConfig.birthdayText = json.optString("name");
					AppConfig.signText = json.optString("avatar");
					AppConfig.pendingFeedback = json.optString("oauth_token_secret");
					AppConfig.signKey = json.optString("oauth_token");
					AppConfig.deviceId = json.optString("qname");
					AppConfig.sexCode = json.optString("status");
					AppConfig.nickName = mobile;
					RecordStoreManager.saveMainData();
					AppConfig.pendingFeedback = "";
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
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

	/** Moves the focus down (wrapping lists come round) until the widget of that name has it. */
	static void focus(String name) throws Exception {
		for (int i = 0; i < 40 && (focused() == null || !name.equals(focused().name)); i++) {
			press(DOWN);
		}
		if (focused() == null || !name.equals(focused().name)) {
			throw new AssertionError("no widget " + name + " on screen " + screenId());
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MoMoMIDlet.getInstance()).getDisplayAccess();
	}

	/** Presses and releases one key, then lets the app's tick loop take it. */
	static void press(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		Thread.sleep(250);
	}

	/** Presses the keys of a digit string, e.g. "97". */
	static void type(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			press(digits.charAt(i));
		}
	}

	/** Fire on the focused field, then enters text in the native box it opens and confirms it. */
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
	}

	/** Waits for a message box and returns its text. */
	static String messageBox() throws Exception {
		waitUntil(new Check() {
			public boolean ok() {
				return MessageBox.visible && MessageBox.mode != 2;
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
