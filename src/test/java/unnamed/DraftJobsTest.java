package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The drafts as a user runs them: the drafts box (78) after a restart, with the three drafts a
 * former run stored (one with an uploaded picture, a forward of a status that is gone, a plain
 * text): resend, a failed resend, edit (75) and save again (twice), delete, clear all, and a
 * resend's answer that comes after the box was left; the draft store is read back after each step.
 */
public class DraftJobsTest {
	private static String[] mine;
	private static String me, picture;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(() -> {
			me = Phone.login("13700000081", "pw", "王五").getString("uid");
			mine = Phone.appToken();
			picture = Phone.upload(mine, Phone.png(20, 20));
			Attachment image = new Attachment();
			image.type = 2;
			image.sid = picture;
			image.title = "photo.png";
			image.url = "http://127.0.0.1:" + Phone.server.port() + "/img/" + picture + ".png";
			Vector images = new Vector();
			images.addElement(image);
			store(NewsItem.create(0, "带图草稿", null, 1, images));
			store(NewsItem.create(0, "转发草稿", "999", 0, null));
			store(NewsItem.create(0, "旧草稿", null, 0, null));
		});
		Phone.waitForScreen(1);
	}

	/** Adds a draft record as ShareManager.saveItem writes a new one. */
	private static void store(NewsItem draft) throws Exception {
		draft.draftId = RecordStoreManager.nextDraftId();
		draft.key = String.valueOf(draft.draftId);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		draft.writeBrief(new DataOutputStream(bytes));
		RecordStoreManager.addDraftRecord(bytes.toByteArray());
	}

	/**
	 * The draft store's records as "text@key#recordId", sorted. The store is left open: the app
	 * keeps the same handle open, and closing it here would close the app's.
	 */
	private static String records() throws Exception {
		Vector lines = new Vector();
		try {
			RecordStore store = RecordStore.openRecordStore("jallalor_draftList", false);
			RecordEnumeration e = store.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				NewsItem draft = new NewsItem();
				draft.readBrief(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))));
				lines.addElement(draft.text + "@" + draft.key + "#" + id);
			}
		} catch (RecordStoreNotFoundException e) {
			// cleared
		}
		String[] sorted = new String[lines.size()];
		lines.copyInto(sorted);
		java.util.Arrays.sort(sorted);
		return java.util.Arrays.asList(sorted).toString();
	}

	private static void waitForTitle(final String title) throws Exception {
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return title.equals(Phone.screen().title);
			}
		});
	}

	@Test
	public void draftsSurviveAndAreResentEditedDeletedCleared() throws Exception {
		Phone.open("newsDraftList", 78);
		waitForTitle("草稿箱(3)");

		Phone.row("带图草稿");
		Phone.tap("sendAgain");
		assertEquals("发送MO分享成功", Phone.messageBox());
		waitForTitle("草稿箱(2)");
		JsonObject sent = new JsonObject(Phone.call(mine, "/statuses/user.json?pagesize=1&user_id=" + me, ""))
				.getArray("data").getObject(0);
		assertEquals("带图草稿", sent.getString("text"));
		assertEquals(picture, sent.getArray("accessory").getObject(0).getString("id"));
		assertEquals("[旧草稿@3#3, 转发草稿@2#2]", records());

		Phone.waitForBoxClosed();
		Phone.row("转发草稿");
		Phone.tap("sendAgain");
		assertEquals("MO分享发送失败", Phone.messageBox());
		assertEquals(2, ShareManager.getInstance().getCount());

		Phone.waitForBoxClosed();
		Phone.row("旧草稿");
		Phone.tap("editor");
		Phone.waitForScreen(75);
		Phone.focus("newsInforTextArea");
		Phone.enter("新草稿");
		// Saved twice: the second save replaces the draft the first one stored.
		for (int i = 0; i < 2; i++) {
			Phone.press(Phone.LEFT_SOFT);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			assertEquals("草稿已保存", Phone.messageBox());
			Phone.waitForBoxClosed();
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(78);
		waitForTitle("草稿箱(2)");
		assertEquals("[新草稿@5#5, 转发草稿@2#2]", records());

		Phone.row("新草稿");
		Phone.tap("delDraft");
		waitForTitle("草稿箱(1)");
		assertEquals("[转发草稿@2#2]", records());

		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		waitForTitle("草稿箱(0)");
		assertEquals("[]", records());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		Vector rows = Phone.screen().itemList.getItems();
		for (int i = 0; i < rows.size(); i++) {
			assertFalse("newsDraftList".equals(((Widget) rows.elementAt(i)).name));
		}

		// The answer to a resend that comes after the drafts box was left is still shown.
		Phone.answer(ShareManager.getInstance(), 6017, "{}");
		assertEquals("转发送MO分享成功", Phone.messageBox());
		Phone.waitForBoxClosed();
	}
}
