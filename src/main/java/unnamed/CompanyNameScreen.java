/*
 * Edits the organization on a profile card. onEnter takes the profile from the screen manager's
 * pending data, snapshots its organization and lays out a prompt and one input field, whose text
 * onInput writes straight into the profile. isReady reacts to two key bits, leaving or saving, and
 * onResult chains a successful save into a reload and a move to screen 13.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CompanyNameScreen extends PagedCanvas implements ResponseListener {
	private UserCard profile;
	private InputField companyField;
	private String companyName;
	
	/**
	 * companyName snapshots organization before editing, because onInput changes the profile
	 * directly and leaving without saving must undo that.
	 */
	public final void onEnter() {
		this.backgroundColor = 11654388;
		this.viewOffset = 13;
		Object[] array;
		if ((array = (Object[])ScreenManager.getInstance().getPendingData()) != null) {
			this.profile = (UserCard)array[0];
			this.companyName = this.profile.organization;
		}
		this.title = "修改公司/学校";
		this.itemList.clear();
		this.itemList.resetLayout();
		// The viewport sits under the title bar and is two bar heights shorter than the screen: a
		// 320-pixel screen with a 20-pixel bar gives 280 pixels starting at y 20.
		this.itemList.setViewport(0, PagedCanvas.titleBarHeight, PagedCanvas.screenWidth, PagedCanvas.screenHeight - (PagedCanvas.titleBarHeight << 1));
		this.marginX = 10;
		this.scrollOffset = PagedCanvas.titleBarHeight;
		this.backgroundColor = 9353442;
		final TextLabel textLabel;
		(textLabel = new TextLabel(this.marginX, this.scrollOffset)).setFont(MainCanvas.fontSmall, 199699);
		textLabel.extraHeight = 3;
		textLabel.setText("请输入您的公司/学校：");
		this.itemList.addItem(textLabel);
		this.scrollOffset += textLabel.getTotalHeight();
		this.companyField = new InputField(this.marginX, this.scrollOffset, "position");
		this.companyField.width = PagedCanvas.screenWidth;
		this.companyField.setFont(MainCanvas.fontDefault);
		this.companyField.initLayout();
		this.companyField.maxLength = 100;
		String label;
		if (this.profile.organization == null) {
			label = "无";
		}
		else {
			label = this.profile.organization;
		}
		this.companyField.label = label;
		this.companyField.enabled = true;
		this.companyField.extraHeight = 10;
		this.companyField.setListener(this);
		this.itemList.addItem(this.companyField);
		this.scrollOffset += this.companyField.getTotalHeight();
		this.itemList.hideFirst(false);
		this.itemList.arrange();
		this.leftLabel = "保存";
		this.rightLabel = "返回";
	}
	
	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}
	
	protected final void paintContent(final Graphics graphics) {
		graphics.setColor(this.backgroundColor);
		graphics.fillRect(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
	}
	
	protected final boolean isReady() {
		// Bit 0x10000 leaves without saving: the snapshot is restored and the profile goes back to
		// screen viewOffset.
		if ((MainCanvas.currentKeys & 0x10000) != 0x0) {
			this.profile.organization = this.companyName;
			final Object[] array;
			(array = new Object[2])[0] = new Integer(1);
			array[1] = this.profile;
			ScreenManager.getInstance().navigateTo(this.viewOffset, array);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		// Bit 0x8000 saves; saveProfile reports to onResult while a cancellable progress box is
		// shown.
		if ((MainCanvas.currentKeys & 0x8000) != 0x0) {
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("信息保存中...");
			this.profile.saveProfile(this);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}
	
	public final void onResult(final int requestId, final int status, final String message) {
		switch (requestId) {
			case 2301: {
				if (status == 200) {
					final Object[] array;
					(array = new Object[2])[0] = new Integer(1);
					array[1] = this.profile;
					ScreenManager.getInstance().navigateTo(13, array);
					MessageBox.reset();
					ListMenu.visible = false;
					MainCanvas.currentKeys = 0;
					return;
				}
				MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
				return;
			}
			// 2302 reports the save; success loads the user again by userId under a new progress
			// box.
			case 2302: {
				if (status == 200) {
					MessageBox.show(2, null, null, null, null, "取消");
					MessageBox.setMarquee("获取名片信息...");
					this.profile.loadUser(this, new StringBuffer().append(this.profile.userId).toString());
					ListMenu.visible = false;
					MainCanvas.currentKeys = 0;
					return;
				}
				MessageBox.show(0, "保存失败", null, null, "确定", "");
				break;
			}
		}
	}
	
	/**
	 * An empty or null value is ignored, so clearing the field keeps the previous organization.
	 */
	public final void onInput(final String fieldName, final int event, final Object value) {
		if (fieldName.equals("position")) {
			final String text;
			if ((text = (String)value) == null || text.length() == 0) {
				return;
			}
			this.profile.organization = text;
		}
	}
	
	public final void onTouch(final String fieldName, final int event) {
	}
	
	public final void onAction(final String message) {
	}
}
