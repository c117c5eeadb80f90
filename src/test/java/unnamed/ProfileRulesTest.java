package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The rules the profile card rests on, without the app: the card JSON read by UserCard and the
 * update body its save writes back, and the birthday check the card and the birthday editor use.
 */
public class ProfileRulesTest {
	@Test
	public void cardJsonComesBackInTheUpdateBody() throws Exception {
		UserCard profile = new UserCard();
		Phone.answer(profile, 2301, "{\"user_id\":7,\"name\":\"张三\",\"gender\":2,\"animal_sign\":\"\",\"zodiac\":\"\","
				+ "\"residence\":\"北京\",\"note\":\"爬山\",\"organization\":\"北大\",\"avatar\":\"http://h/img/1.png\","
				+ "\"user_link\":0,\"in_my_contact\":false,\"urls\":[],\"birthday\":\"1988-02-29\",\"lunar_bday\":\"\","
				+ "\"is_hide_year\":true,\"is_lunar\":false,\"user_status\":0,\"emails\":[{\"type\":\"其他\","
				+ "\"value\":\"zs@example.com\"}],\"tels\":[{\"type\":\"cell\",\"value\":\"13800000001\",\"pref\":true},"
				+ "{\"type\":\"work\",\"value\":\"01062345678\",\"pref\":false}],\"completed\":60}");

		assertEquals(7, profile.userId);
		assertEquals("13800000001", profile.primaryTel);
		assertEquals(60, profile.completed);
		// the sign and the constellation follow the birthday, not the server's empty texts
		assertEquals("龙", profile.animalSign);
		assertEquals("双鱼座", profile.zodiac);

		Method toJson = UserCard.class.getDeclaredMethod("toJson");
		toJson.setAccessible(true);
		JsonObject body = new JsonObject((String) toJson.invoke(profile));
		assertEquals("张三", body.getString("name"));
		assertEquals(2, body.getInt("gender"));
		assertEquals("1988-02-29", body.getString("birthday"));
		assertTrue(body.getBoolean("is_hide_year"));
		assertFalse(body.getBoolean("is_lunar"));
		assertEquals("北京", body.getString("residence"));
		assertEquals("北大", body.getString("organization"));
		assertEquals("爬山", body.getString("note"));
		assertEquals("[{\"type\":\"其他\",\"value\":\"zs@example.com\"}]", body.getString("emails"));
		// the preferred number (the registered mobile) is left out of the update
		assertEquals("[{\"type\":\"work\",\"value\":\"01062345678\"}]", body.getString("tels"));
	}

	@Test
	public void birthdayCheck() {
		assertTrue(CommonUtils.validateDate("1990-05-17", false));
		assertTrue(CommonUtils.validateDate("2000-2-9", false));
		assertFalse(CommonUtils.validateDate("2099-01-01", false)); // after today
		assertFalse(CommonUtils.validateDate("0999-01-01", false));
		assertFalse(CommonUtils.validateDate("1990-13-01", false));
		assertFalse(CommonUtils.validateDate("1990-05-32", false));
		assertFalse(CommonUtils.validateDate("1990/05/17", false));
		assertFalse(CommonUtils.validateDate("1990-05-17-1", false));
		assertFalse(CommonUtils.validateDate("199O-05-17", false));
		assertFalse(CommonUtils.validateDate(null, false));
	}
}
