package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 7 jobs 1-3 on the own card of a trial user (the stand-in gives a complete account
 * user_status 4, which locks name, sex, birthday and mobile on the card): the card as the server
 * shows it, each field edited and saved, a phone added; plus the checks the editors run.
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
		token = new String[] { AppConfig.signKey, AppConfig.pendingFeedback };
		uid = AppConfig.userAvatar;
		Phone.call(token, "/user/update.json", "{\"name\":\"张三\",\"gender\":1,\"birthday\":\"1990-05-17\","
				+ "\"residence\":\"北京\",\"organization\":\"北京大学\",\"note\":\"爬山\","
				+ "\"emails\":[{\"type\":\"其他\",\"value\":\"zs@example.com\"}],"
				+ "\"tels\":[{\"type\":\"cell\",\"value\":\"13912345678\"}]}");
	}

	@Test
	public void job1OwnCardFromMainMenu() throws Exception {
		menuButton("mycontact");
		Phone.waitForScreen(13);
		List<String> rows = rows();
		assertTrue(rows.toString(), rows.contains("完善度：70%"));
		for (String row : new String[] { "用户：张三", "手机：13912345678", "邮箱：zs@example.com", "性别：男",
				"生日：1990-05-17", "生肖：马", "星座：金牛座", "所在地：北京", "公司/学校：北京大学", "简介：爬山" }) {
			assertTrue(row + " in " + rows, rows.contains(row));
		}
		assertEquals("编辑", Phone.screen().leftLabel);
		assertEquals("返回", Phone.screen().rightLabel);
	}

	@Test
	public void job2EditEachField() throws Exception {
		open("name", 14);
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

		open("mobile", 17);
		Phone.enter("13912345670");
		save("手机：13912345670");

		open("email", 18);
		Phone.enter("ls@example.cn");
		Phone.press(Phone.RIGHT_SOFT); // 返回: the old address stays
		Phone.waitForScreen(13);
		assertTrue(rows().contains("邮箱：zs@example.com"));
		open("email", 18);
		Phone.enter("ls@example.cn");
		save("邮箱：ls@example.cn");

		open("sex", 15);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE); // 女
		save("性别：女");

		open("birthday", 16);
		Phone.enter("1988-02-29");
		save("生日：1988-02-29");
		assertTrue(rows().contains("生肖：龙"));

		open("location", 19);
		Phone.enter("上海");
		save("所在地：上海");

		open("company", 25);
		Phone.enter("复旦大学");
		save("公司/学校：复旦大学");

		open("note", 26);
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
	public void job3AddPhone() throws Exception {
		open("addfield", 27);
		open("mobile", 28);
		Phone.enter("137abc");
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("手机号码不能包含非数字字符", Phone.messageBox());
		Phone.press(Phone.LEFT_SOFT);
		Phone.enter("13700000000");
		save("手机：13700000000");
		String tels = card().getString("tels");
		assertTrue(tels, tels.contains("\"13912345670\"") && tels.contains("\"13700000000\""));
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

	/** Focuses the row of that name, lets the list scroll to it, fires it and waits for that screen. */
	static void open(String row, int screen) throws Exception {
		Phone.focus(row);
		Thread.sleep(500);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(screen);
	}

	/** On the main menu: opens the header panel, moves to the button of that name and fires it. */
	static void menuButton(String name) throws Exception {
		Phone.press(Phone.FIRE);
		Carousel panel = (Carousel) Phone.focused();
		for (int i = 0; i < 20 && !name.equals(((Widget) panel.items.elementAt(panel.selectedIndex)).name); i++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
	}

	/** Left soft key on an editor; waits for the card shown again after the save and the reload. */
	private static void save(final String row) throws Exception {
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(new Phone.Check() {
			public boolean ok() {
				try {
					return Phone.screenId() == 13 && !MessageBox.visible && rows().contains(row);
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/** The own card as the stand-in shows it. */
	private static JsonObject card() throws Exception {
		return new JsonObject(Phone.call(token, "/user/show/" + uid + ".json", ""));
	}

	/** The text each row of the top screen shows. */
	static List<String> rows() throws Exception {
		List<String> rows = new ArrayList<String>();
		Vector items = Phone.screen().itemList.getItems();
		for (int i = 0; i < items.size(); i++) {
			rows.add(shown(items.elementAt(i)));
		}
		return rows;
	}

	/** A widget's texts (label, caption, the text of a label it holds), joined. */
	static String shown(Object widget) throws Exception {
		StringBuffer text = new StringBuffer();
		for (Class<?> c = widget.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				String name = field.getName();
				if (name.equals("label3") || name.equals("caption") || name.equals("text") || name.equals("content")) {
					field.setAccessible(true);
					Object value = field.get(widget);
					text.append(value instanceof String || value == null ? value == null ? "" : value : shown(value));
				}
			}
		}
		return text.toString();
	}
}
