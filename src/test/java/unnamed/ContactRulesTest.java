/*
 * Calls the parser, VCard, PinyinUtil and ContactSyncManager directly, with no app screens. Only
 * the last test touches files, through a temporary directory named in a system property. The parse
 * and tel helpers turn card text into a VCard and show each number as label:number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Pattern;

import javax.microedition.pim.PIM;

import org.junit.Test;

/**
 * The rules the contact jobs rest on: reading phone vCards (2.1 and 3.0), the contact JSON the
 * server sends and its way back into a vCard, the pinyin keypad keys of the list search, and the
 * CRC that tells a changed phone contact from an unchanged one.
 */
public class ContactRulesTest {

	private static VCard parse(String text) throws Exception {
		VCard card = new VCard();
		VCardParser.getInstance().parse(text.getBytes("UTF-8"), card);
		return card;
	}

	/**
	 * The label comes from the flags. For "TEL;CELL", parseTypes sets flag 5, getTypeCode tests
	 * CELL first and returns 5, and labelNames[5] gives 手机.
	 */
	private static String tel(VCard card, int i) {
		VCardTelephone tel = (VCardTelephone) card.phones.elementAt(i);
		return tel.getLabel() + ":" + tel.getNumber();
	}

	@Test
	public void phoneVcardsAreRead() throws Exception {
		// 2.1: CRLF, quoted-printable name with a soft line break, types as bare parameters.
		VCard zhang = parse("BEGIN:VCARD\r\nVERSION:2.1\r\n"
				+ "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=89;;;\r\n"
				+ "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0=\r\n=E4=B8=89\r\n"
				+ "TEL;CELL:13800000002\r\nTEL;HOME:010-12345678\r\nTEL;WORK;FAX:010-87654321\r\n"
				+ "EMAIL;HOME;INTERNET:zhangsan@example.com\r\n"
				+ "ADR;HOME:;;Renmin Road 1;Beijing;;100000;China\r\nEND:VCARD\r\n");
		// The soft line break "=" plus CRLF inside FN is dropped, and the UTF-8 bytes on both
		// sides join into one name.
		assertEquals("张三", zhang.formattedName.getText());
		assertEquals("张", zhang.structuredName.getFamilyName());
		assertEquals("三", zhang.structuredName.getGivenName());
		assertEquals(3, zhang.telCount);
		assertEquals("手机:13800000002", tel(zhang, 0));
		assertEquals("住宅:010-12345678", tel(zhang, 1));
		// WORK and FAX are both set, but getTypeCode tests FAX (2) before WORK (1), so the label
		// is 传真.
		assertEquals("传真:010-87654321", tel(zhang, 2));
		assertEquals("家庭", ((Email) zhang.emails.elementAt(0)).getLabel());
		AddressProperty address = (AddressProperty) zhang.addresses.elementAt(0);
		assertEquals("住宅", address.getLabel());
		assertEquals("Renmin Road 1|Beijing|100000|China", address.getStreet() + "|" + address.getCity() + "|"
				+ address.getPostalCode() + "|" + address.getCountry());

		// 3.0: LF only, TYPE= lists, a folded NOTE line.
		VCard li = parse("BEGIN:VCARD\nVERSION:3.0\nN:李;四;;;\nFN:李四\nNOTE:met at the alumni dinner\n"
				+ " in Shanghai\nTEL;TYPE=CELL,PREF:13900000003\nTEL;TYPE=WORK:021-7654321\n"
				+ "EMAIL;TYPE=WORK:lisi@example.com\nEND:VCARD\n");
		assertEquals("李四", li.formattedName.getText());
		assertEquals("手机:13900000003", tel(li, 0));
		// parseTypes finds PREF in the upper-cased text, sets flag 6 and so isPreferred.
		assertTrue(((VCardTelephone) li.phones.elementAt(0)).isPreferred);
		assertEquals("单位:021-7654321", tel(li, 1));
		assertEquals("单位", ((Email) li.emails.elementAt(0)).getLabel());
		// Only the two ends are checked, so the assertion holds whatever whitespace the unfolding
		// leaves at the join.
		assertTrue(li.note.getTitle(), li.note.getTitle().startsWith("met at the alumni dinner"));
		assertTrue(li.note.getTitle(), li.note.getTitle().endsWith("in Shanghai"));

		// No N and no FN: the card still goes to the server, with its number.
		VCard nameless = parse("BEGIN:VCARD\nVERSION:3.0\nTEL;TYPE=CELL:13700000004\nEND:VCARD\n");
		// A card with no name gives empty text rather than null, and toJsonObject still carries
		// its number.
		assertEquals("", nameless.formattedName.getText());
		assertEquals("13700000004", nameless.toJsonObject().getArray("tels").getObject(0).getString("value"));
	}

