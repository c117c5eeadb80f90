/*
 * Runs the login form: an area-code chooser, phone and password inputs and a forgot-password
 * button, laid out top to bottom each time the screen is entered. onEnter reads the pending data
 * from ScreenManager to pick viewOffset, the screen that the back key and some login results go
 * to, and can prefill or disable the phone field. Input callbacks copy the typed values into the
 * phone and password fields, and submitLogin checks them before starting a LoginTask with this
 * screen as its listener. The request result comes back through onResult, where request 1003 with
 * status 200 leaves the screen.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends PagedCanvas implements ResponseListener {
	/**
	 * Set only when entered with view id 6; it makes the phone field start empty instead of
	 * showing the saved AppConfig.loginMobile.
	 */
	private boolean skipSaved;
	private InputField phoneField;
	private InputField passwordField;
	/**
	 * phone and password are the values submitLogin sends; onInput keeps them up to date, and they
	 * are not read back from the input widgets.
	 */
	private String phone;
	private String password;
	/**
	 * False only when entered with view id -1, which disables the phone input.
	 */
	private boolean phoneEditable;

	public LoginScreen() {
	}

	public final void onEnter() {
		this.backgroundColor = 9353442;
		this.skipSaved = false;
		this.phoneEditable = true;
		Object args[];
		// The first element of the pending data is an Integer view id; it decides viewOffset and,
		// for some ids, extra behaviour.
		if ((args = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			int viewId = ((Integer) args[0]).intValue();
			System.out.println("viewId: " + viewId);
			if (viewId == 29) {
				viewOffset = 29;
			} else if (viewId == 5) {
				viewOffset = 5;
			} else if (viewId == 6) {
				viewOffset = 6;
				this.skipSaved = true;
			} else if (viewId == 4) {
				// With a token secret stored, going back leads to screen 0 instead of 4.
				if (AppConfig.oauthTokenSecret != null
						&& AppConfig.oauthTokenSecret.length() > 0) {
					viewOffset = 0;	
				} else {
					viewOffset = 4;
				}			
				this.itemList.pendingIndex = 3;
				
			} else if (viewId == -1) {
				this.phoneEditable = false;
				viewOffset = 1;
			} else if (viewId == 7) {
				viewOffset = 7;
				this.phone = AppConfig.pendingMobile;
				this.password = AppConfig.pendingPassword;
				// Runs before the form is built, using the pending mobile and password directly,
				// so entering with id 7 starts a login at once.
				submitLogin();
			}
		} else {
			// With no pending data, the back target is 1.
			viewOffset = 1;
			this.itemList.pendingIndex = 3;
		}
		this.itemList.resetLayout();
		this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth,
				this.screenHeight - this.titleBarHeight);
		// scrollOffset is the y of the next widget; each addItem below is followed by advancing it
		// by that widget's total height.
		this.scrollOffset = this.titleBarHeight;
		this.marginX = 10;
		Widget spacer = new EmptyCanvas(this.marginX, this.scrollOffset, 10);
		this.itemList.addItem(spacer);
		this.scrollOffset += spacer.getTotalHeight();
		TextLabel txtLabel = new TextLabel(this.marginX, this.scrollOffset);

		txtLabel.setFont(MainCanvas.fontSmall, 1002890);
		txtLabel.setText("选择区号");
		txtLabel.extraHeight = 3;
		this.itemList.addItem(txtLabel);
		
		this.scrollOffset += txtLabel.getTotalHeight();
		LabelItem zoneid = new LabelItem(this.marginX,
				this.scrollOffset, "zoneid");

		zoneid.setBackgroundColor(15594748);
		zoneid.setShowArrow(true);
		// The chooser shows AppConfig.defaultCountry; selecting it opens screen 33 (see onInput),
		// and submitLogin parses the area code out of this same string.
		zoneid.setContent(null, AppConfig.defaultCountry, null);
		zoneid.setListener(this);
		zoneid.extraHeight = 10;
		this.itemList.addItem(zoneid);
		this.scrollOffset += zoneid.getTotalHeight();
		txtLabel = new TextLabel(this.marginX, this.scrollOffset);
		txtLabel.setFont(MainCanvas.fontSmall, 1002890);
		txtLabel.setText("手机号码");
		txtLabel.extraHeight = 3;
		this.itemList.addItem(txtLabel);
		this.scrollOffset += txtLabel.getTotalHeight();
		InputField phoneInput = new InputField(this.marginX, this.scrollOffset,
				"phone");
		phoneInput.width = this.screenWidth - (this.marginX << 1);
		// The phone value is picked in order: the saved loginMobile unless skipSaved is set or it
		// is null, then "" otherwise; entry with id 7 overrides both with pendingMobile.
		if (AppConfig.loginMobile != null && !this.skipSaved) {
			this.phone = AppConfig.loginMobile;
		} else {
			this.phone = "";
		}
		if(viewOffset == 7){
			this.phone = AppConfig.pendingMobile;
		}
		phoneInput.setFont(MainCanvas.fontDefault);
		phoneInput.initLayout();
		phoneInput.label = this.phone;
		phoneInput.enabled = this.phoneEditable;
		phoneInput.extraHeight = 5;
		phoneInput.setListener(this);
		this.phoneField = phoneInput;
		this.itemList.addItem(phoneInput);
		this.scrollOffset += phoneInput.getTotalHeight();

		txtLabel = new TextLabel(this.marginX, this.scrollOffset);
		txtLabel.setFont(MainCanvas.fontSmall, 1002890);
		txtLabel.setText("密码");
		txtLabel.extraHeight = 3;
		this.itemList.addItem(txtLabel);
		this.scrollOffset += txtLabel.getTotalHeight();
		InputField passwordInput = new InputField(this.marginX, this.scrollOffset,
				"password");
		passwordInput.setInputMode(1);
		passwordInput.width = screenWidth - (this.marginX << 1);
		passwordInput.setFont(MainCanvas.fontDefault);
		
		if(viewOffset == 7){
			// Only a mask is shown, not the stored password, which the login key still sends.
			passwordInput.label = "******";
		} else {
			// Every entry other than id 7 clears the stored password, so it must be typed again.
			this.password = "";
			passwordInput.label = this.password;
		}	
		passwordInput.initLayout();
		passwordInput.extraHeight = 20;
		passwordInput.setListener(this);
		this.passwordField = passwordInput;
		this.itemList.addItem(passwordInput);
		this.scrollOffset += passwordInput.getTotalHeight();

		ButtonItem forgetPasswordButton = new ButtonItem(this.marginX,
				this.scrollOffset, "forgetpasswordbutton");
		forgetPasswordButton.setText("忘记密码");
		forgetPasswordButton.userData = this;
		forgetPasswordButton.width = this.screenWidth - (this.marginX << 1);
		forgetPasswordButton.bordered = true;
		forgetPasswordButton.extraHeight = 5;
		forgetPasswordButton.setBackgroundImages(ImageResources.getInstance()
				.loadImage("bbl"), ImageResources.getInstance()
				.loadImage("bbl"),
				ImageResources.getInstance().loadImage("bbc"),
				ImageResources.getInstance()
						.loadImage("bbc"),
				ImageResources.getInstance().loadImage("bbr"),
				ImageResources.getInstance()
						.loadImage("bbr"));
		forgetPasswordButton.setListener(this);

		this.itemList.addItem(forgetPasswordButton);
		this.scrollOffset += forgetPasswordButton.getTotalHeight();

		leftLabel = "登录";
		// Ids 6, 29 and 0 get the back label, all others the exit label; isReady compares against
		// this exact back string, so the two must stay the same text.
		if(viewOffset != 6 && viewOffset != 29 && viewOffset != 0){
			rightLabel = "退出";
		} else {
			rightLabel = "返回";
		}
		this.itemList.hideFirst(false);
		this.itemList.arrange();
	}

	/**
	 * Drops the credentials and clears the widget list so the next onEnter can rebuild the form
	 * from scratch.
	 */
	public final void releaseResources() {
		this.password = null;
		this.phone = null;
		this.itemList.clear();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	protected final boolean isReady() {
		// Key bit 0x8000 submits the login; key bit 0x10000 either goes back to viewOffset or
		// exits the MIDlet, depending on the right label, and returns false on those two paths.
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			submitLogin();
		} else if ((MainCanvas.currentKeys & 0x10000) != 0) {
			if(rightLabel.equals("返回")){
				ListMenu.visible = false;
				// The key bits are cleared so the press does not stay set after navigation.
				MainCanvas.currentKeys = 0;
				ScreenManager.getInstance().navigateTo(viewOffset, null,false);
				return false;
			}else {
				MoMoMIDlet.getInstance().exit();
				return false;
			}
			
		}
		return true;
	}

	protected final void resetTheme() {
		MainCanvas.pauseInput();
	}

	/**
	 * Checks the phone first, then the password, showing a type 0 message for the first empty one;
	 * otherwise it opens a type 2 box with a cancel action and starts the login, whose result
	 * arrives in onResult.
	 */
	private void submitLogin() {
		if (this.phone == null || this.phone.length() == 0) {
			MessageBox.show(0, "电话不能为空,请重新输入", null, null, "确定", null);
		} else {
			if (this.password == null
					|| (this.password != null && this.password.length() == 0)) {
				MessageBox.show(0, "密码为空,请重新输入", null, null, "确定", null);
			} else {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("开始登陆");
				// The area code is the text after the first "(" up to, but not including, the last
				// character: for "Name(86)" it sends "86"; with no "(" it sends all but the last
				// character.
				new LoginTask()
						.login(this, this.phone, this.password, AppConfig.defaultCountry.substring(
								AppConfig.defaultCountry.indexOf("(") + 1,
								AppConfig.defaultCountry.length() - 1));
			}
		}
	}

	public final void onInput(String eventName, int eventId, Object eventArg) {
		if (eventName.equals("zoneid")) {
			Object[] args = new Object[1];
			// Screen 33 receives 3 as its pending view id.
			args[0] = new Integer(3);
			ScreenManager.getInstance().navigateTo(33, args, false);
		} else if (eventName.equals("loginbutton")) {
			submitLogin();
		} else if (eventName.equals("phone")) {
			// Only event id 1 updates the value: empty text clears the phone and shows a message,
			// while any other text is stored, shown in the field and moves the selection to the
			// password field.
			if (eventId == 1) {
				String text = null;
				if (eventArg != null) {
					text = (String) eventArg;
				}
				if (text != null) {
					if (text == null || text.length() == 0) {
						MessageBox.show(3, "电话不能为空,请重新输入", null, null, "确定", null);
						this.phone = "";
						this.phoneField.label = "";
					} else {
						this.phone = text;
						this.phoneField.label = text;
						itemList.selectItem(passwordField, true);
					}
				}
			}
		} else if (eventName.equals("password")) {
			if (eventId == 1) {
				String text = null;
				if (eventArg != null) {
					text = (String) eventArg;
				}
				if (text != null) {
					if (text == null || (text != null && text.length() == 0)) {
						MessageBox.show(3, "密码为空,请重新输入", null, null, "确定",
								null);
						this.password = "";
						this.passwordField.label = "";
					} else {
						// Unlike the phone, the password field's label is not set to the typed
						// text here.
						this.password = text;
					}
				}
			}
		} else if (eventName.equals("registerbutton")) {
			ScreenManager.getInstance().navigateTo(4, null, false);
			itemList.selectItem(null, true);
		} else if (eventName.equals("forgetpasswordbutton")) {
			
			// The action id passed is "normal_login_ok", but onAction in this class is empty, so
			// confirming does nothing more here.
			MessageBox.showWithActions(0, "亲爱的用户请到http://account.example/取回密码！", this, "normal_login_ok",
					null, null, null, "返回");
		}
	}

	public final void onTouch(String menuId, int itemId) {
	}

	public final void onAction(String confirmId) {
	}

	/**
	 * Requests 1001 and 1002 only report failures by showing the returned data; 1003 handles the
	 * outcome of the login itself.
	 */
	public final void onResult(int requestId, int statusCode, String data) {
		switch (requestId) {
		case 1001:
			if (statusCode != 200) {
				MessageBox.show(0,data, null, null, "确定", "");
			}
			break;
		case 1002:
			if (statusCode != 200) {
				MessageBox.show(0,data, null, null, "确定", "");
			}
			break;
		case 1003:
			if (statusCode == 200) {
				// From screen 29, a sexCode of "1" leads to screen 30; every other case leads to
				// screen 2.
				if (viewOffset == 29) {
					if (AppConfig.sexCode.equals("1")) {
						ScreenManager.getInstance().navigateTo(30);
					} else {
						ScreenManager.getInstance().navigateTo(2);
					}
				} else {
					ScreenManager.getInstance().navigateTo(2);
				}
				MainCanvas.currentKeys = 0;
				// Clears the progress box that submitLogin opened.
				MessageBox.reset();
			} else {
				MessageBox.show(0,data, null, null, "确定", "");
			}

			break;
		}
	}
}
