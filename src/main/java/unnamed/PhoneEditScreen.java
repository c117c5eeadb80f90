/*
 * Edits one phone number on a UserCard, or adds a new one. onEnter takes [profile, index] from
 * ScreenManager's pending data, where a null index means a new entry, and setup builds a tip label
 * and an InputField that reports to this screen. onInput keeps the typed text and copies it into
 * telephone when it validates. isReady checks key bits on each call: 0x10000 undoes the edit and
 * navigates to screen 13, and 0x8000 puts telephone into profile.tels and calls saveProfile.
 * onResult handles reply tokens, reloading the card after a successful 2302 and returning to
 * screen 13 after a successful 2301.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class PhoneEditScreen extends PagedCanvas implements ActionHandler, ResponseListener{
	
	/** 用户信息 */
	private UserCard profile;
	/** 电话号码组件 */
	private InputField mobileField;
	/** 手机号码缓存 */
	private String mobileNumber="";
	/** 当前编辑电话条目索引 */
	private int editIndex;
	/** VCard电话对象 */
	private VCardTelephone telephone;
	/** 待提交的手机号码 */
	private String pendingMobile;
	/** 原始号码 */
	private String originalNumber;

	// 页面进入
	public void onEnter() {
		backgroundColor = 0xB1D4F4;
		// viewOffset holds the screen id 13 that isReady passes to navigateTo, the same id
		// onResult uses.
		viewOffset = 13;
		Object[] arg;
		// 获取参数
		if ((arg = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			profile = (UserCard) arg[0];
			Integer idx;
			if ((idx = (Integer) arg[1]) != null) {
				editIndex = idx.intValue();
				telephone = (VCardTelephone) profile.tels
						.elementAt(editIndex);
				pendingMobile = telephone.getNumber();
				// A copy is kept because onInput writes straight into telephone, which is the same
				// object as the element in profile.tels. The cancel path restores this copy.
				originalNumber = new String(telephone.getNumber());
			} else {
				telephone = new VCardTelephone();
				// editIndex -1 tells setup not to prefill the field and tells isReady to append
				// rather than replace.
				editIndex = -1;
			}
		}
		// The loop only prints each number and label to the console and changes no state.
		for (int i = 0; i < profile.tels.size(); i++) {
			System.out.println(((VCardTelephone) profile.tels.elementAt(i))
					.getNumber());
			System.out.println(((VCardTelephone) profile.tels.elementAt(i))
					.getLabel());
		}
		title = "修改手机号";
		setup();
	}

	// 界面设置
	private void setup() {
		// The list is emptied first so that entering the screen again does not stack duplicate
		// widgets.
		itemList.clear();
		itemList.resetLayout();
		// 设置内容区位置大小
		itemList.setViewport(0, PagedCanvas.titleBarHeight,
				PagedCanvas.screenWidth, PagedCanvas.screenHeight
						- (PagedCanvas.titleBarHeight << 1));
		marginX = 10;
		scrollOffset = PagedCanvas.titleBarHeight;
		backgroundColor = 0x8EB8E2;
		// 提示：请输入您的手机号码：
		TextLabel tip = new TextLabel(marginX, scrollOffset);
		tip.setFont(MainCanvas.fontSmall, 0x030C13);
		tip.extraHeight = 3;
		tip.setText("请输入您的手机号码：");
		itemList.addItem(tip);
		// scrollOffset accumulates widget heights, which places the input field directly below the
		// tip.
		scrollOffset += tip.getTotalHeight();
		mobileField = new InputField(marginX, scrollOffset, "mobile");
		mobileField.width = PagedCanvas.screenWidth;
		mobileField.setFont(MainCanvas.fontDefault);
		// initLayout runs after setFont, so the field ends up 30 pixels tall and the screen width
		// minus 20, overriding the width set two lines earlier.
		mobileField.initLayout();
		// 设置旧号码
		if ((profile.tels != null) && (profile.tels.size() != 0) && (editIndex != -1)) {
			mobileField.label = ((VCardTelephone) profile.tels
					.elementAt(editIndex)).getNumber();
		}
		mobileField.enabled = true;
		mobileField.extraHeight = 10;
		// Registering the listener is what makes the field editable and routes its input to
		// onInput.
		mobileField.setListener(this);
		itemList.addItem(mobileField);
		scrollOffset += mobileField.getTotalHeight();
		itemList.hideFirst(false);
		itemList.arrange();
		// 保存
		leftLabel = "保存";
		// 返回
		rightLabel = "返回";
	}

	protected void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected void paintContent(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
	}

	protected boolean isReady() {
		// Restoring originalNumber undoes whatever onInput wrote into the shared telephone object.
		// A new entry has no original to restore.
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			if (editIndex != -1) {
				telephone.setNumber(originalNumber);
			}
			Object[] arg;
			arg = new Object[2];
			// The argument array is [Integer 1, profile], the same shape onResult sends after a
			// successful reload.
			arg[0] = new Integer(1);
			arg[1] = profile;
			ScreenManager.getInstance().navigateTo(viewOffset, arg);
			ListMenu.visible = false;
			// Zeroing currentKeys consumes the press so the next check does not act on it again.
			MainCanvas.currentKeys = 0;
			return false;
		}
		
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// 不是手机号码
			if (!CommonUtils.validatePhoneNumber(pendingMobile)) {
				return false;
			}
			if (telephone == null) {
				return false;
			}
			// A progress box with a cancel button is shown before the request is sent.
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("信息保存中...");
			for (int i = 0; i < profile.tels.size(); i++) {
				System.out.println(((VCardTelephone) profile.tels.elementAt(i))
						.getNumber());
				System.out.println(((VCardTelephone) profile.tels.elementAt(i))
						.getLabel());
			}
			System.out.println("+++++++++++++++++: " + this.editIndex);
			// The profile list is updated before saving, so the saved profile includes the edit. A
			// new number is appended once, so Save after a failed save does not add it again.
			if (this.editIndex != -1) {
				profile.tels.setElementAt(this.telephone, this.editIndex);
			} else if (!profile.tels.contains(this.telephone)) {
				profile.tels.addElement(this.telephone);
			}
			
			// The save outcome is not returned here. onResult handles token 2302, whose failure
			// branch reports a failed save.
			profile.saveProfile(this);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	public void onResult(int token, int responseCode, String message) {
		switch (token) {
		// After a successful reload, this returns to screen 13 with the profile and clears the
		// message box.
		case 2301:
			if (responseCode == 200) {
				Object[] args;
				args = new Object[2];
				args[0] = new Integer(1);
				args[1] = profile;
				ScreenManager.getInstance().navigateTo(13, args);
				MessageBox.reset();
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
			}
			break;
		case 2302:
			if (responseCode == 200) {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("获取名片信息...");
				// The email, phone and URL lists are emptied before loadUser, so the reload fills
				// them from an empty state.
				profile.emails.removeAllElements();
				profile.tels.removeAllElements();
				profile.urls.removeAllElements();
				profile.loadUser(this, new StringBuffer()
                        .append(profile.userId)
                        .toString());
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				MessageBox.show(0, "保存失败", null, null, "确定", "");
			}
			break;
		case 2305:
			if (responseCode == 200) {
				// The dialog's confirm action is "create_new_verifycode", which onAction handles.
				MessageBox.showWithActions(0,
						"已向该号码发送验证码短信,请查阅短信", this, "create_new_verifycode", null,
						null, "确定", null);
			} else {
				MessageBox.show(0, "操作失败", null, null, "确定", "");
			}
			break;
		}
	}

	/**
	 * pendingMobile is always updated. mobileNumber and telephone change only for a valid number,
	 * so invalid input leaves both at their last valid value.
	 */
	public void onInput(String fieldName, int inputMode, Object value) {
		if (fieldName.equals("mobile")) {
			String phone = (String) value;
			this.pendingMobile = phone;
			if (!CommonUtils.validatePhoneNumber(phone)) {
				return;
			}
			this.mobileNumber = phone;
			telephone.setNumber(phone);
		} else if (fieldName.equals("certify")) {
			// This requires an earlier valid number from the "mobile" field, because mobileNumber
			// is set only after validation.
			if ((this.mobileNumber == null) || (this.mobileNumber.length() == 0)) {
				MessageBox.show(0, "电话号码不能为空", null, null, "确定",
                        null);
				return;
			}
			profile.changeMobile(this, "", this.mobileNumber);
		}
	}

	public void onTouch(String name, int value) {

	}

	public void onAction(String name) {
		if (name.equals("create_new_verifycode")) {
			// The flag and number are stored in AppConfig and persisted before the app exits, so
			// they are written before shutdown.
			AppConfig.awaitingVerifyCode = true;
			AppConfig.pendingMobile = this.mobileNumber;
			RecordStoreManager.saveSaData();
			MoMoMIDlet.getInstance().exit();
		}
	}

	/**
	 * Only action 1 with request code 3 is handled. A responseCode of 200 shows the SMS notice,
	 * and anything else shows the decoded failure text.
	 */
	public void handle(int action, Packet packet) {
		switch (action) {
		case 1:
			switch (packet.requestCode) {
			case 3:
				if (packet.responseCode == 200) {
					MessageBox.showWithActions(0,
							"已向该号码发送验证码短信,请查阅短信", this,
                            "create_new_verifycode", null, null, "确定", null);
				} else {
					// The failure text is the decoded response body with a fixed prefix. onAction
					// takes no step for the "failed" action name.
					String meaning = ApiRequest.decodeResponse(packet.body);
					meaning = new StringBuffer().append("请求失败,")
							.append(meaning).toString();
					MessageBox.showWithActions(0, meaning,
                            this, "failed", null, null, "确定", null);
				}
				break;
			}

			break;
		}
	}
}
