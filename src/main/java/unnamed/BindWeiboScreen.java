/*
 * Builds a form for binding an account: username and password input fields, then a yes/no choice
 * about also following the official account. onEnter takes a UserCard from the ScreenManager's
 * pending data and stacks the labels, fields and choice group down the screen. The fields and
 * toggles report through onInput, which stores username, password and followFlag and moves the
 * selection to the next item. isReady polls MainCanvas.currentKeys: one bit navigates back with
 * the card, the other starts a WeiboBindTask. onResult handles the replies to request codes 8006
 * and 2301.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BindWeiboScreen extends PagedCanvas implements ResponseListener {
	private InputField passwordField;
	private InputField usernameField;
	private CollapsibleGroup followChoice;
	private String followFlag = "1";
	private String username;
	private String password;
	private UserCard cardInfo;

	public final void onEnter() {
		backgroundColor = 0xb1d4f4;
		// viewOffset is the screen id that isReady navigates back to; onResult uses the literal 13
		// for the same target.
		viewOffset = 13;

		Object[] data;
		// data[0] must be a UserCard. cardInfo is dereferenced below and in isReady and
		// onResult.
		if ((data = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			cardInfo = (UserCard)data[0];
		}

		this.title = "绑定新浪微博";
		itemList.clear();
		itemList.resetLayout();
		// The viewport starts below the title bar and leaves the same height free at the bottom,
		// e.g. screenHeight 320 and titleBarHeight 30 give a viewport height of 260.
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		marginX = 10;
		// scrollOffset works as a running y cursor: each item is placed at its current value, then
		// the cursor moves down by that item's total height.
		scrollOffset = titleBarHeight;
		backgroundColor = 0x8eb8e2;
		/* userName label */
		TextLabel snLabel;

		(snLabel = new TextLabel(marginX, scrollOffset)).setFont(MainCanvas.fontSmall, 0x030c13);
		snLabel.extraHeight = 3;
		snLabel.setText("用户名：");
		itemList.addItem(snLabel);
		scrollOffset += snLabel.getTotalHeight();
		/* userName inputField */
		usernameField = new InputField(marginX, scrollOffset, "username");
		// The field spans the screen minus the margin on both sides, e.g. 240 - 20 = 220.
		usernameField.width =  screenWidth - (marginX << 1);
		usernameField.setFont(MainCanvas.fontDefault);
		usernameField.initLayout();
		usernameField.extraHeight = 5;
		// With this screen as listener, the entered text arrives in onInput under the command
		// "username".
		usernameField.setListener(this);
		itemList.addItem(usernameField);
		scrollOffset += usernameField.getTotalHeight();
		/* password label */

		TextLabel pwLabel;
		(pwLabel = new TextLabel(marginX, scrollOffset)).setFont(MainCanvas.fontSmall,
				0x030c13);
		pwLabel.extraHeight = 3;
		pwLabel.setText("密码：");
		itemList.addItem(pwLabel);
		scrollOffset += pwLabel.getTotalHeight();

		/* password inputField */
		passwordField = new InputField(marginX, scrollOffset, "password");
		passwordField.setInputMode(1);
		passwordField.width = screenWidth - (marginX << 1);
		passwordField.setFont(MainCanvas.fontDefault);
		passwordField.initLayout();
		passwordField.extraHeight = 5;
		passwordField.setListener(this);
		itemList.addItem(passwordField);
		scrollOffset += passwordField.getTotalHeight();
		TextLabel followLabel;
		(followLabel = new TextLabel(marginX, scrollOffset)).setFont(MainCanvas.fontSmall, 0x030c13);
		followLabel.extraHeight = 3;
		followLabel.setText("是否同时关注MOMO官方微博：");
		itemList.addItem(followLabel);
		scrollOffset += followLabel.getTotalHeight();


		followChoice = new CollapsibleGroup(marginX, scrollOffset, "", "是");
		// Yes starts checked and selected, so the initial state matches followFlag's default of
		// "1".
		ToggleButton yesButton;

		(yesButton = new ToggleButton(0, 0, followChoice, "yes")).setSelected(true);

		yesButton.setChecked(true);
		yesButton.setText("是");
		yesButton.setListener(this);

		if (cardInfo.gender == 0){
			yesButton.setSelected(true);
		}

		followChoice.addChild(yesButton);
		ToggleButton noButton;
		(noButton = new ToggleButton(0, 0, followChoice, "no")).setChecked(false);

		noButton.setSelected(false);
		noButton.setText("否");
		noButton.setListener(this);
		followChoice.addChild(noButton);
		// The choice group spans the full screen width, unlike the margined fields above it.
		followChoice.width = screenWidth;
		itemList.addItem(followChoice);
		scrollOffset += followChoice.getTotalHeight();

		itemList.hideFirst(false);
		itemList.arrange();
		leftLabel = "绑定";
		rightLabel = "返回";
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0,0,screenWidth,screenHeight);

	}

	protected final boolean isReady() {
		// The press is consumed by clearing currentKeys after navigating, so the same key state
		// does not trigger navigation again on the next poll.
		if ((MainCanvas.currentKeys & 0x10000) != 0) {

			Object[] data = new Object[2];
			data[0] = new Integer(1);
			data[1] = cardInfo;

			ScreenManager.getInstance().navigateTo(viewOffset, data);

			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}

		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// username and password stay null until the fields report data through onInput. This
			// call runs every time the bit is seen, and input is not swallowed.
			new WeiboBindTask().bind(this, username, password, followFlag);
		}


		return true;
	}

	public final void onResult(int requestCode, int statusCode, String response) {
		switch (requestCode) {
			case 2301 :
			// request card info
				if (statusCode == 200) {
					Object[] data = new Object[2];
					data[0] = new Integer(1);
					data[1] = cardInfo;

					// The literal 13 is the same value onEnter stores in viewOffset.
					ScreenManager.getInstance().navigateTo(13, data);

					MessageBox.reset();

					ListMenu.visible = false;
					MainCanvas.currentKeys = 0;
				}else
					MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
				break;

			case 8006 :
			// request load friend card info
				if (statusCode == 200) {
					MessageBox.show(2, null, null, null, null, "取消");
					MessageBox.setMarquee("获取名片信息...");

					// loadUser gets this screen as its listener, so its reply comes back through
					// onResult.
					cardInfo.loadUser(this, cardInfo.userId + "");

					ListMenu.visible = false;
					MainCanvas.currentKeys = 0;
				}
		}
	}

	/**
	 * A null data leaves the stored value unchanged and does not move the selection.
	 */
	public final void onInput(String command, int index, Object data) {
		if (command.equals("username")) {
			if (data != null) {
				username = (String) data;
				itemList.selectItem(passwordField, true);
			}
		} else if (command.equals("password")) {

			if (data != null) {
				password = (String) data;
				itemList.selectItem(followChoice, true);
			}
		} else if (command.equals("yes"))
			followFlag = "1";
		else if (command.equals("no"))
			followFlag = "0";
	}

	public final void onTouch(String command, int index) {

	}

	public final void onAction(String option) {

	}

}
