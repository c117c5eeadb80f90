package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The own card of a trial user (the stand-in gives a complete account
 * user_status 4, which locks name, sex, birthday and mobile on the card): the card as the server
 * shows it, each field edited and saved, a phone added; saving again after a refused save; the
 * sex and birthday form and the Weibo unbind; plus the checks the editors run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileCardJobsTest {
	private static String[] token;
	private static String uid;

	@BeforeClass
	public static void trialUserWithAFilledCard() throws Exception {
		Phone.start(null);
		Phone.waitForScreen(29);
		Phone.press(Phone.FIRE); // 立即体验
		Phone.waitForScreen(1);
		token = Phone.appToken();
		uid = AppConfig.userId;
		Phone.call(token, "/user/update.json", "{\"name\":\"张三\",\"gender\":1,\"birthday\":\"1990-05-17\","
				+ "\"residence\":\"北京\",\"organization\":\"北京大学\",\"note\":\"爬山\","
				+ "\"emails\":[{\"type\":\"其他\",\"value\":\"zs@example.com\"}],"
				+ "\"tels\":[{\"type\":\"cell\",\"value\":\"13912345678\"}]}");
	}

	@Test
	public void displaysOwnCardFromMainMenu() throws Exception {
		Phone.panelButton("mycontact");
		Phone.waitForScreen(13);
		List<String> rows = Phone.rows();
		assertTrue(rows.toString(), rows.contains("完善度：70%"));
		for (String row : new String[] { "用户：张三", "手机：13912345678", "邮箱：zs@example.com", "性别：男",
				"生日：1990-05-17", "生肖：马", "星座：金牛座", "所在地：北京", "公司/学校：北京大学", "简介：爬山" }) {
			assertTrue(row + " in " + rows, rows.contains(row));
		}
		assertEquals("编辑", Phone.screen().leftLabel);
		assertEquals("返回", Phone.screen().rightLabel);
	}

	@Test
	public void editsEachField() throws Exception {
		Phone.open("name", 14);
		Phone.enter("");
		assertEquals("姓名长度不正确", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT); // 保存: refused, nothing sent
		assertEquals("姓名长度不正确", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(14, Phone.screenId());
		assertEquals("张三", card().getString("name"));
		Phone.enter("李四");
		save("用户：李四");

		Phone.open("mobile", 17);
		Phone.enter("13912345670");
		save("手机：13912345670");

		Phone.open("email", 18);
		Phone.enter("ls@example.cn");
		Phone.press(Phone.RIGHT_SOFT); // 返回: the old address stays
		Phone.waitForScreen(13);
		assertTrue(Phone.rows().contains("邮箱：zs@example.com"));
		Phone.open("email", 18);
		Phone.enter("ls@example.cn");
		save("邮箱：ls@example.cn");

		Phone.open("sex", 15);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE); // 女
		save("性别：女");

		Phone.open("birthday", 16);
		Phone.enter("1988-02-29");
		save("生日：1988-02-29");
		assertTrue(Phone.rows().contains("生肖：龙"));

		Phone.open("location", 19);
		Phone.enter("上海");
		save("所在地：上海");

		Phone.open("company", 25);
		Phone.enter("复旦大学");
		save("公司/学校：复旦大学");

		Phone.open("note", 26);
		Phone.enter("喜欢爬山");
		save("简介：喜欢爬山");

		JsonObject card = card();
		assertEquals("李四", card.getString("name"));
		assertEquals(2, card.getInt("gender"));
		assertEquals("1988-02-29", card.getString("birthday"));
		assertTrue(card.getString("tels").contains("\"13912345670\""));
		assertEquals("[{\"type\":\"其他\",\"value\":\"ls@example.cn\"}]", card.getString("emails"));
		assertEquals("上海", card.getString("residence"));
		assertEquals("复旦大学", card.getString("organization"));
		assertEquals("喜欢爬山", card.getString("note"));
		assertEquals("李四", AppConfig.birthdayText);
	}

	@Test
	public void extraPhoneAdded() throws Exception {
		Phone.open("addfield", 27);
		Phone.open("mobile", 28);
		Phone.enter("137abc");
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("手机号码不能包含非数字字符", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		Phone.enter("13700000000");
		save("手机：13700000000");
		String tels = card().getString("tels");
		assertTrue(tels, tels.contains("\"13912345670\"") && tels.contains("\"13700000000\""));
	}

	/**
	 * Save again after a save the server refused: a new number (17, opened with no index as no
	 * screen does today) and a new address (18, from the empty row) are each saved once.
	 */
	@Test
	public void savesAgainAfterAFailedSave() throws Exception {
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return Widget.pendingScroll == 0; // the card has stopped scrolling
			}
		});
		ScreenManager.getInstance().navigateTo(17, new Object[] { Phone.field(Phone.screen(), "profile"), null });
		Phone.waitForScreen(17);
		Phone.enter("13600000000");
		saveRefusedThenAgain("手机：13600000000");
		Phone.call(token, "/user/update.json", "{\"emails\":[]}");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(1);
		Phone.panelButton("mycontact");
		Phone.waitForScreen(13);
		Phone.open("email", 18);
		Phone.enter("ww@example.com");
		saveRefusedThenAgain("邮箱：ww@example.com");
		JsonObject card = card();
		assertEquals(card.toString(), 1, card.getString("tels").split("13600000000", -1).length - 1);
		assertEquals(card.toString(), 1, card.getString("emails").split("ww@example.com", -1).length - 1);
	}

	/**
	 * The sex and birthday form (66) opens on a stored birthday without its day, the date left
	 * empty; unbinding Weibo tells its caller.
	 */
	@Test
	public void sexAndBirthdayFormWithoutDayAndUnbind() throws Exception {
		AppConfig.birthday = "1990-05"; // as LoginTask leaves a server birthday of 1990-05
		ScreenManager.getInstance().navigateTo(66, new Object[] { new Integer(1) });
		Phone.waitForScreen(66);
		assertEquals("", Phone.field(Phone.screen(), "birthday"));
		Phone.press(Phone.LEFT_SOFT); // 取消
		Phone.waitForScreen(1);

		Phone.call(token, "/bind/create.json", "{\"username\":\"zs\",\"password\":\"x\",\"site\":\"weibo.com\"}");
		final int[] result = new int[2];
		new WeiboBindTask().unbind(new ResponseListener() {
			public void onResult(int request, int status, String message) {
				result[0] = request;
				result[1] = status;
			}
		});
		assertEquals("取消绑定成功。", Phone.messageBox());
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				return result[0] != 0;
			}
		});
		assertEquals(8007, result[0]);
		assertEquals(200, result[1]);
		assertEquals("[]", card().getString("urls"));
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void checksTheEditorsRun() throws Exception {
		String[][] names = { { "王小明", "" }, { "张", "姓名长度不正确" }, { "张三四五六", "姓名长度过长" },
				{ "Tom", "姓名不正确" }, { "张3", "姓名不能包含数字" }, { "张a", "姓名不能包含英文字符或特殊字符" },
				{ null, "姓名不能为空" } };
		for (int i = 0; i < names.length; i++) {
			MessageBox.visible = false;
			assertEquals(names[i][0], names[i][1].length() == 0, CommonUtils.validateChineseName(names[i][0]));
			assertEquals(names[i][0], names[i][1], MessageBox.visible ? Phone.boxText() : "");
		}
		String[][] inputs = { { "13800000000", "" }, { "138-0000", "手机号码不能包含非数字字符" }, { null, "手机号不能为空" },
				{ "a@b.com", "" }, { "a@b.cn", "" }, { "ab.com", "邮箱格式不正确" }, { "a@.com", "邮箱格式不正确" },
				{ "a@b.org", "邮箱格式不正确" }, { "2000-01-01", "" }, { "2099-01-01", "请输入有效的日期" } };
		for (int i = 0; i < inputs.length; i++) {
			MessageBox.visible = false;
			boolean ok = i < 3 ? CommonUtils.validatePhoneNumber(inputs[i][0])
					: i < 8 ? CommonUtils.validateEmail(inputs[i][0]) : CommonUtils.validateDate(inputs[i][0], true);
			assertEquals(inputs[i][0], inputs[i][1].length() == 0, ok);
			assertEquals(inputs[i][0], inputs[i][1], MessageBox.visible ? Phone.boxText() : "");
		}
		MessageBox.visible = false;
	}

	/** Left soft key on an editor; waits for the card shown again after the save and the reload. */
	private static void save(final String row) throws Exception {
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				try {
					return Phone.screenId() == 13 && !MessageBox.visible && Phone.rows().contains(row);
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/** Left soft key on an editor while the server refuses the app's token ("保存失败"), then again. */
	private static void saveRefusedThenAgain(String row) throws Exception {
		String key = AppConfig.oauthToken;
		AppConfig.oauthToken = "expired";
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("保存失败", Phone.messageBox());
		AppConfig.oauthToken = key;
		Phone.press(Phone.LEFT_SOFT);
		save(row);
	}

	/** The own card as the stand-in shows it. */
	private static JsonObject card() throws Exception {
		return new JsonObject(Phone.call(token, "/user/show/" + uid + ".json", ""));
	}
}
