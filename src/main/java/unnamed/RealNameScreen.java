/*
 * Asks for the user's real name and saves it as the profile name on the server. onEnter builds a
 * vertical list of a spacer, a hint label, a text field and a submit button. onInput stores the
 * field text and, on submit, fetches the current profile with UserCard.loadUser. onResult chains
 * the replies: a successful fetch sets the name and calls saveProfile, and a successful save
 * navigates back to the screen held in viewOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RealNameScreen extends PagedCanvas implements ResponseListener {

	private String realName = "";
	private ButtonItem submitButton;
	private UserCard userRequest;

	public final void onEnter() {
		this.backgroundColor = 9353442;
		Object[] args;
		// Pending data, when present, carries the screen to return to as an Integer in slot 0;
		// without it, viewOffset keeps its earlier value.
		if ((args = (Object[]) (ScreenManager.getInstance().getPendingData())) != null) {
			this.viewOffset = ((Integer) args[0]).intValue();
		}

		this.itemList.resetLayout();
		this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth,
				this.screenHeight - this.titleBarHeight);
		// scrollOffset is the running y position: it starts below the title bar and grows by each
		// widget's total height, so the items stack top to bottom.
		this.scrollOffset = this.titleBarHeight;
		this.marginX = 10;
		Widget spacer = new EmptyCanvas(this.marginX, this.scrollOffset, 10);
		this.itemList.addItem(spacer);
		this.scrollOffset += spacer.getTotalHeight();

		TextLabel hint = new TextLabel(this.marginX, this.scrollOffset);
		hint.setFont(MainCanvas.fontSmall, 1002890);
		hint.layoutText("    请输入真实姓名，将显示在好友短信中!", true, 0);
		this.itemList.addItem(hint);
		this.scrollOffset += hint.getTotalHeight();

		// The key "phone" is the one onInput matches to capture this field's text.
		InputField realNameField = new InputField(this.marginX, this.scrollOffset, "phone");
		// Full width minus both margins, e.g. 240 - 20 = 220 on a 240-pixel-wide screen.
		realNameField.width = this.screenWidth - (this.marginX << 1);
		realNameField.setFont(MainCanvas.fontDefault);
		realNameField.initLayout();
		// Pre-fills the field with the value held in realName.
		realNameField.label = this.realName;
		realNameField.enabled = true;
		realNameField.extraHeight = 10;
		realNameField.setListener(this);
		this.itemList.addItem(realNameField);
		this.scrollOffset += realNameField.getTotalHeight();

		// The key "forgetpasswordbutton" is the one onInput treats as submit.
		ButtonItem submit = new ButtonItem(this.marginX, this.scrollOffset, "forgetpasswordbutton");
		submit.setText("提交");
		submit.userData = this;
		submit.width = this.screenWidth - (this.marginX << 1);
		submit.bordered = true;
		submit.extraHeight = 5;
		// The left, center and right pieces are each passed twice with the same image.
		submit.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"),
				ImageResources.getInstance().loadImage("bbl"),
				ImageResources.getInstance().loadImage("bbc"),
				ImageResources.getInstance().loadImage("bbc"),
				ImageResources.getInstance().loadImage("bbr"),
				ImageResources.getInstance().loadImage("bbr"));
		submit.setListener(this);
		this.submitButton = submit;
		this.itemList.addItem(submit);
		this.scrollOffset += submit.getTotalHeight();

		this.rightLabel = "返回";
		this.itemList.hideFirst(false);
		this.itemList.arrange();
	}

	public final void releaseResources() {
		this.realName = null;
		this.itemList.clear();
	}

	protected final void paintContent(Graphics graphics) {
		graphics.setColor(this.backgroundColor);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	protected final boolean isReady() {
		// When that bit is set in the pressed keys, the screen navigates back with 21 as the only
		// argument, hides the menu, clears the keys and returns false.
		if ((MainCanvas.currentKeys & (0x10000)) != 0) {
			Object[] args;
			(args = new Object[1])[0] = new Integer(21);
			ScreenManager.getInstance().navigateTo(this.viewOffset, args, false);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	public final void onInput(String key, int index, Object value) {
		// The typed value is copied on every change, so realName always holds the last edit.
		if (key.equals("phone")) {
			this.realName = (String) value;
			// Selection then moves to the submit button, so the user can submit right after
			// editing.
			this.itemList.selectItem(this.submitButton, true);
			return;
		}
		if (key.equals("password")) {
			return;
		}
		if (key.equals("forgetpasswordbutton")) {
			// An empty name stops here with a message box, and no request is sent.
			if (this.realName.equals("")) {
				MessageBox.show(0, "名字不能为空", null, null, "确定", null);
				return;
			}
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("确认好友身份..");
			// A new UserCard is created on each submit; its reply arrives in onResult as request
			// 2301.
			this.userRequest = new UserCard();
			this.userRequest.loadUser(this, AppConfig.userId);
		}
	}

	public final void onTouch(String key, int index) {
	}

	public final void onAction(String key) {
	}

	public final void onResult(int requestId, int statusCode, String message) {
		switch (requestId) {
		// 2301 is the profile fetch: on 200 only the name is replaced before posting, so the other
		// fields go back as the server sent them.
		case 2301:
			if (statusCode == 200) {
				this.userRequest.name = this.realName;
				this.userRequest.saveProfile(this);
				return;
			}
			// Failures show the message passed by UserCard and leave the screen where it is.
			MessageBox.show(0, message, null, null, "确定", "");
			return;
		case 2302:
			// 2302 is the profile save: on 200 the screen returns to viewOffset and resets the
			// message box shown during the request.
			if (statusCode == 200) {
				Object[] args;
				(args = new Object[1])[0] = new Integer(21);
				ScreenManager.getInstance().navigateTo(this.viewOffset, args, false);
				MainCanvas.currentKeys = 0;
				MessageBox.reset();
				return;
			}
			MessageBox.show(0, message, null, null, "确定", "");
			break;
		// 2307 is handled the same way as 2302.
		case 2307:
			if (statusCode == 200) {
				Object[] args;
				(args = new Object[1])[0] = new Integer(21);
				ScreenManager.getInstance().navigateTo(this.viewOffset, args, false);
				MainCanvas.currentKeys = 0;
				MessageBox.reset();
				return;
			}
			MessageBox.show(0, message, null, null, "确定", "");
		}
	}
}
