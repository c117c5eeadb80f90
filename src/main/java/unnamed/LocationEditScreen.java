/*
 * Lets the user edit the residence text of a user card and save the card. onEnter takes the card
 * from pending data and remembers its current residence. onInput writes each non-empty value
 * straight into card.residence, so the card is changed before any save. Key bit 0x10000 puts the
 * remembered value back and leaves for screen 13, and 0x8000 calls saveProfile. onResult reloads
 * the user when a 2302 reply has status 200 and navigates back when a 2301 reply has status 200;
 * any other status shows an error box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LocationEditScreen extends PagedCanvas implements ResponseListener {
	/** プロフィール　*/
	private UserCard card;

	/** 入力フィールド */
	private InputField locationItem;

	/** 居住地 */
	private String location;

	/**
	 * location keeps the residence as it was on entry, because onInput overwrites card.residence
	 * directly and the back key has to be able to undo that.
	 */
	public final void onEnter() {
		this.backgroundColor = 11654388;
		this.viewOffset = 13;
		Object[] obj = (Object[]) ScreenManager.getInstance().getPendingData();
		if (obj != null) {
			this.card = (UserCard) obj[0];
			this.location = this.card.residence;
		}
		this.title = "修改所在地";
		this.itemList.clear();
		this.itemList.resetLayout();
		this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth, this.screenHeight
				- (this.titleBarHeight << 1));
		this.marginX = 10;
		this.scrollOffset = this.titleBarHeight;
		this.backgroundColor = 9353442;
		TextLabel info = new TextLabel(this.marginX, this.scrollOffset);
		info.setFont(MainCanvas.fontSmall, 199699);
		info.extraHeight = 3;
		info.setText("请输入您的所在地：");
		this.itemList.addItem(info);
		this.scrollOffset += info.getTotalHeight();
		this.locationItem = new InputField(this.marginX, this.scrollOffset, "location");
		this.locationItem.width = this.screenWidth;
		this.locationItem.setFont(MainCanvas.fontDefault);
		this.locationItem.initLayout();
		// A null residence is shown as a placeholder text; location still stays null in that case.
		this.locationItem.label = this.card.residence == null ? "无" : this.card.residence;
		this.locationItem.enabled = true;
		this.locationItem.extraHeight = 10;
		this.locationItem.setListener(this);
		this.itemList.addItem(this.locationItem);
		this.scrollOffset += this.locationItem.getTotalHeight();
		this.itemList.hideFirst(false);
		this.itemList.arrange();
		this.leftLabel = "保存";
		this.rightLabel = "返回";
	}

	/** @see PagedCanvas#resetTheme() */
	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	/** @see PagedCanvas#paintContent(Graphics) */
	protected final void paintContent(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	/** @see PagedCanvas#isReady() */
	protected final boolean isReady() {
		// Writing the saved value back drops any unsaved text that onInput put into the card. With
		// a null residence on entry, the card's residence is null again.
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			this.card.residence = this.location;
			Object[] data = { new Integer(1), this.card };
			ScreenManager.getInstance().navigateTo(this.viewOffset, data);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}

		// No check is made here, because onInput never lets null or empty text into
		// card.residence. The card is sent as it stands.
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("信息保存中...");
			this.card.saveProfile(this);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	public final void onResult(int eventId, int status, String result) {
		switch (eventId) {
			case 2301:
				if (status == 200) {
					Object[] data = { new Integer(1), this.card };
					ScreenManager.getInstance().navigateTo(13, data);
					MessageBox.reset();
					ListMenu.visible = false;
					MainCanvas.currentKeys = 0;
				} else {
					MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
				}
				break;
			case 2302:
				// Unlike the email screen, the card's lists are not cleared before reloading the
				// user.
				if (status == 200) {
					MessageBox.show(2, null, null, null, null, "取消");
					MessageBox.setMarquee("获取名片信息...");
					this.card.loadUser(this, new StringBuffer().append(this.card.userId)
							.toString());
					ListMenu.visible = false;
					MainCanvas.currentKeys = 0;
				} else {
					MessageBox.show(0, "保存失败", null, null, "确定", "");
				}
		}
	}

	/**
	 * Empty or null input is ignored, so clearing the field leaves the card with its last
	 * non-empty residence.
	 */
	public final void onInput(String id, int eventId, Object value) {
		if (id.equals("location")) {
			String text = (String) value;
			if (text == null || text.length() == 0) {
				// ======不合法，不保存
				return;
			}
			this.card.residence = text;
		}
	}

	public final void onAction(String id) {
	}

	public final void onTouch(String id, int selectedIndex) {
	}
}
