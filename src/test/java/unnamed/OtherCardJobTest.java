package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Another user's card, opened from the home page (12) of a phone-book contact: call
 * a number, make the user's mobile the preferred number; and the card's "save to contacts".
 */
public class OtherCardJobTest {
	@Test
	public void callAndPreferredNumberThenSave() throws Exception {
		Phone.startAs("13800000001", "secret1", "张伟");
		Phone.waitForScreen(1);
		final String other = Phone.register("13800000002", "secret2", "李四").getString("uid");
		Phone.card("1.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:李;四;;;\r\nFN:李四\r\nTEL;TYPE=WORK:01062345678\r\n"
				+ "TEL;TYPE=CELL:13800000002\r\nEND:VCARD\r\n");
		Phone.open("contactList", 10);
		Phone.press(Phone.FIRE); // 李四
		Phone.waitForScreen(12);
		Phone.open("viewcard", 13);
		assertTrue(Phone.rows().contains("用户：李四"));
		assertEquals("返回", Phone.screen().rightLabel);
		assertEquals(null, Phone.screen().leftLabel);

		Phone.focus("mobile");
		Phone.press(Phone.DOWN);
		assertEquals("13800000002", Phone.focused().userData);
		Phone.unfold((Carousel) Phone.focused());
		Phone.press(Phone.FIRE); // phoning
		assertEquals("[tel:13800000002]", Phone.platformRequests.toString());
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE); // changeMainPhone
		assertEquals("成功设置13800000002为主号码", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(Phone.rows().contains("13800000002  (主)"));

		// "保存至联系人" is built only for a card not in the user's contacts; the card of a contact is
		// always in them (PersonalHomeScreen.openCardView), so the user's card as the server shows it
		// is opened here as no screen does.
		final String[] token = Phone.appToken();
		assertFalse(new JsonObject(Phone.call(token, "/user/show/" + other + ".json", "")).getBoolean("in_my_contact"));
		final UserCard card = new UserCard();
		final boolean[] loaded = new boolean[1];
		card.loadUser(new ResponseListener() {
			public void onResult(int requestType, int statusCode, String message) {
				loaded[0] = statusCode == 200;
			}
		}, other);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return loaded[0];
			}
		});
		ScreenManager.getInstance().navigateTo(13, new Object[] { new Integer(12), card, null });
		Phone.waitForScreen(13);
		Phone.focus("save");
		Phone.press(Phone.FIRE);
		assertEquals("保存成功", Phone.messageBox());
		assertTrue(new JsonObject(Phone.call(token, "/user/show/" + other + ".json", "")).getBoolean("in_my_contact"));
	}
}
