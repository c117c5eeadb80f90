package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 9 job 6 as a user runs it: from the feed (70), a file attachment is handed to
 * platformRequest, the picture viewer (72) browses and pans two pictures, and a long text (32)
 * is paged down through all its server pages and back up. 李四's statuses mention 王五 (the
 * phone's user), so they reach his feed.
 */
public class ViewerJobsTest {
	private static String fileUrl;
	private static final StringBuffer longText = new StringBuffer("长文开始@王五");

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(new Runnable() {
			public void run() {
				try {
					String me = login("13700000061", "王五");
					String[] her = token(Phone.register("13700000062", "pw", "李四"));
					for (int i = 1; i <= 60; i++) {
						longText.append("第").append(i).append("句很长的文字。");
					}
					post(her, longText.toString().replace("@王五", "@王五(" + me + ")"), "");
					post(her, "两张图片@王五(" + me + ")", "\"image\":[{\"id\":\"" + upload(her, png(400, 600)) + "\"},{\"id\":\""
							+ upload(her, png(40, 30)) + "\"}]");
					fileUrl = new JsonObject(post(her, "一个附件@王五(" + me + ")", "\"file\":[{\"id\":\""
							+ upload(her, "附件内容".getBytes("UTF-8")) + "\"}]")).getArray("accessory").getObject(0)
							.getString("url");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		Phone.waitForScreen(1);
	}

	/** Registers the phone's user and stores the login as LoginTask leaves it; returns the uid. */
	static String login(String mobile, String name) throws Exception {
		JsonObject json = Phone.register(mobile, "pw", name);
		AppConfig.userAvatar = json.getString("uid");
		AppConfig.birthdayText = json.optString("name");
		AppConfig.signText = json.optString("avatar");
		AppConfig.pendingFeedback = json.optString("oauth_token_secret");
		AppConfig.signKey = json.optString("oauth_token");
		AppConfig.deviceId = json.optString("qname");
		AppConfig.sexCode = json.optString("status");
		AppConfig.nickName = mobile;
		RecordStoreManager.saveMainData();
		return AppConfig.userAvatar;
	}

	static String[] token(JsonObject login) {
		return new String[] { login.getString("oauth_token"), login.getString("oauth_token_secret") };
	}

	private static String post(String[] token, String text, String accessory) throws Exception {
		return Phone.call(token, "/record/create.json", "{\"text\":\"" + text + "\",\"sync\":\"0\""
				+ (accessory.length() == 0 ? "" : ",\"accessery\":{" + accessory + "}") + "}");
	}

	/** Uploads bytes in one chunk (S5, S6); returns the picture id. */
	static String upload(String[] token, byte[] bytes) throws Exception {
		String id = new JsonObject(Phone.call(token, "/photo/bp_upload.json", "{\"md5\":\"-\",\"size\":\""
				+ bytes.length + "\",\"category\":\"0\"}")).getString("upload_id");
		String url = "http://127.0.0.1:" + Phone.server.port() + "/m/photo/bp_upload.json?upload_id=" + id
				+ "&offset=0&length=" + bytes.length;
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		String[] h = OAuthRequester.buildHeaders("POST", url, token[0], token[1], "n" + System.nanoTime(),
				String.valueOf(System.currentTimeMillis() / 1000));
		c.setRequestProperty(h[h.length - 2], h[h.length - 1]);
		c.getOutputStream().write(bytes);
		java.io.InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return new JsonObject(new String(out.toByteArray(), "UTF-8")).getString("id");
	}

	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The title and body lines a row's header paints. */
	static String shown(Widget row) throws Exception {
		Object view = row instanceof PlainItemView ? ((PlainItemView) row).itemView : ((ScrollableContainer) row).header;
		StringBuffer text = new StringBuffer().append(field(view, "title")).append('|');
		Vector lines = (Vector) field(view, "wrappedLines");
		for (int i = 0; i < lines.size(); i++) {
			text.append(lines.elementAt(i));
		}
		return text.toString();
	}

	/** Fires the named row of the list until the screen it opens is on top. */
	static void open(String name, int screen) throws Exception {
		Phone.focus(name);
		for (int i = 0; i < 3 && Phone.screenId() != screen; i++) {
			Phone.press(Phone.FIRE);
		}
		Phone.waitForScreen(screen);
	}

	/** Moves the focus down, then up, to the row showing text. */
	static void row(String text) throws Exception {
		for (int i = 0; i < 40 && !(Phone.focused() instanceof Carousel && shown(Phone.focused()).contains(text)); i++) {
			Phone.press(i < 20 ? Phone.DOWN : Phone.UP);
		}
		assertTrue(text, shown(Phone.focused()).contains(text));
	}

	/**
	 * Opens the focused row's buttons (a fire on a row not wholly in view scrolls it first), moves
	 * right to the named one and fires it.
	 */
	static void tap(String button) throws Exception {
		final Carousel row = (Carousel) Phone.focused();
		for (int i = 0; i < 3 && row.animState == 0; i++) {
			Phone.press(Phone.FIRE);
		}
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return row.animState > 2;
			}
		});
		for (int i = 0; i < 9 && !button.equals(((Widget) row.items.elementAt(row.selectedIndex)).name); i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(button, ((Widget) row.items.elementAt(row.selectedIndex)).name);
		Phone.press(Phone.FIRE);
	}

	static void settle() throws Exception {
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return !MessageBox.visible;
			}
		});
	}

	/** The lines the long-text page shows. */
	private static String page() throws Exception {
		StringBuffer text = new StringBuffer();
		Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof TextLabel) {
				text.append(field(items.elementAt(i), "text"));
			}
		}
		return text.toString();
	}

	@Test
	public void job6DownloadPicturesAndLongText() throws Exception {
		open("newsList", 70);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return !MessageBox.visible && ShareManager.getList(ShareManager.MO_MINI, "").size() == 3;
			}
		});

		row("一个附件");
		tap("download");
		assertEquals("下载附件需要关闭应用程序，确定下载吗？", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return Phone.platformRequests.size() == 1;
			}
		});
		assertEquals(fileUrl, Phone.platformRequests.get(0));
		assertEquals(70, Phone.screenId());

		row("两张图片");
		tap("lookimg");
		Phone.waitForScreen(72);
		settle();
		PagedCanvas viewer = Phone.screen();
		assertEquals(400, ((javax.microedition.lcdui.Image) field(viewer, "currentImage")).getWidth());
		int y = ((Integer) field(viewer, "offsetY")).intValue(), x = ((Integer) field(viewer, "offsetX")).intValue();
		Phone.type("88");
		Phone.press('6');
		assertEquals(y - 20, ((Integer) field(viewer, "offsetY")).intValue());
		assertEquals(x - 10, ((Integer) field(viewer, "offsetX")).intValue());
		Phone.press('2');
		Phone.press('4');
		assertEquals(y - 10, ((Integer) field(viewer, "offsetY")).intValue());
		assertEquals(x, ((Integer) field(viewer, "offsetX")).intValue());
		Phone.press(Phone.RIGHT);
		settle();
		assertEquals(40, ((javax.microedition.lcdui.Image) field(viewer, "currentImage")).getWidth());
		Phone.press(Phone.RIGHT);
		assertEquals(1, ((Integer) field(viewer, "index")).intValue());
		Phone.press(Phone.UP);
		settle();
		assertEquals(400, ((javax.microedition.lcdui.Image) field(viewer, "currentImage")).getWidth());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);

		row("长文开始");
		tap("fullnews");
		Phone.waitForScreen(32);
		settle();
		String first = page();
		StringBuffer all = new StringBuffer(first);
		for (int i = 0; i < 60; i++) {
			String before = page();
			Phone.press(Phone.DOWN);
			settle();
			if (page().equals(before)) {
				break;
			}
			all.append(page());
		}
		String expected = longText.toString();
		assertEquals(expected, all.toString());
		assertTrue(((IndexTriple) field(Phone.screen(), "position")).getThird() > 1);
		for (int i = 0; i < 60 && !page().equals(first); i++) {
			Phone.press(Phone.UP);
			settle();
		}
		assertEquals(first, page());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);
	}
}
