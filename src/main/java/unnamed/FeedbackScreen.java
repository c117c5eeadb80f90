/*
 * Shows the feedback form and sends it. onEnter stacks a label, text area, label, model input
 * field and submit button in itemList, placing each one at the running y position scrollOffset.
 * onInput stores the typed text in content and mobileType and moves focus forward. Submit builds
 * one message and hands it to ShareManager.publish. onResult for id 6002 reports success or
 * failure. Pressing the key mapped to bit 65536, or a successful send, returns to viewOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FeedbackScreen extends PagedCanvas implements ResponseListener {
	private String content;
	private String mobileType;
	private Object submitButton;
	private InputField mobileField;

	/**
	 * content and mobileType are only set to "" when null, so typed text survives releaseResources
	 * followed by another onEnter.
	 */
	public final void onEnter() {
		this.backgroundColor = 9353442;
		this.mobileField = null;
		if (this.mobileType == null) {
			this.mobileType = "";
		}

		if (this.content == null) {
			this.content = "";
		}

		this.marginX = 10;
		Object[] pendingData = (Object[]) ScreenManager.getInstance()
				.getPendingData();
		// The pending array's element 0 equal to 1 sets the return target to screen 1. Otherwise
		// viewOffset keeps its previous value.
		if (pendingData != null) {
			int param = ((Integer) pendingData[0]).intValue();
			if (param == 1) {
				this.viewOffset = 1;
			}
		}

		this.itemList.resetLayout();
		// The viewport lies between the title bar and an equally tall bottom bar: its height is
		// screenHeight - 2 * titleBarHeight.
		this.itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight
				- (titleBarHeight << 1));
		this.scrollOffset = titleBarHeight;

		TextLabel label = new TextLabel(this.marginX, this.scrollOffset);
		label.setText("\u53cd\u9988\u5185\u5bb9");
		label.setFont(MainCanvas.fontBold, 674440); // 0xA4A88
		this.itemList.addItem(label);
		this.scrollOffset += label.getTotalHeight();

		TextAreaField textArea = new TextAreaField(this.marginX,
				this.scrollOffset, "feedBackTextArea");
		int padding = 10;
		textArea.maxLength = 120;
		// The text area width subtracts the 10-pixel padding on both sides. On a 240-pixel screen
		// that gives 220.
		textArea.width = screenWidth - (padding << 1);
		textArea.setText(this.content);
		// The text area height is half the screen height.
		textArea.height = screenHeight >> 1;
		textArea.setTextListener(this);
		this.itemList.addItem(textArea);
		this.scrollOffset += textArea.getTotalHeight();

		TextLabel typeLabel = new TextLabel(this.marginX, this.scrollOffset);
		typeLabel.setText("\u624b\u673a\u578b\u53f7");
		typeLabel.setFont(MainCanvas.fontBold, 674440); // 0xA4A88
		this.itemList.addItem(typeLabel);
		this.scrollOffset += typeLabel.getTotalHeight();

		InputField typeField = new InputField(this.marginX,
				this.scrollOffset, "mobileType");
		typeField.initLayout();
		typeField.label = this.mobileType;
		typeField.setListener(this);
		this.mobileField = typeField;
		this.itemList.addItem(typeField);
		typeField.extraHeight = 10;
		this.scrollOffset += typeField.getTotalHeight();

		ButtonItem submitBtn = new ButtonItem(this.marginX,
				this.scrollOffset, "submit");
		submitBtn.bordered = true;
		ImageResources imgRes = ImageResources.getInstance();
		// The left, centre and right images are passed in pairs, using the same image for both
		// states.
		submitBtn.setBackgroundImages(
				imgRes.loadImage("bbl"), imgRes
						.loadImage("bbl"),
				imgRes.loadImage("bbc"),
				imgRes.loadImage("bbc"),
				imgRes.loadImage("bbr"),
				imgRes.loadImage("bbr"));
		submitBtn.setTextStyle(MainCanvas.fontBold, 0xFFFFFF);
		submitBtn.setText("\u63d0\u4ea4");
		submitBtn.height = imgRes.loadImage(
				"bbc").getHeight();
		submitBtn.width = screenWidth - 20;
		submitBtn.extraHeight = 10;
		submitBtn.setListener(this);
		this.submitButton = submitBtn;
		this.itemList.addItem(submitBtn);

		this.itemList.hideFirst(false);
		this.itemList.arrange();
		this.title = "\u53cd\u9988\u7ed9\u5c0f\u79d8";
		this.rightLabel = "\u8fd4\u56de";
	}

	public final void releaseResources() {
		showOverlay(null);
		// The focused index is kept in pendingIndex before the list is cleared.
		this.itemList.pendingIndex = this.itemList.focusIndex;
		this.itemList.clear();
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	@Override
	protected final boolean isReady() {
		// Bit 65536 is what keyToFlag returns for key code -7. Without it the screen proceeds
		// normally. With it the screen navigates back and returns false.
		if ((MainCanvas.currentKeys & 65536) == 0) {
			return true;
		}
		ScreenManager.getInstance().navigateTo(this.viewOffset, null);
		ScreenManager.getInstance().setPendingData(null);
		ListMenu.visible = false;
		// Clearing currentKeys keeps the same press from being acted on again in this tick.
		MainCanvas.currentKeys = 0;
		return false;
	}

	@Override
	public final void onResult(int id, int statusCode, String result) {
		switch (id) {
		case 6002:
			// Only statusCode 200 counts as success. Any other value shows result in a message
			// box and stays on this screen.
			if (statusCode == 200) {
				MessageBox.reset();
				MessageBox.show(3, "\u53cd\u9988\u6210\u529f\uff01", null, null, "\u786e\u5b9a", null);
				ScreenManager.getInstance().navigateTo(this.viewOffset, null);
				ScreenManager.getInstance().setPendingData(null);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
			} else {
				MessageBox.show(3, result, null, null, "\u786e\u5b9a", null);
			}
			break;
		default:
			break;
		}

	}

	public final void onInput(String fieldName, int eventId,
			Object data) {
		if (fieldName.equals("submit")) {
			// An empty text is rejected before any busy box or request appears.
			if (this.content == null || this.content.length() == 0) {
				MessageBox.show(0, "\u53cd\u9988\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", null, null, "\u786e\u5b9a", null);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return;
			}

			// A mode-2 box keeps MainCanvas repainting even after the idle countdown ends.
			MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
			MessageBox.setMarquee("\u53cd\u9988\u63d0\u4ea4\u4e2d..");
			ContactRecord feedbackContact = new ContactRecord();
			feedbackContact.userId = "353";
			feedbackContact.displayName = "\u5c0f\u79d8";
			StringBuffer buffer = new StringBuffer();
			// The message is "@", the fixed name, "(353)", a space, the model in parentheses (or a
			// fixed text when none was given), and then the content.
			buffer.append("@").append("\u5c0f\u79d8").append("(353)").append(" ");

			if (!this.mobileType.equals("")) {
				buffer.append("(\u624b\u673a\u578b\u53f7\uff1a").append(this.mobileType)
						.append(") ");
			} else {
				buffer.append("(\u624b\u673a\u578b\u53f7\uff1a\u672a\u77e5)");
			}

			if (!this.content.equals("")) {
				buffer.append(this.content);
			}

			// This screen is passed as the listener, and the false argument is passed through
			// unchanged.
			ShareManager.getInstance().publish(this, buffer.toString(), false);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
		} else if (fieldName.equals("feedBackTextArea")) {
			if (data != null) {
				this.content = (String) data;
				// After text is entered, focus moves on to the model field.
				this.itemList.selectItem(this.mobileField, true);
			}
		} else if (fieldName.equals("mobileType") && data != null) {
			String type = (String) data;
			// An empty model clears both the stored value and the field label, and focus stays on
			// the field.
			if (type == null || type.length() == 0) {
				this.mobileType = "";
				this.mobileField.label = "";
			} else {
				this.mobileType = type;
				this.mobileField.label = type;
				this.itemList.selectItem(this.submitButton, true);
			}
		}
	}

	@Override
	public final void onTouch(String fieldName, int eventId) {
	}

	public final void onAction(String fieldName) {
	}
}
