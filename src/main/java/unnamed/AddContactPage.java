package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Adds a phone number (type 0) or an email address (type 1) to the user's own card. The new entry
 * is appended to the card, the card is saved (2302), and after a successful save it is reloaded
 * (2301) and shown again on screen 13. Back returns to the type choice without saving.
 */
public final class AddContactPage extends PagedCanvas implements ResponseListener {
	private UserCard profile;
	/** 0 adds a phone number, 1 an email address. */
	private int type;
	private InputField valueField;
	/** The latest text entered, checked again when saving. */
	private String value;
	/** The VCardTelephone or Email appended by the last save; taken out again if the save fails. */
	private Object entry;

	/**
	 * Pending data is {Integer return screen, Integer type, UserCard card}. With no pending data
	 * the earlier card, type and text stay.
	 */
	public final void onEnter() {
		Object[] args;
		if ((args = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			this.viewOffset = ((Integer) args[0]).intValue();
			this.type = ((Integer) args[1]).intValue();
			this.profile = (UserCard) args[2];
			this.value = null;
		}
		ScreenManager.getInstance().setPendingData(null);
		if (this.type == 0) {
			this.title = "添加手机号";
		} else {
			this.title = "添加邮箱";
		}
		this.itemList.clear();
		this.itemList.resetLayout();
		this.itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		this.marginX = 10;
		this.scrollOffset = titleBarHeight;
		this.backgroundColor = 0x8EB8E2;
		TextLabel tip = new TextLabel(this.marginX, this.scrollOffset);
		tip.setFont(MainCanvas.fontSmall, 0x030C13);
		tip.extraHeight = 3;
		if (this.type == 0) {
			tip.setText("请输入您的手机号码：");
		} else {
			tip.setText("请输入您的邮箱地址：");
		}
		this.itemList.addItem(tip);
		this.scrollOffset += tip.getTotalHeight();
		this.valueField = new InputField(this.marginX, this.scrollOffset, "value");
		this.valueField.width = screenWidth;
		this.valueField.setFont(MainCanvas.fontDefault);
		this.valueField.initLayout();
		this.valueField.label = this.value;
		this.valueField.enabled = true;
		this.valueField.extraHeight = 10;
		this.valueField.setListener(this);
		this.itemList.addItem(this.valueField);
		this.scrollOffset += this.valueField.getTotalHeight();
		this.itemList.hideFirst(false);
		this.itemList.arrange();
		this.leftLabel = "保存";
		this.rightLabel = "返回";
	}

	public final void releaseResources() {
		super.releaseResources();
		this.itemList.clear();
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Right soft key (0x10000) goes back; left soft key (0x8000) checks the text (the check shows its
	 * own message) and saves the card with the new entry appended.
	 */
	protected final boolean isReady() {
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			ScreenManager.getInstance().navigateTo(this.viewOffset, null);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			if (this.type == 0) {
				if (!CommonUtils.validatePhoneNumber(this.value)) {
					return false;
				}
				VCardTelephone telephone = new VCardTelephone();
				telephone.setNumber(this.value);
				this.profile.tels.addElement(telephone);
				this.entry = telephone;
			} else {
				if (!CommonUtils.validateEmail(this.value)) {
					return false;
				}
				Email email = new Email();
				email.setAddress(this.value);
				this.profile.emails.addElement(email);
				this.entry = email;
			}
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("信息保存中...");
			this.profile.saveProfile(this);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	/**
	 * 2302: on success the lists are emptied and the card is reloaded, as the editors do; on failure
	 * the appended entry is taken out again. 2301: on success the card is shown on screen 13.
	 */
	public final void onResult(int requestId, int status, String message) {
		switch (requestId) {
		case 2302:
			if (status == 200) {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("获取名片信息...");
				this.profile.emails.removeAllElements();
				this.profile.tels.removeAllElements();
				this.profile.urls.removeAllElements();
				this.profile.loadUser(this, String.valueOf(this.profile.userId));
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				this.profile.tels.removeElement(this.entry);
				this.profile.emails.removeElement(this.entry);
				MessageBox.show(0, "保存失败", null, null, "确定", "");
			}
			break;
		case 2301:
			if (status == 200) {
				Object[] args = new Object[2];
				args[0] = new Integer(1);
				args[1] = this.profile;
				ScreenManager.getInstance().navigateTo(13, args);
				MessageBox.reset();
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
			}
			break;
		}
	}

	public final void onInput(String name, int event, Object data) {
		if (name.equals("value")) {
			this.value = (String) data;
		}
	}

	public final void onTouch(String name, int index) {
	}

	public final void onAction(String action) {
	}
}
