/*
 * JUnit runs the methods by name, so the step1 to step4 prefixes set the order, and each step
 * relies on the screen and list filter that the previous one left. The class setup logs in one
 * user, registers two more on the server and gives one of them a share. It then puts three cards
 * in the phone book: the two registered numbers and one that belongs to no account.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Contact jobs on the phone's own address book, one app start, each job going on from the screen
 * the one before left: the list (10) scanned from the phone book and searched by keypad pinyin
 * initials, a home page (12); a share started to a contact, who must be a user (create_at); the
 * contacts to @-mention picked from the share form (93); a contact's shares (70).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactListJobsTest {
	/**
	 * A 2.1 card with CRLF line ends and a quoted-printable name. Its cell number is the one
	 * registered for 张三.
	 */
	static final String ZHANG = "BEGIN:VCARD\r\nVERSION:2.1\r\n"
			+ "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=89;;;\r\n"
			+ "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0=E4=B8=89\r\n"
			+ "TEL;CELL:13800000002\r\nTEL;HOME:010-12345678\r\nEMAIL;HOME;INTERNET:zhangsan@example.com\r\n"
			+ "ADR;HOME:;;Renmin Road 1;Beijing;;100000;China\r\nEND:VCARD\r\n";
	/**
	 * A 3.0 card with LF line ends and TYPE= lists. Its cell number matches 李四's account.
	 */
	static final String LI = "BEGIN:VCARD\nVERSION:3.0\nN:李;四;;;\nFN:李四\n"
			+ "TEL;TYPE=CELL,PREF:13900000003\nTEL;TYPE=WORK:021-7654321\n"
			+ "EMAIL;TYPE=WORK:lisi@example.com\nEMAIL;TYPE=HOME:si@example.org\nEND:VCARD\n";
	/**
	 * No account is registered for this number, so the app refuses this contact as a non-user.
	 */
	static final String JOHN = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;John;;;\r\nFN:John Smith\r\n"
			+ "TEL;WORK;VOICE:+1-555-0100\r\nEND:VCARD\r\n";

	/**
	 * These ids come from the registration replies and appear in the expected @-mention text.
	 */
	static String zhangId, liId;

	@BeforeClass
	public static void start() throws Exception {
		Phone.startAs("13800000001", "secret1", "王五");
		zhangId = Phone.register("13800000002", "secret2", "张三").getString("uid");
		JsonObject li = Phone.register("13900000003", "secret3", "李四");
		liId = li.getString("uid");
		// 李四's single share is the one step4 expects to see.
		Phone.post(Phone.token(li), "李四的第一条分享");
		Phone.card("1.vcf", ZHANG);
		Phone.card("2.vcf", LI);
		Phone.card("3.vcf", JOHN);
		Phone.waitForScreen(1);
	}

	/** The names the list screen on top shows, in order. */
	static String rows() {
		// Each item is cast to ContactInfo, so this only works while a contact list screen is on
		// top.
		Vector items = Phone.screen().pageInfo.items;
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			names.append(i == 0 ? "" : ",").append(((ContactInfo) items.elementAt(i)).formattedName);
		}
		return names.toString();
	}

	static String homePageName() {
		Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof CollapsibleList) {
				return ((CollapsibleList) items.elementAt(i)).header.displayName;
			}
		}
		// Fails with the current screen id when no CollapsibleList is on screen.
		throw new AssertionError("no header on screen " + Phone.screenId());
	}

	@Test
	public void step1_listIsScannedFromThePhoneAndSearchedByPinyinInitials() throws Exception {
		Phone.open("contactList", 10);
		assertEquals("张三,李四,John Smith", rows());
		// The keypad keys of the initials z and s are 9 and 7, so the list narrows to 张三.
		Phone.type("97");
		assertEquals("张三", rows());
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(12);
		assertEquals("张三", homePageName());
	}

	@Test
	public void step2_shareToAContactWhoIsAUserOnly() throws Exception {
		Phone.open("sendmoshare", 75);
		// Opening a share from 张三's home page fills the text with a mention of him.
		assertEquals("@张三(" + zhangId + ")", Phone.widget("newsInforTextArea").label);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(10);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("张三,李四,John Smith", rows());
		// Two moves down reach the third row, John Smith, whom the app refuses.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		assertEquals("该联系人不是MO用户", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void step3_contactsPickedOnTheShareFormAreMentioned() throws Exception {
		// Continues on the list left open by step2: 5 and 7 are the keys of l and s, which leaves
		// only 李四.
		Phone.type("57");
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(75);
		assertEquals("@李四(" + liId + ")", Phone.widget("newsInforTextArea").label);

		Phone.press(Phone.STAR);
		Phone.waitForScreen(93);
		assertEquals("张三,李四,John Smith", rows());
		// The first pick is 张三, who is accepted; two rows down, John Smith is refused.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals("该联系人不是MO用户", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(75);
		// The picked user is added after the mention that was already there.
		assertEquals("@李四(" + liId + ")@张三(" + zhangId + ")", Phone.widget("newsInforTextArea").label);
	}

	@Test
	public void step4_aContactsSharesOpenFromTheHomePage() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(10);
		// The list comes back still filtered to 李四.
		assertEquals("李四", rows());
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(12);
		Phone.open("personalNews", 70);
		// Polls, because the shares fill in after the screen has opened.
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				Vector items = Phone.screen().pageInfo.items;
				return items != null && items.size() == 1
						&& "李四的第一条分享".equals(((NewsItem) items.elementAt(0)).text);
			}
		});
	}
}
