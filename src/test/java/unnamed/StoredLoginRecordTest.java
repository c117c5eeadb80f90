/*
 * Each test sets the AppConfig statics, saves them with RecordStoreManager, overwrites them with
 * different values and then loads and asserts every field. The overwrite between save and load is
 * what gives the assertions weight: a field the load skipped would keep its overwritten value and
 * fail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stored login the start routing reads (MainCanvas: awaitingVerifyCode → 7, token secret → 2, else
 * 5): RecordStoreManager writes the main and sa records and reads them back field for field, a
 * null text coming back as "", over MicroEmulator's in-memory RMS (no app start).
 */
public class StoredLoginRecordTest {
	/**
	 * Runs once, before either test, so both tests save to and load from the same in-memory
	 * stores.
	 */
	@BeforeClass
	public static void memoryRms() {
		Phone.memoryStores();
	}

	@Test
	public void mainRecordRoundTripWithNullTexts() {
		// The four null texts here (loginMobile, gender, sessionId, versionCheckHours) are the
		// ones expected back as "".
		AppConfig.freeSmsCount = 7;
		AppConfig.loginMobile = null;
		AppConfig.userId = "12";
		AppConfig.deviceId = "device-1";
		AppConfig.birthdayText = "王五";
		AppConfig.sexCode = "4";
		AppConfig.gender = null;
		AppConfig.avatarUrl = "http://127.0.0.1/img/1.png";
		AppConfig.oauthTokenSecret = "secret-1";
		AppConfig.oauthToken = "token-1";
		AppConfig.qname = "q12";
		AppConfig.birthday = "1990-01-02";
		AppConfig.sessionId = null;
		// The value is above the int range, so it only comes back equal if all 64 bits are written
		// and read.
		AppConfig.lastSyncTime = 1234567890123L;
		AppConfig.versionCheckHours = null;
		AppConfig.syncToWeibo = true;
		RecordStoreManager.saveMainData();
		// The null fields are not overwritten, so the "" they hold after loading can only come
		// from loadMainData.
		AppConfig.userId = AppConfig.deviceId = AppConfig.birthdayText = AppConfig.sexCode = AppConfig.avatarUrl = "x";
		AppConfig.oauthTokenSecret = AppConfig.oauthToken = AppConfig.qname = AppConfig.birthday = "x";
		AppConfig.freeSmsCount = 0;
		AppConfig.lastSyncTime = 0;
		AppConfig.syncToWeibo = false;

		RecordStoreManager.loadMainData();
		assertEquals(7, AppConfig.freeSmsCount);
		assertEquals("", AppConfig.loginMobile);
		assertEquals("12", AppConfig.userId);
		assertEquals("device-1", AppConfig.deviceId);
		assertEquals("王五", AppConfig.birthdayText);
		assertEquals("4", AppConfig.sexCode);
		assertEquals("", AppConfig.gender);
		assertEquals("http://127.0.0.1/img/1.png", AppConfig.avatarUrl);
		assertEquals("secret-1", AppConfig.oauthTokenSecret);
		assertEquals("token-1", AppConfig.oauthToken);
		assertEquals("q12", AppConfig.qname);
		assertEquals("1990-01-02", AppConfig.birthday);
		assertEquals("", AppConfig.sessionId);
		assertEquals(1234567890123L, AppConfig.lastSyncTime);
		assertEquals("", AppConfig.versionCheckHours);
		assertTrue(AppConfig.syncToWeibo);
	}

	@Test
	public void saRecordRoundTripWithNullTexts() {
		AppConfig.pendingMobile = "13900000004";
		AppConfig.pendingPassword = null;
		AppConfig.mobileNumber = "";
		// A non-ASCII value with parentheses checks that the country text survives the record
		// unchanged.
		AppConfig.defaultCountry = "中国香港(852)";
		AppConfig.awaitingVerifyCode = true;
		AppConfig.lastMessage = null;
		RecordStoreManager.saveSaData();
		// pendingPassword and lastMessage are left null, so their "" after loading comes from
		// loadSaData.
		AppConfig.pendingMobile = AppConfig.defaultCountry = "x";
		AppConfig.awaitingVerifyCode = false;

		RecordStoreManager.loadSaData();
		assertEquals("13900000004", AppConfig.pendingMobile);
		assertEquals("", AppConfig.pendingPassword);
		assertEquals("", AppConfig.mobileNumber);
		assertEquals("中国香港(852)", AppConfig.defaultCountry);
		assertTrue(AppConfig.awaitingVerifyCode);
		assertEquals("", AppConfig.lastMessage);
	}
}
