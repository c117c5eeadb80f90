/*
 * One-time setup logs 王五 in as the phone's user and, through the server, has 李四 post three
 * statuses that mention him: a sixty-sentence text, two uploaded PNGs (400 x 600 and 40 x 30) and
 * one file attachment whose url is kept. The single test then drives the feed, reading each
 * viewer's private fields through Phone.field and waiting for message boxes to close between
 * steps. page() joins the text of the long-text screen's TextLabel items, so comparing it before
 * and after a key shows whether paging moved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewers as a user runs them: from the feed (70), a file attachment is handed to
 * platformRequest, the picture viewer (72) browses and pans two pictures, and a long text (32)
 * is paged down through all its server pages and back up. 李四's statuses mention 王五 (the
 * phone's user), so they reach his feed.
 */
public class ViewerJobsTest {
	/**
	 * Set in setup from the first accessory url of the attachment post; the download must hand
	 * exactly this url to platformRequest.
	 */
	private static String fileUrl;
	/**
	 * Holds the mention without the uid, which is inserted only when posting, so the pages read
	 * back must join to this plain text.
	 */
	private static final StringBuffer longText = new StringBuffer("长文开始@王五");

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(() -> {
			String me = Phone.login("13700000061", "pw", "王五").getString("uid");
			String[] her = Phone.token(Phone.register("13700000062", "pw", "李四"));
			for (int i = 1; i <= 60; i++) {
				longText.append("第").append(i).append("句很长的文字。");
			}
			// The replace turns "@王五" into "@王五(uid)", the form that carries the status into his
			// feed.
			Phone.post(her, longText.toString().replace("@王五", "@王五(" + me + ")"));
			Phone.post(her, "两张图片@王五(" + me + ")", "\"image\":[{\"id\":\"" + Phone.upload(her, Phone.png(400, 600))
					+ "\"},{\"id\":\"" + Phone.upload(her, Phone.png(40, 30)) + "\"}]");
			fileUrl = Phone.post(her, "一个附件@王五(" + me + ")", "\"file\":[{\"id\":\""
					+ Phone.upload(her, "附件内容".getBytes("UTF-8")) + "\"}]").getArray("accessory").getObject(0)
					.getString("url");
		});
		Phone.waitForScreen(1);
	}

	/** The lines the long-text page shows. */
	private static String page() throws Exception {
		StringBuffer text = new StringBuffer();
		Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof TextLabel) {
				text.append(Phone.field(items.elementAt(i), "text"));
			}
		}
		return text.toString();
	}

	@Test
	public void downloadPicturesAndLongText() throws Exception {
		Phone.open("newsList", 70);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				// Three statuses must be listed and no message box shown before rows are picked.
				return !MessageBox.visible && ShareManager.getList(ShareManager.MO_INDEX, "").size() == 3;
			}
		});

		Phone.row("一个附件");
		Phone.tap("download");
		assertEquals("下载附件需要关闭应用程序，确定下载吗？", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return Phone.platformRequests.size() == 1;
			}
		});
		assertEquals(fileUrl, Phone.platformRequests.get(0));
		assertEquals(70, Phone.screenId());

		Phone.row("两张图片");
		Phone.tap("lookimg");
		Phone.waitForScreen(72);
		Phone.waitForBoxClosed();
		PagedCanvas viewer = Phone.screen();
		assertEquals(400, ((javax.microedition.lcdui.Image) Phone.field(viewer, "currentImage")).getWidth());
		int y = ((Integer) Phone.field(viewer, "offsetY")).intValue();
		int x = ((Integer) Phone.field(viewer, "offsetX")).intValue();
		// The asserts expect the two 8s to lower offsetY by 20 and the 6 to lower offsetX by 10;
		// the 2 and the 4 then take back one step each.
		Phone.type("88");
		Phone.press('6');
		assertEquals(y - 20, ((Integer) Phone.field(viewer, "offsetY")).intValue());
		assertEquals(x - 10, ((Integer) Phone.field(viewer, "offsetX")).intValue());
		Phone.press('2');
		Phone.press('4');
		assertEquals(y - 10, ((Integer) Phone.field(viewer, "offsetY")).intValue());
		assertEquals(x, ((Integer) Phone.field(viewer, "offsetX")).intValue());
		Phone.press(Phone.RIGHT);
		Phone.waitForBoxClosed();
		assertEquals(40, ((javax.microedition.lcdui.Image) Phone.field(viewer, "currentImage")).getWidth());
		// There are only two pictures, so Right on the second keeps index at 1.
		Phone.press(Phone.RIGHT);
		assertEquals(1, ((Integer) Phone.field(viewer, "index")).intValue());
		Phone.press(Phone.UP);
		Phone.waitForBoxClosed();
		assertEquals(400, ((javax.microedition.lcdui.Image) Phone.field(viewer, "currentImage")).getWidth());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);

		Phone.row("长文开始");
		Phone.tap("fullnews");
		Phone.waitForScreen(32);
		Phone.waitForBoxClosed();
		String first = page();
		StringBuffer all = new StringBuffer(first);
		// Stops when Down leaves the page unchanged, which is the end of the text; 60 presses are
		// the cap, and each new page is appended so the whole must rebuild longText.
		for (int i = 0; i < 60; i++) {
			String before = page();
			Phone.press(Phone.DOWN);
			Phone.waitForBoxClosed();
			if (page().equals(before)) {
				break;
			}
			all.append(page());
		}
		String expected = longText.toString();
		assertEquals(expected, all.toString());
		assertTrue(((IndexTriple) Phone.field(Phone.screen(), "position")).getThird() > 1);
		// Pages back up until the first page shows again, with the same cap of 60 presses.
		for (int i = 0; i < 60 && !page().equals(first); i++) {
			Phone.press(Phone.UP);
			Phone.waitForBoxClosed();
		}
		assertEquals(first, page());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(70);
	}
}
