/*
 * Lets the user edit the birthday of a UserCard received as pending data, then saves it and
 * reloads the card before going back. onEnter builds two hint labels and one input field. onInput
 * tracks the raw text in currentBirthday and copies only validated text into profile.birthday.
 * isReady handles the soft keys. Back restores the old birthday and returns to screen 13. Save
 * validates, then calls saveProfile, whose 2302 reply starts loadUser, whose 2301 reply returns to
 * screen 13 with the updated profile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 修改生日页面
 */
public final class BirthdayForm
		extends PagedCanvas
		implements ResponseListener  {
	
	private UserCard profile;
	private InputField birthdayField;
	/**
	 * Copied on entry so that back can undo any valid value onInput has already written into the
	 * shared profile.
	 */
	private String originalBirthday;  // 存取初始生日
	/**
	 * May hold text that fails validation; profile.birthday changes only when the text passes, so
	 * save re-checks this value.
	 */
	private String currentBirthday; // 存取当前已填写的生日
	
	// 进入页面 packet数据为UserCard对象
	public final void onEnter() {
		this.backgroundColor = 0xB1D4F4;
		// Screen the back key returns to.
		this.viewOffset = 13;
		Object[] packet = (Object[])ScreenManager.getInstance().getPendingData();
		if (packet != null){
			// Only set when pending data exists; the code below reads profile.birthday, so profile
			// must already be set by this or an earlier entry.
			profile = (UserCard)packet[0];
			originalBirthday = profile.birthday == null ? null : new String(profile.birthday);  // 新建字符串
			currentBirthday = profile.birthday;
		}
		this.title = "修改生日";
		this.itemList.clear();
		this.itemList.resetLayout();
		// The height subtracts titleBarHeight twice: one bar at the top and a strip of equal
		// height at the bottom.
		this.itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		// Running y position for the next item; each addItem is followed by adding that item's
		// total height.
		scrollOffset = titleBarHeight;
		this.marginX = 10;
		this.backgroundColor = 0x8EB8E2;
		TextLabel tipsLabel = new TextLabel(marginX, scrollOffset);
		tipsLabel.setFont(MainCanvas.fontSmall, 0x30C13);
		tipsLabel.extraHeight = 3;
		tipsLabel.setText("请输入您的出生日期");
		this.itemList.addItem(tipsLabel);
		scrollOffset += tipsLabel.getTotalHeight();
		tipsLabel = new TextLabel(marginX, scrollOffset);
		tipsLabel.setFont(MainCanvas.fontSmall, 0x30C13);
		tipsLabel.extraHeight = 3;
		tipsLabel.setText("(格式yyyy-mm-dd)");
		this.itemList.addItem(tipsLabel);
		scrollOffset += tipsLabel.getTotalHeight();
		// The id "text" is what onInput matches to accept this field's callbacks.
		birthdayField = new InputField(marginX, scrollOffset, "text");
		birthdayField.width = screenWidth;
		birthdayField.setFont(MainCanvas.fontDefault);
		birthdayField.initLayout();
		// Shows the current birthday, or "无" when none is set.
		birthdayField.label = profile.birthday == null ? "无" : profile.birthday;
		birthdayField.enabled = true;
		birthdayField.extraHeight = 10;
		birthdayField.setListener(this);
		this.itemList.addItem(birthdayField);
		scrollOffset += birthdayField.getTotalHeight();
		this.itemList.hideFirst(false);
		this.itemList.arrange();
		this.leftLabel = "保存";
		this.rightLabel = "返回";
	}

	protected final void resetTheme() {		
		MainCanvas.resumeInput();
	}

	// 内容填充
	protected final void paintContent(Graphics g) {		
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	// 软键处理：返回或保存
	protected final boolean isReady() {
		// 返回
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			// Undoes changes made through onInput, because the same profile object is handed back
			// to screen 13.
			profile.birthday = originalBirthday;
			Object[] packet = new Object[2];
			packet[0] = new Integer(1);
			packet[1] = profile;
			ScreenManager.getInstance().navigateTo(viewOffset, packet);
			ListMenu.visible = false;
			// Clearing the key bits keeps the next isReady call from acting on the same press
			// again.
			MainCanvas.currentKeys = 0;
			return false;
			// 确认
		} else if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// An invalid date returns without saving and without any message from this method.
			if (CommonUtils.validateDate(currentBirthday, true) == false) {
				return false;
			}
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("信息保存中...");
			// saveProfile reports back through onResult with request id 2302.
			profile.saveProfile(this);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	// 网络请求返回处理
	public final void onResult(int requestId, int status, String message) {
		switch (requestId) {
		case 2301:	// 获取名片信息
			if (status == 200) {
				Object[] packets = new Object[2];
				packets[0] = new Integer(1);
				packets[1] = profile;
				ScreenManager.getInstance().navigateTo(13, packets);
				MessageBox.reset();
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
			}
			break;
		case 2302:	// 保存用户信息
			if (status == 200) {
				// 弹出等待框并重新获取用户信息
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("获取名片信息...");
				// The int userId is turned into a string by concatenation; the reply arrives as
				// request id 2301.
				profile.loadUser(this, "" + profile.userId);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				MessageBox.show(0, "保存失败", null, null, "确定", "");
			}
			break;
		default:
			break;
		}
	}

	// ResponseListener接口方法
	// 输入框内容回调
	public final void onInput(String id, int index, Object data) {
		// Only index 1 from the "text" field is handled; all other callbacks are ignored.
		if (id.equals("text") && index == 1) {
			String newDate = null;
			if (data != null) {
				newDate = (String)data;
			}
			currentBirthday = newDate;
			// If the new text fails validation, currentBirthday still holds it, so a later save is
			// refused until valid text is entered.
			if (CommonUtils.validateDate(currentBirthday, true) == true) {
				profile.birthday = newDate;				
			}
		}
	}

	public final void onTouch(String id, int type) {
	}

	public final void onAction(String id) {
	}
}
