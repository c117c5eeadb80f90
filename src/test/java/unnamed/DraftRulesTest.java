/*
 * Checks two things. First, a draft with two pictures written by writeBrief reads back whole
 * through readBrief. Second, saving a draft through ShareManager.saveItem counts it exactly once.
 * The brief helper turns a draft into the same bytes a draft record holds, and the first test
 * reads those bytes straight back. The second test calls Phone.memoryStores first, then saves
 * before anything reads the drafts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * The draft store's record layout (NewsItem.writeBrief / readBrief with Attachment), and the
 * drafts cache ShareManager.saveItem fills.
 */
public class DraftRulesTest {
	/**
	 * Writes the draft into a byte array with the same call that builds a draft-store record, so
	 * the test goes through the real byte layout.
	 */
	private static byte[] brief(NewsItem draft) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		draft.writeBrief(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void aDraftWithPicturesRoundTripsWithTheUploadedIds() {
		Vector images = new Vector();
		// Every field differs per picture, so a dropped or swapped field shows: the second one has
		// sid "72", size "1002" and duration 2.
		for (int i = 1; i <= 2; i++) {
			Attachment image = new Attachment();
			image.type = 2;
			image.sid = "7" + i;
			image.title = "p" + i + ".png";
			image.url = "http://host/img/7" + i + ".png";
			image.size = "100" + i;
			image.duration = i;
			images.addElement(image);
		}
		NewsItem draft = NewsItem.create(0, "带图", null, 2, images);
		draft.draftId = 5;
		draft.key = "5";

		NewsItem read = new NewsItem();
		assertTrue(read.readBrief(new DataInputStream(new ByteArrayInputStream(brief(draft)))));
		assertEquals(5, read.draftId);
		assertEquals("5", read.key);
		assertEquals("带图", read.text);
		// A null forward id is read back as an empty string.
		assertEquals("", read.forwardId);
		assertEquals(draft.timestamp, read.timestamp);
		assertEquals(2, read.imageCount);
		for (int i = 0; i < 2; i++) {
			Attachment a = (Attachment) images.elementAt(i), b = (Attachment) read.images.elementAt(i);
			assertEquals(a.sid + a.title + a.type + a.url + a.size + a.duration,
					b.sid + b.title + b.type + b.url + b.size + b.duration);
		}
	}

	@Test
	public void aDraftSavedBeforeTheDraftsAreReadIsListedOnce() {
		// The draft list starts from fresh memory stores and is never read before the save, so a
		// count of exactly 1 shows the new draft is not listed twice.
		Phone.memoryStores();
		ShareManager drafts = ShareManager.getInstance();
		drafts.saveItem(NewsItem.create(0, "草稿", null, 0, null));
		assertEquals(1, drafts.getCount());
	}
}
