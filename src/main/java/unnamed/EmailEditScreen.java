/*
 * Lets the user edit one email address on a user card, or add a new one, and then saves the whole
 * card. onEnter takes the card and an optional list index from the screen manager's pending data
 * and builds a prompt label and an input field. onInput writes each valid address straight into
 * the Email entry, so for an existing address the card's list already holds the edit. isReady
 * handles two key bits: 0x10000 undoes that edit and leaves, and 0x8000 validates and calls
 * saveProfile. onResult chains the replies: a 2302 reply with status 200 reloads the user, a 2301
 * reply with status 200 returns to screen 13, and other statuses show an error box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmailEditScreen extends PagedCanvas implements ResponseListener {
	private UserCard card;
	// 邮箱项
	private InputField emailItem;
	// 该邮箱在邮箱列表中的索引
	private int itemIndex;
	// 邮箱实例
	private Email entry;
	/**
	 * The last text typed into the field, kept even when it fails validation, so that Save checks
	 * it again before sending.
	 */
	private String email;
	// 进入时的邮箱，返回时恢复
	private String originalEmail;

	/**
	 * Pending data is read as {card, index}. An index selects an existing Email from card.emails
	 * and remembers its value for undo. A null index builds a fresh Email and marks it with
	 * itemIndex -1.
	 */
	public final void onEnter() {
		this.backgroundColor = 11654388;
		this.viewOffset = 13;
		Object[] obj = (Object[]) ScreenManager.getInstance().getPendingData();
		if (obj != null) {
			this.card = (UserCard) obj[0];
			Integer index = (Integer) obj[1];
			if (index != null) {
				this.itemIndex = index.intValue();
				this.entry = (Email) this.card.emails.elementAt(this.itemIndex);
				this.email = this.entry.getPrimaryValue();
				this.originalEmail = this.email;
			} else {
				this.entry = new Email();
				this.itemIndex = -1;
			}
		}
		this.title = "修改邮箱";
		this.itemList.clear();
		this.itemList.resetLayout();
		this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth, this.screenHeight - (this.titleBarHeight << 1));
		this.marginX = 10;
		this.scrollOffset = this.titleBarHeight;
		this.backgroundColor = 9353442;
		TextLabel info = new TextLabel(this.marginX, this.scrollOffset);
		info.setFont(MainCanvas.fontSmall, 199699);
		info.setText("请输入您的邮箱地址：");
		info.extraHeight = 3;
		this.itemList.addItem(info);
		this.scrollOffset += info.getTotalHeight();
		this.emailItem = new InputField(this.marginX, this.scrollOffset, "email");
		this.emailItem.width = this.screenWidth;
		this.emailItem.setFont(MainCanvas.fontDefault);
		this.emailItem.initLayout();
		if (this.card.emails != null && this.card.emails.size() != 0) {
			this.emailItem.label = this.email;
		}
		this.emailItem.enabled = true;
		this.emailItem.extraHeight = 10;
		this.emailItem.setListener(this);
		this.itemList.addItem(this.emailItem);
		this.scrollOffset += this.emailItem.getTotalHeight();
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
		// For an existing address the entry is the same object held in card.emails, and onInput
		// has already changed it. Restoring originalEmail keeps the unsaved edit out of the card.
		// A new entry was never added to the list, so it needs no undo.
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			if (this.itemIndex != -1) {
				this.entry.setAddress(this.originalEmail);
			}
			// viewOffset was set to 13 in onEnter, so this returns to the same screen as a 2301
			// reply with status 200.
			Object[] data = { new Integer(1), this.card };
			ScreenManager.getInstance().navigateTo(this.viewOffset, data);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// The typed address is checked again here because onInput keeps invalid text in email
			// without copying it into the entry.
			if (!CommonUtils.validateEmail(this.email)) {
				// ======不合法，不保存
				return false;
			}
			if (this.entry == null) {
				return false;
			}
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("信息保存中...");
			// An existing entry is written back at its own index. A new one goes to the end of the
			// list before the whole card is passed to saveProfile.
			if (this.itemIndex != -1) {
				this.card.emails.setElementAt(this.entry, this.itemIndex);
			} else if (!this.card.emails.contains(this.entry)) {
				// A new address is appended once, so Save after a failed save does not add it again.
				this.card.emails.addElement(this.entry);
			}
			this.card.saveProfile(this);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	/**
	 * @see unnamed.ResponseListener#onResult(int, int, String)
	 */
	public final void onResult(int eventId, int status, String result) {
		switch (eventId) {
			case 2301:
				// Reached after the reload started in the 2302 branch. On status 200 it closes the
				// progress box and returns to screen 13 with the reloaded card.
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
				if (status == 200) {
					MessageBox.show(2, null, null, null, null, "取消");
					MessageBox.setMarquee("获取名片信息...");
					// The card's email, phone and URL lists are emptied before loadUser is called,
					// so the reload does not start from the locally edited lists.
					this.card.emails.removeAllElements();
					this.card.tels.removeAllElements();
					this.card.urls.removeAllElements();
					this.card.loadUser(this, new StringBuffer().append(this.card.userId).toString());
					ListMenu.visible = false;
					MainCanvas.currentKeys = 0;
				} else {
					MessageBox.show(0, "保存失败", null, null, "确定", "");
				}
		}
	}

	/**
	 * Invalid text is stored in email but not copied to the entry, so the card keeps its previous
	 * address until valid text arrives.
	 */
	public final void onInput(String id, int eventId, Object value) {
		if (id.equals("email")) {
			this.email = (String) value;
			if (!CommonUtils.validateEmail(this.email)) {
				return;
			}
			this.entry.setAddress(this.email);
		}
	}

	public final void onTouch(String id, int selectedIndex) {
	}

	public final void onAction(String id) {
	}
}
