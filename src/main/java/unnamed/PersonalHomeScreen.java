/*
 * A screen for one contact: a header plus three buttons, whose actions can also be chosen from the
 * option menu "none". onEnter takes a VCard and a ContactInfo from pending data tagged 10. Sharing
 * and news for a local contact first upload that contact through ContactUploader and record the
 * choice in pendingAction. onResult with code 2114 then carries on with the chosen action. isReady
 * handles the two soft-key bits, and each action ends by navigating to another screen number with
 * an Object[] whose first element is a tag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//个人主页屏幕
public final class PersonalHomeScreen extends PagedCanvas implements
		ResponseListener {

	/**
	 * -1 means nothing is waiting, 1 the news action and 2 the share action; it is set before an
	 * upload and read in onResult.
	 */
	private byte pendingAction;
	private String nickname;
	private VCard contact;
	private ContactInfo selectedFriend;
	private UserCard friendCard;

	public PersonalHomeScreen() {
		pendingAction = -1;
	}

	public final void onEnter() {
		CollapsibleList elementList = null;
		ButtonItem child = null;
		Object[] data;
		pendingAction = -1;
		backgroundColor = 11654388;
		// Only pending data tagged 10 replaces the contact. Otherwise the fields kept from the
		// last entry are used, so contact must already be set.
		if ((data = (Object[]) ScreenManager.getInstance().getPendingData()) != null
				&& ((Integer) data[0]).intValue() == 10) {
			contact = (VCard) data[1];
			selectedFriend = (ContactInfo) data[2];
			nickname = contact.formattedName.getText();
			// viewOffset is the screen that the 65536 key returns to in isReady.
			viewOffset = 10;
		}
		title = "个人主页";
		{
			itemList.clear();
			itemList.resetLayout();
			// The viewport height subtracts the title bar height twice, leaving a band at both the
			// top and the bottom.
			itemList.setViewport(0, PagedCanvas.titleBarHeight,
					PagedCanvas.screenWidth, PagedCanvas.screenHeight
							- (PagedCanvas.titleBarHeight << 1));
			// scrollOffset is the running y position; each added item moves it down by its
			// getTotalHeight.
			scrollOffset = PagedCanvas.titleBarHeight;
			(elementList = new CollapsibleList(0, scrollOffset)).enabled = false;
			elementList.setHeaderText(nickname);
			if (!contact.preferredPhone.equals("")) {
				elementList.setHeaderImage(null, contact.preferredPhone);
			}
			elementList.extraHeight = 10;
			itemList.addItem(elementList);
			scrollOffset += elementList.getTotalHeight();
			marginX = 10;
			(child = new ButtonItem(marginX, scrollOffset, "sendmoshare"))
					.setText("发起MO分享");
			child.userData = this;
			child.width = PagedCanvas.screenWidth - (marginX << 1);
			child.bordered = true;
			child.setBackgroundImages(ImageResources.getInstance().loadImage(
					"bbl"), ImageResources.getInstance().loadImage(
					"bbl"), ImageResources.getInstance().loadImage(
					"bbc"), ImageResources.getInstance().loadImage(
					"bbc"), ImageResources.getInstance().loadImage(
					"bbr"), ImageResources.getInstance().loadImage(
					"bbr"));
			child.setListener(this);
			child.extraHeight = 10;
			itemList.addItem(child);
			scrollOffset += child.getTotalHeight();
			(child = new ButtonItem(marginX, scrollOffset, "viewcard"))
					.setText("TA的名片");
			child.userData = this;
			child.width = PagedCanvas.screenWidth - (marginX << 1);
			child.bordered = true;
			child.setBackgroundImages(ImageResources.getInstance().loadImage(
					"bbl"), ImageResources.getInstance().loadImage(
					"bbl"), ImageResources.getInstance().loadImage(
					"bbc"), ImageResources.getInstance().loadImage(
					"bbc"), ImageResources.getInstance().loadImage(
					"bbr"), ImageResources.getInstance().loadImage(
					"bbr"));
			child.setListener(this);
			child.extraHeight = 10;
			itemList.addItem(child);
			scrollOffset += child.getTotalHeight();
			(child = new ButtonItem(marginX, scrollOffset, "personalNews"))
					.setText("TA的MO分享");
			child.userData = this;
			child.width = PagedCanvas.screenWidth - (marginX << 1);
			child.bordered = true;
			child.setBackgroundImages(ImageResources.getInstance().loadImage(
					"bbl"), ImageResources.getInstance().loadImage(
					"bbl"), ImageResources.getInstance().loadImage(
					"bbc"), ImageResources.getInstance().loadImage(
					"bbc"), ImageResources.getInstance().loadImage(
					"bbr"), ImageResources.getInstance().loadImage(
					"bbr"));
			child.setListener(this);
			child.extraHeight = 10;
			itemList.addItem(child);
			scrollOffset += child.getTotalHeight();
			itemList.hideFirst(false);
			itemList.arrange();
			leftLabel = "选项";
			rightLabel = "返回";
			return;
		}
	}

	public final void releaseResources() {
		super.releaseResources();
		showOverlay(null);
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
		// Bit 32768 opens a menu whose entries 0, 1 and 2 are handled in onTouch in the same order
		// as the buttons. Bit 65536 navigates to viewOffset with tag 12.
		if ((MainCanvas.currentKeys & 32768) != 0) {
			String[] items = { "发起MO分享", "TA的名片", "TA的MO分享" };
			showOverlay(new ListMenu("none", items, this));
			return false;
		} else if ((MainCanvas.currentKeys & 65536) != 0) {
			Object[] data;
			(data = new Object[1])[0] = new Integer(12);
			ScreenManager.getInstance().navigateTo(viewOffset, data);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	//处理请求结果，确认联系人是否是MO用户，否则提示
	public final void onResult(int responseCode, int status, String response) {
		// Code 2301 opens screen 13 with friendCard on status 200. Code 2114 is the result of the
		// contact upload started by sendMoShare or askPersonalNews.
		switch (responseCode) {
		case 2301:
			if (status == 200) {
				Object[] data;
				(data = new Object[2])[0] = new Integer(12);
				data[1] = friendCard;
				ScreenManager.getInstance().navigateTo(13, data);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				MessageBox.reset();
				return;
			}
			MessageBox.show(0, "获取联系人信息失败", null, null, "确定", "");
			break;
		case 2114:
			if (status == 200) {
				if (pendingAction == 2) {
					// A userId of 0 after the upload leads to the "not an MO user" message instead
					// of the pending action.
					if (selectedFriend.userId != 0) {
						MessageBox.reset();
						ListMenu.visible = false;
						MainCanvas.currentKeys = 0;
						sendMoShareCard();
					} else {
						MessageBox.show(3, "该联系人不是MO用户", null, null, "确定", null);
					}
				} else if (pendingAction == 1) {
					if (selectedFriend.userId != 0) {
						MessageBox.reset();
						ListMenu.visible = false;
						MainCanvas.currentKeys = 0;
						openChatWithFriend();
					} else {
						MessageBox.show(3, "该联系人不是MO用户", null, null, "确定", null);
					}
				}
				break;
			} else if (status == 400) {
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				MessageBox.show(0, "该联系人不是MO用户", null, null, "确定", "");
				return;
			}
			MessageBox.show(3, response, null, null, "确定", null);
			break;
		}
	}

	//打开TA的名片
	private void openCardView() {
		// Copies the VCard fields into a new UserCard marked as in my contacts with completed set
		// to 100, then opens screen 13 with tag 12. The card and selectedFriend are passed along.
		friendCard = new UserCard();
		friendCard.userId = contact.userId;
		friendCard.name = contact.formattedName.getText();
		friendCard.gender = contact.gender;
		friendCard.animalSign = contact.animalSign;
		friendCard.zodiac = contact.zodiac;
		friendCard.residence = contact.residence;
		friendCard.note = contact.note.getTitle();
		friendCard.organization = contact.organization.getOrganization();
		friendCard.inMyContact = true;
		friendCard.urls = contact.urls;
		friendCard.birthday = contact.birthday.getBirthday();
		friendCard.isHideYear = false;
		friendCard.isLunar = contact.isLunar;
		friendCard.userStatus = contact.userStatus;
		friendCard.emails = contact.emails;
		friendCard.tels = contact.phones;
		friendCard.completed = 100;
		Object[] args;
		(args = new Object[3])[0] = new Integer(12);
		args[1] = friendCard;
		args[2] = selectedFriend;
		ScreenManager.getInstance().navigateTo(13, args);
		ListMenu.visible = false;
		MainCanvas.currentKeys = 0;
	}

	//查看TA的MO分享，本地联系人需先确认身份
	private void askPersonalNews() {
		// A phoneCount of 0 means the contact has no phone.
		if (selectedFriend.phoneCount == 0) {
			MessageBox.show(0, "联系人没有电话!", null, null, "确定", "");
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		} else if (selectedFriend.isLocal()) {
			pendingAction = 1;
			Vector items;
			(items = new Vector()).addElement(selectedFriend);
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("确认好友身份..");
			ContactUploader.getInstance().createContacts(this, items);
		} else {
			openChatWithFriend();
		}
	}

	/**
	 * Opens screen 70 with tag 12 and selectedFriend, passing false as the third argument.
	 */
	private void openChatWithFriend() {
		Object[] args;
		(args = new Object[2])[0] = new Integer(12);
		args[1] = selectedFriend;
		ScreenManager.getInstance().navigateTo(70, args, false);
		MainCanvas.currentKeys = 0;
	}

	//MO分享
	private void sendMoShare() {
		if (selectedFriend.phoneCount == 0) {
			MessageBox.show(0, "联系人没有电话!", null, null, "确定", "");
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		} else if (selectedFriend.isLocal()) {
			pendingAction = 2;
			Vector items;
			(items = new Vector()).addElement(selectedFriend);
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("确认好友身份..");
			ContactUploader.getInstance().createContacts(this, items);
		} else {
			sendMoShareCard();
		}
	}

	//发起@该联系人的MO分享
	private void sendMoShareCard() {
		// Builds a mention as "@", the display name and then the user id in brackets. For example,
		// name Li and id 42 give "@Li(42)". It is passed to screen 75 with tag 10.
		ContactRecord contactRecord = new ContactRecord(selectedFriend);
		String mention = new StringBuffer("@").append(contactRecord.displayName)
				.append("(").append(contactRecord.userId).append(")")
				.toString();
		Object[] args;
		(args = new Object[2])[0] = new Integer(10);
		args[1] = mention;
		ScreenManager.getInstance().navigateTo(75, args);
		ListMenu.visible = false;
		MainCanvas.currentKeys = 0;
	}

	public final void onInput(String sender, int value, Object data) {
		if (sender.equals("sendmoshare")) {
			sendMoShare();
			return;
		} else if (sender.equals("sendmessage")) {
			if (selectedFriend.phoneCount == 0) {
				MessageBox.show(0, "联系人没有电话!", null, null, "确定", "");
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return;
			}
			return;
		} else if (sender.equals("viewcard")) {
			openCardView();
			return;
		} else if (sender.equals("personalNews")) {
			askPersonalNews();
		}

	}

	//选择
	public final void onTouch(String str, int value) {
		// Menu indices 0, 1 and 2 follow the same order as the three buttons built in onEnter.
		if (str.equals("none")) {
			switch (value) {
			case 0:
				sendMoShare();
				return;
			case 1:
				openCardView();
				return;
			case 2:
				askPersonalNews();
				break;
			}
		}

	}

	public final void onAction(String callback) {

	}
}
