package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The two-way contact sync and the writing of the server's contacts into the phone, one app start:
 * the phone book uploaded (create, then update / create / destroy of only what changed), the
 * server's list and cards fetched (a list it refuses reported as refused), the sync time kept; then a contact added on the server written
 * into the phone book as a new vCard; a sync that the server refuses ends as not completed, and
 * the phone's changes that it could not send go with the next sync.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactSyncJobsTest {
	static String[] token;

	@BeforeClass
	public static void start() throws Exception {
		Phone.startAs("13800000001", "secret1", "王五");
		Phone.card("1.vcf", ContactListJobsTest.ZHANG);
		Phone.card("2.vcf", ContactListJobsTest.LI);
		Phone.card("3.vcf", ContactListJobsTest.JOHN);
		Phone.waitForScreen(1);
		token = Phone.appToken();
	}

	/** The server's contact list, one "name modified_at" per contact. */
	static String[] serverList() throws Exception {
		JsonArray list = new JsonArray(Phone.call(token, "/contact.json?contact_group_id=all&info=1", ""));
		String[] rows = new String[list.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getObject(i).getString("formatted_name") + " " + list.getObject(i).getString("modified_at");
		}
		return rows;
	}

	/** Contact list options → "同步联系人", then waits for the sync to record a newer time. */
	static void syncFromList() throws Exception {
		final long before = AppConfig.lastSyncTime;
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return AppConfig.lastSyncTime > before;
			}
		});
	}

	@Test
	public void step1_aListTheServerRefusesIsReportedSo() throws Exception {
		final int[] result = { 0 };
		final String key = AppConfig.oauthToken;
		AppConfig.oauthToken = "revoked";
		try {
			ContactManager.getInstance().fetchContacts(new ResponseListener() {
				public void onResult(int request, int status, String message) {
					result[0] = status;
				}
			});
			Phone.waitUntil(new Phone.Check() {
				public boolean ok() {
					return result[0] != 0;
				}
			});
		} finally {
			AppConfig.oauthToken = key;
		}
		assertEquals(401, result[0]);
	}

	@Test
	public void step2_fullSyncSendsOnlyWhatChangedOnThePhone() throws Exception {
		// Main menu: the top panel's second button.
		Carousel top = Phone.unfold((Carousel) Phone.focused());
		Phone.press(Phone.RIGHT);
		assertEquals("syncToServer", Phone.selected(top));
		Phone.press(Phone.FIRE);
		assertEquals("联系人同步完成。", Phone.messageBox());
		assertTrue(AppConfig.lastSyncTime > 0);
		Phone.press(Phone.RIGHT_SOFT);
		String[] first = serverList();
		assertEquals(3, first.length);
		assertTrue(first[0], first[0].startsWith("张三 "));
		assertTrue(first[1], first[1].startsWith("李四 "));
		String card = Phone.call(token, "/contact/show/1.json", "");
		assertTrue(card, card.indexOf("\"value\":\"010-12345678\"") != -1);
		assertTrue(card, card.indexOf("\"street\":\"Renmin Road 1\"") != -1);

		Phone.card("2.vcf", ContactListJobsTest.LI.replace("lisi@", "li.si@"));
		new File(Phone.pimDir, "3.vcf").delete();
		Phone.card("4.vcf", "BEGIN:VCARD\nVERSION:3.0\nTEL;TYPE=CELL:13700000004\nEND:VCARD\n");
		Phone.open("contactList", 10);
		syncFromList();
		String[] second = serverList();
		assertEquals(3, second.length);
		assertEquals(first[0], second[0]);
		assertFalse(first[1].equals(second[1]));
		assertTrue(second[2], second[2].startsWith("13700000004 "));
		card = Phone.call(token, "/contact/show/2.json", "");
		assertTrue(card, card.indexOf("li.si@example.com") != -1);
		// The list shown again holds the server's ids and times.
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return ContactManager.getInstance().findById(2) != null;
			}
		});
		ContactInfo li = ContactManager.getInstance().findById(2);
		assertEquals(second[1], li.formattedName + " " + li.modifiedAt);
	}

	@Test
	public void step3_serverContactsAreWrittenIntoThePhoneBook() throws Exception {
		String note = "Met at the 2008 alumni dinner in Beijing, likes hiking and photography and long walks";
		Phone.call(token, "/contact/create_batch.json", "{\"data\":{\"10\":{\"formatted_name\":\"赵六\","
				+ "\"family_name\":\"赵\",\"given_name\":\"六\",\"note\":\"" + note + "\",\"birthday\":\"1985-03-07\","
				+ "\"tels\":[{\"type\":\"cell\",\"value\":\"13600000006\",\"pref\":true},"
				+ "{\"type\":\"work\",\"value\":\"010-88888888\",\"pref\":false}],"
				+ "\"emails\":[{\"type\":\"home\",\"value\":\"zhao@example.com\"}],"
				+ "\"addresses\":[{\"type\":\"home\",\"country\":\"中国\",\"region\":\"北京\",\"city\":\"北京\","
				+ "\"street\":\"长安街1号\",\"postal\":\"100000\"}]}}}");
		syncFromList();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		for (int i = 0; i < 20 && !(Phone.focused() instanceof FoldablePanel); i++) {
			Phone.press(Phone.DOWN);
		}
		Carousel about = Phone.unfold((Carousel) Phone.focused());
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals("saveToLocal", Phone.selected(about));
		Phone.press(Phone.FIRE);
		assertEquals("写入完成!", Phone.messageBox());

		String vcard = new String(Files.readAllBytes(new File(Phone.pimDir, "5.vcf").toPath()), "UTF-8");
		for (String line : new String[] { "BEGIN:VCARD\r\n", "\r\nFN:赵六\r\n", "\r\nN:赵;六;;;\r\n",
				"\r\nBDAY:1985-03-07\r\n", "\r\nTEL;CELL;PREF:13600000006\r\n", "\r\nTEL;WORK:010-88888888\r\n",
				"\r\nEMAIL:zhao@example.com\r\n", "\r\nADR:;;长安街1号;北京;北京;100000;中国\r\n", "\r\nEND:VCARD\r\n" }) {
			assertTrue(vcard, vcard.indexOf(line) != -1);
		}
		// The long NOTE line is folded, not cut or filled with "null".
		assertTrue(vcard, vcard.indexOf("\r\nNOTE:" + note.substring(0, 70) + "\r\n\t" + note.substring(70) + "\r\n") != -1);
		assertFalse(new File(Phone.pimDir, "3.vcf").exists());
	}

	@Test
	public void step4_aSyncTheServerRefusesIsNotCompletedAndItsChangesGoNextTime() throws Exception {
		Phone.waitForBoxClosed();
		Phone.open("contactList", 10);
		Phone.card("1.vcf", ContactListJobsTest.ZHANG.replace("Renmin Road 1", "Renmin Road 2"));
		Phone.card("6.vcf", "BEGIN:VCARD\nVERSION:3.0\nTEL;TYPE=CELL:13500000006\nEND:VCARD\n");
		long before = AppConfig.lastSyncTime;
		String key = AppConfig.oauthToken;
		AppConfig.oauthToken = "revoked";
		try {
			Phone.press(Phone.LEFT_SOFT);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
			assertEquals("联系人同步未完成。", Phone.messageBox());
		} finally {
			AppConfig.oauthToken = key;
		}
		assertEquals(before, AppConfig.lastSyncTime);
		Phone.waitForBoxClosed();
		syncFromList();
		String card = Phone.call(token, "/contact/show/1.json", "");
		assertTrue(card, card.indexOf("\"street\":\"Renmin Road 2\"") != -1);
		String[] list = serverList();
		assertTrue(list[list.length - 1], list[list.length - 1].startsWith("13500000006 "));
	}
}