	@Test
	public void serverContactGoesBackIntoTheJsonAndTheVcard() throws Exception {
		// The note is long enough that toVcard has to fold it, which the check for CRLF plus tab
		// below depends on.
		String note = "Met at the 2008 alumni dinner in Beijing, likes hiking and photography and long walks";
		VCard card = new VCard("{\"id\":\"5\",\"formatted_name\":\"赵六\",\"family_name\":\"赵\",\"given_name\":\"六\","
				+ "\"prefix\":\"\",\"suffix\":\"\",\"phonetic\":\"\",\"nickname\":\"\",\"birthday\":\"1985-03-07\","
				+ "\"organization\":\"某某公司\",\"department\":\"产品部\",\"title\":\"经理\",\"note\":\"" + note + "\","
				+ "\"modified_at\":1700000000,\"tels\":[{\"type\":\"cell\",\"value\":\"13600000006\",\"pref\":true},"
				+ "{\"type\":\"work\",\"value\":\"010-88888888\",\"pref\":false}],"
				+ "\"emails\":[{\"type\":\"home\",\"value\":\"zhao@example.com\"}],"
				+ "\"addresses\":[{\"type\":\"home\",\"country\":\"中国\",\"region\":\"北京\",\"city\":\"北京\","
				+ "\"street\":\"长安街1号\",\"postal\":\"100000\"}],\"ims\":[{\"protocol\":\"msn\",\"value\":\"zhao@msn\"}],"
				+ "\"user_id\":0,\"name\":\"\",\"user_status\":0,\"user_link\":0,\"gender\":0,\"residence\":\"\","
				+ "\"lunar_bday\":\"\",\"is_lunar\":false,\"animal_sign\":\"\",\"zodiac\":\"\",\"health\":\"\"}", false);
		// A second pass through toJson shows that each field survives being written and read
		// again.
		VCard again = new VCard(card.toJson(), false);
		assertEquals(5, again.id);
		assertEquals("赵六", again.formattedName.getText());
		assertEquals("赵", again.structuredName.getFamilyName());
		assertEquals("某某公司/产品部", again.organization.getOrganization() + "/" + again.organization.getUnit());
		assertEquals("1985-03-07", again.birthday.getBirthday());
		assertEquals(note, again.note.getTitle());
		assertEquals("13600000006", again.preferredPhone);
		// The token "cell" is upper-cased to CELL by parseTypes, which gives flag 5 and the label
		// 手机.
		assertEquals("手机:13600000006", tel(again, 0));
		assertEquals("单位:010-88888888", tel(again, 1));
		assertEquals("zhao@example.com", ((Email) again.emails.elementAt(0)).getPrimaryValue());
		AddressProperty address = (AddressProperty) again.addresses.elementAt(0);
		assertEquals("中国|北京|北京|长安街1号|100000", address.getCountry() + "|" + address.getRegion() + "|"
				+ address.getCity() + "|" + address.getStreet() + "|" + address.getPostalCode());
		assertEquals("MSN", ((ImType) again.ims.elementAt(0)).getTypeName());

		// Into the phone: a 3.0 card, long lines folded, that the phone side reads back.
		String vcard = new String(card.toVcard(), "UTF-8");
		assertFalse(vcard, vcard.indexOf("null") != -1);
		assertTrue(vcard, vcard.indexOf("\r\n\t") != -1);
		// getParams with style 0 writes the flags in typeNames order, CELL (5) before PREF (6).
		assertTrue(vcard, vcard.indexOf("TEL;CELL;PREF:13600000006\r\n") != -1);
		VCard phone = parse(vcard);
		assertEquals("赵六", phone.formattedName.getText());
		assertEquals("六", phone.structuredName.getGivenName());
		assertEquals("手机:13600000006", tel(phone, 0));
		assertEquals("zhao@example.com", ((Email) phone.emails.elementAt(0)).getPrimaryValue());
		assertEquals("长安街1号", ((AddressProperty) phone.addresses.elementAt(0)).getStreet());
		assertEquals(note, phone.note.getTitle());

		// With quoted-printable on (a phone that takes 2.1), spaces and Chinese survive too.
		ContactManager.useQuotedPrintable = true;
		try {
			card.formattedName.unescape("John Smith 赵六");
			vcard = new String(card.toVcard(), "UTF-8");
		} finally {
			ContactManager.useQuotedPrintable = false;
		}
		// Spaces become =20 and 赵 becomes its three UTF-8 bytes =E8=B5=B5.
		assertTrue(vcard, vcard.indexOf("FN;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:John=20Smith=20=E8=B5=B5") != -1);
		assertEquals("John Smith 赵六", parse(vcard).formattedName.getText());
		// A soft line break never splits an "=XX" escape.
		assertFalse(vcard, Pattern.compile("=(?![0-9A-F]{2}|\r\n|QUOTED|UTF)").matcher(vcard).find());
	}

