/*
 * Lets the user pick male or female for a UserCard received as pending data, then saves the choice
 * and reloads the card. Two toggle buttons sit inside a collapsible group. onInput writes the
 * choice into profile.gender (1 male, 2 female) at once and updates the group subtitle. Back
 * restores the gender captured on entry. Save calls saveProfile; its 2302 reply starts loadUser,
 * whose 2301 reply returns to screen 13.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 详细信息页面 => 修改性别
 * 
 */
public final class GenderEditForm extends PagedCanvas implements
		ResponseListener {
	private UserCard profile;
	private CollapsibleGroup genderField;
	/**
	 * Gender as it was on entry, so back can restore it.
	 */
	private int gender;

	// 进入页面 packet数据为UserCard对象
	public final void onEnter() {
		this.backgroundColor = 0xB1D4F4;
		this.viewOffset = 13;
		// 加载用户配置信息
		Object[] objs = (Object[]) ScreenManager.getInstance().getPendingData();
		if (objs != null) {
			profile = (UserCard) objs[0];
			// If no pending data arrives, profile keeps its previous value; the layout below
			// dereferences it.
			gender = profile.gender;
		}
		this.title = "修改性别";
		this.itemList.clear();
		this.itemList.resetLayout();
		this.itemList.setViewport(0, titleBarHeight, screenWidth,
				screenHeight - (titleBarHeight << 1));
		this.scrollOffset = titleBarHeight;
		this.backgroundColor = 0x8EB8E2;
		// marginX is not set in this method, so it keeps whatever value it already has.
		TextLabel label = new TextLabel(marginX, scrollOffset);
		label.setFont(MainCanvas.fontSmall, 0x30C13);
		label.extraHeight = 3;
		label.setText("请选择您的性别：");
		this.itemList.addItem(label);
		this.scrollOffset += label.getTotalHeight();
		// The subtitle reads "女" only for gender 2; gender 0 and 1 both show "男".
		genderField = new CollapsibleGroup(marginX, scrollOffset, "性别", profile.gender == 2 ? "女" : "男");
		// The ids "sex_boy" and "sex_girl" are the strings onInput matches.
		ToggleButton maleButton = new ToggleButton(0, 0, genderField, "sex_boy");
		maleButton.setSelected(profile.gender == 1);
		maleButton.setChecked(profile.gender == 1);
		maleButton.setText("男");
		maleButton.setListener(this);
		// With gender 0 the male button is selected but not checked, so neither option shows as
		// checked.
		if (profile.gender == 0) {
			maleButton.setSelected(true);
		}
		genderField.addChild(maleButton);
		ToggleButton femaleButton = new ToggleButton(0, 0, genderField, "sex_girl");
		femaleButton.setChecked(profile.gender == 2);
		femaleButton.setSelected(profile.gender == 2);
		femaleButton.setText("女");
		femaleButton.setListener(this);
		genderField.addChild(femaleButton);
		genderField.width = screenWidth;
		this.itemList.addItem(genderField);
		this.scrollOffset += genderField.getTotalHeight();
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
		// 取消
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			// profile is handed back to screen 13, so selections made through onInput are undone
			// here.
			profile.gender = gender;
			Object[] packet = new Object[] { new Integer(1),
					profile };
			ScreenManager.getInstance().navigateTo(viewOffset, packet);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
			// 确定
		} else if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// There is no check before saving. Any value set by onInput is sent.
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("信息保存中...");
			// The reply comes back through onResult with request id 2302.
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
		case 2301: // 获取名片信息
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
		case 2302: // 保存用户信息
			if (status == 200) {
				// 弹出等待框并重新获取用户信息
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("获取名片信息...");
				// The userId is turned into a string by concatenation; the reply arrives as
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
	// 性别选项回调
	public final void onInput(String id, int index, Object data) {
		// Any other id leaves both the subtitle and profile.gender unchanged.
		if (id.equals("sex_boy")) {
			genderField.subtitle = "男";
			profile.gender = 1;
		} else if (id.equals("sex_girl")) {
			genderField.subtitle = "女";
			profile.gender = 2;
		}
	}

	public final void onTouch(String id, int type) {
	}

	public final void onAction(String id) {
	}
}
