/*
 * A form for editing name, sex and birthday, filled from AppConfig. The birthday is normalised to
 * yyyy-MM-dd on entry. The sex toggles and the birthday field update sex and birthday through
 * onInput. Key bit 65536 checks the birthday and sends a UserProfile through UserInfoSaver. Bit
 * 32768 goes back to the screen recorded in viewOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//用户资料编辑屏幕
public final class ProfileEditScreen extends PagedCanvas implements
		ActionHandler {

	private String sex;
	private String birthday;
	private CollapsibleGroup sexGroup;

	public final void onEnter() {
		Widget sourceItem = null;
		InputField textField = null;
		CollapsibleGroup collapsibleGroup = null;
		ToggleButton toggleButton = null;
		BirthdayInputField dateField = null;
		sex = AppConfig.gender;
		birthday = AppConfig.birthday;
		// A pending tag of 64 or 1 becomes the back target; any other value keeps the previous
		// viewOffset.
		if (ScreenManager.getInstance().getPendingData() != null) {
			Integer target = (Integer) ((Object[]) ScreenManager
					.getInstance().getPendingData())[0];
			if (target.intValue() == 64) {
				viewOffset = 64;
			} else if (target.intValue() == 1) {
				viewOffset = 1;
			}
		}
		itemList.resetLayout();
		itemList.setViewport(0, PagedCanvas.titleBarHeight,
				PagedCanvas.screenWidth, PagedCanvas.screenHeight
						- PagedCanvas.titleBarHeight);
		scrollOffset = PagedCanvas.titleBarHeight + 2;
		textField = new InputField(marginX, scrollOffset, "name");
		sourceItem = textField;
		textField.setLabelText("姓名");
		sourceItem.width = PagedCanvas.screenWidth - marginX;
		Widget textField2 = sourceItem;
		String name = AppConfig.birthdayText;
		textField = (InputField) sourceItem;
		sourceItem.label = name;
		itemList.addItem(textField2);
		scrollOffset += textField2.getTotalHeight();
		String text;
		// A sex code of "2" is shown as female; any other value is shown as male.
		if (sex.compareTo("2") != 0) {
			text = "男";
		} else {
			text = "女";
		}
		collapsibleGroup = new CollapsibleGroup(marginX, scrollOffset, "性别",
				text);
		toggleButton = new ToggleButton(0, 0, collapsibleGroup, "sex_boy");
		toggleButton.setSelected(sex.compareTo("2") != 0);
		toggleButton.setChecked(sex.compareTo("2") != 0);
		toggleButton.setText("男");
		toggleButton.setListener(this);
		collapsibleGroup.addChild(toggleButton);
		toggleButton = new ToggleButton(0, 0, collapsibleGroup, "sex_girl");
		toggleButton.setChecked(sex.indexOf("2") == 0);
		toggleButton.setSelected(sex.indexOf("2") == 0);
		toggleButton.setText("女");
		toggleButton.setListener(this);
		collapsibleGroup.addChild(toggleButton);
		sexGroup = collapsibleGroup;
		itemList.addItem(collapsibleGroup);
		scrollOffset += collapsibleGroup.getTotalHeight();
		// 将生日规范为 yyyy-MM-dd，格式不符时置空
		String data = birthday;
		String str = "";
		int pos;
		// 45 is the '-' character; the year must be exactly the first four characters. For
		// example, "1990-3-5" becomes "1990-03-05", "1990-12-25" stays as it is, and "90-1-1"
		// becomes empty.
		if ((pos = data.indexOf(45)) != 4) {
			data = "";
		} else {
			str = new StringBuffer(String.valueOf(str)).append(
					data.substring(0, 5)).toString();
			int prev = pos + 1;
			int end;
			// The month must have one or two digits and a '-' after them (none gives end -1). One
			// digit gets a leading zero.
			if (((end = data.indexOf(45, prev)) - prev) <= 0
					|| end - prev > 2) {
				data = "";
			} else {
				if (end - prev == 1) {
					str = new StringBuffer(String.valueOf(str)).append("0")
							.append(data.substring(prev, end)).append("-")
							.toString();
				} else {
					str = new StringBuffer(String.valueOf(str)).append(
							data.substring(prev, end)).append("-").toString();
				}
				end++;
				// A day longer than two characters empties the date. An empty day leaves
				// "1990-03-", 8 characters long, which then fails the length check when saving.
				if (data.length() - end > 2) {
					data = "";
				} else {
					if (data.length() - end == 1) {
						str = new StringBuffer(String.valueOf(str)).append("0")
								.append(data.substring(end)).toString();
					} else {
						str = new StringBuffer(String.valueOf(str)).append(
								data.substring(end)).toString();
					}
					data = str;
				}
			}
		}
		birthday = data;
		dateField = new BirthdayInputField(marginX, scrollOffset, "birthdayField");
		dateField.setText("生日");
		dateField.setBirthday(birthday);
		dateField.setVisible(true);
		dateField.setListener(this);
		itemList.addItem(dateField);
		leftLabel = "取消";
		rightLabel = "保存";
		itemList.hideFirst(false);
		itemList.arrange();
		// Clearing the pending data stops a later entry from reusing the same tag.
		ScreenManager.getInstance().setPendingData(null);
	}

	public final void releaseResources() {
		super.releaseResources();

		itemList.clear();
	}

	//绘制背景
	protected final void paintContent(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected final boolean isReady() {
		if ((MainCanvas.currentKeys & 65536) != 0) {

			// Only the length is checked here; the substrings below take fixed positions, so they
			// rely on the yyyy-MM-dd layout.
			if (birthday.length() != 10) {
				MessageBox.show(0, "日期格式不对", null, null, "确定", null);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return false;
			}
			UserProfile userProfile;
			(userProfile = new UserProfile()).sex = sex;
			userProfile.birthYear = birthday.substring(0, 4);
			userProfile.birthMonth = birthday.substring(5, 7);
			userProfile.birthDay = birthday.substring(8, 10);
			UserInfoSaver saver = new UserInfoSaver(userProfile, viewOffset);
			MessageBox.show(2, null, null, null, null, "");
			MessageBox.setMarquee("更新修改到服务器");
			MainCanvas.resumeInput();
			saver.execute();
			MainCanvas.currentKeys = 0;
			return false;
		} else if ((MainCanvas.currentKeys & 32768) != 0) {
			// A back target of 64 goes to screen 2 instead of to screen 64 itself.
			if (viewOffset == 64) {
				ScreenManager.getInstance().navigateTo(2, null, false);
			} else {
				ScreenManager.getInstance().navigateTo(viewOffset);
			}
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	public final void handle(int responseCode, Packet response) {

	}

	public final void onInput(String sender, int value, Object data) {
		if (sender.equals("birthdayField")) {
			if (data != null) {
				// The field's string replaces birthday without normalising it; it is checked only
				// by length when saving.
				birthday = (String) data;
				return;
			}
		} else if (sender.equals("sex_boy")) {
			// Only a value of 2 whose data[1] is 0 changes the group subtitle and sets the stored
			// sex code to "1" or "2".
			if (value == 2) {
				Integer type = (Integer) ((Object[]) data)[1];
				if (type.intValue() == 0) {
					sexGroup.subtitle = "男";
					sex = "1";
				}
			}
		} else if (sender.equals("sex_girl")) {
			if (value == 2) {
				Integer type = (Integer) ((Object[]) data)[1];
				if (type.intValue() == 0) {
					sexGroup.subtitle = "女";
					sex = "2";
				}
			}
		}
	}

	public final void onAction(String itemId) {

	}

	public final void onTouch(String groupId, int itemIndex) {

	}
}