	@Test
	public void foldedQuotedPrintableAndGroupedValuesAreReadWhole() throws Exception {
		// 3.0: a folded line is joined without its one fold space, even when it holds a colon.
		VCard li = parse("BEGIN:VCARD\nVERSION:3.0\nFN:李四\nNOTE:Ask at the front desk for the room booked for the\n"
				+ "  afternoon at 14:30\nEND:VCARD\n");
		// The continuation starts with two spaces. One is removed as the fold marker and the other
		// stays as the space before "afternoon". The colon in 14:30 must not be taken as a new
		// property.
		assertEquals("Ask at the front desk for the room booked for the afternoon at 14:30", li.note.getTitle());
		// 2.1: an underscore in a quoted-printable value is itself.
		VCard chen = parse("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Chen Peng\r\n"
				+ "EMAIL;INTERNET;ENCODING=QUOTED-PRINTABLE:chen_peng@example.com\r\nEND:VCARD\r\n");
		// Plain quoted-printable gives "_" no special meaning, so it must not become a space.
		assertEquals("chen_peng@example.com", ((Email) chen.emails.elementAt(0)).getPrimaryValue());
		// A related name without a label is written with the label "other".
		VCard wang = parse("BEGIN:VCARD\nVERSION:3.0\nFN:王五\nitem1.X-ABRELATEDNAMES:王小五\nEND:VCARD\n");
		String related = ((RelatedName) wang.relations.elementAt(0)).toVCardString();
		// item1 keeps the group prefix of the source line, and the missing label is written as
		// "other".
		assertTrue(related, related.indexOf("item1.X-ABLabel:other") != -1);
	}

	@Test
	public void namesGetKeypadKeysOfTheirPinyinInitials() {
		assertEquals("zs", PinyinUtil.toPinyin("张三"));
		// On the keypad, z is on 9 and s on 7, l on 5.
		assertEquals("97", PinyinUtil.toKeypadCode(PinyinUtil.toPinyin("张三")));
		assertEquals("57", PinyinUtil.toKeypadCode(PinyinUtil.toPinyin("李四")));
		// A character with several readings gives each alternative: 重庆 is found by "27" and "97".
		assertEquals("zq`cq`", PinyinUtil.toPinyin("重庆"));
		assertEquals("97`27`", PinyinUtil.toKeypadCode(PinyinUtil.toPinyin("重庆")));
		// Latin letters count as themselves, anything else as 0.
		assertEquals("56460764840", PinyinUtil.toKeypadCode(PinyinUtil.toPinyin("John Smith!")));
	}

	@Test
	public void aPhoneContactIsUnchangedWhileItsBytesKeepTheirCrc() throws Exception {
		// The unique temp file name is deleted and made again as a directory.
		File dir = File.createTempFile("pim", "");
		dir.delete();
		dir.mkdirs();
		// The .vcf files in this directory serve as the phone's contacts.
		System.setProperty("momo.pim.dir", dir.getPath());
		byte[] card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;John;;;\r\nTEL;CELL:13500000001\r\nEND:VCARD\r\n"
				.getBytes("UTF-8");
		Phone.write(new File(dir, "1.vcf"), card);
		// The checksum covers the exact bytes of the card file, and it is the value a stored
		// contact keeps.
		Crc32Checksum crc = new Crc32Checksum();
		crc.update(card);
		ContactInfo stored = new ContactInfo();
		stored.phoneId = 1;
		stored.checksum = crc.getCrc();
		// This contact has the same checksum, but no 2.vcf exists, so it must not count as
		// unchanged.
		ContactInfo gone = new ContactInfo();
		gone.phoneId = 2;
		gone.checksum = crc.getCrc();

		ContactSyncManager manager = ContactSyncManager.getInstance();
		// The card file is already in place when the list is reopened.
		ContactSyncManager.reopenContactList(manager, PIM.READ_WRITE, true);
		assertTrue(ContactSyncManager.isUnchanged(manager, stored));
		assertFalse(ContactSyncManager.isUnchanged(manager, gone));
		Phone.write(new File(dir, "1.vcf"),
				new String(card, "UTF-8").replace("13500000001", "13500000002").getBytes("UTF-8"));
		// One changed digit changes the CRC, so the stored contact now counts as changed.
		assertFalse(ContactSyncManager.isUnchanged(manager, stored));
	}
}
