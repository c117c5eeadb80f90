/*
 * Shows a fixed explanation of contact syncing with a sync button, and a soft-key menu whose only
 * entry leads to an exit confirmation. onEnter lays out the text and the button. isReady opens the
 * menu when key bit 0x8000 is set. onTouch turns the menu choice into a confirmation box. onAction
 * then exits the MIDlet on "sure" or closes the box on "cancle".
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

public final class SyncIntroScreen extends PagedCanvas implements ActionHandler {
	/**
	 * @see unnamed.PagedCanvas#onEnter()
	 */
	public final void onEnter() {
		this.backgroundColor = 9353442;
		this.itemList.resetLayout();
		// The viewport runs from below the title bar to the bottom of the screen, leaving no room
		// reserved for a lower bar.
		this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth, this.screenHeight - this.titleBarHeight);
		this.scrollOffset = this.titleBarHeight;
		this.marginX = 10;
		TextLabel hint = new TextLabel(this.marginX, this.scrollOffset);
		// The text and the button are both narrowed by marginX on each side, so they line up with
		// the left margin and leave the same gap on the right.
		hint.width = this.screenWidth - (this.marginX << 1);
		hint.setFont(MainCanvas.fontBold, 0);
		hint.layoutText(
				"点击立即体验同步联系人，你可以方便地备份，从网站上编辑信息（包括联系人的信息变更），并同步到本机。马上试试强大的同步功能吧！（同步一个联系人即赠送一条免费短信！MOMO确保数据安全！）第一次同步可能比较慢，请耐心点哦！下次就飞快了！",
				true, 0);
		hint.extraHeight = 10;
		this.itemList.addItem(hint);
		ButtonItem btn = new ButtonItem(this.marginX, this.scrollOffset, "sync");
		btn.setText("立即同步");
		btn.userData = this;
		btn.width = this.screenWidth - (this.marginX << 1);
		btn.bordered = true;
		btn.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance()
				.loadImage("bbl"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance()
				.loadImage("bbc"), ImageResources.getInstance().loadImage("bbr"), ImageResources.getInstance()
				.loadImage("bbr"));
		btn.setListener(this);
		btn.extraHeight = 5;
		this.itemList.addItem(btn);
		this.scrollOffset += btn.getTotalHeight();
		this.leftLabel = "选项";
		this.itemList.hideFirst(false);
		this.itemList.arrange();
	}

	/** @see PagedCanvas#isReady() */
	protected final boolean isReady() {
		// The menu holds a single item, so onTouch only has to handle index 0 of the "none" menu.
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			String[] texts = { "退出" };
			showOverlay(new ListMenu("none", texts, this));
			return false;
		}
		return true;
	}

	public final void onInput(String id, int eventId, Object value) {
		if (id.equals("sync")) {
		}
	}

	public final void onTouch(String id, int selectedIndex) {
		if (id.equals("none")) {
			// Index 0 is the exit item. Key state is cleared and the menu is hidden so the
			// confirmation box is the only thing on screen.
			if (selectedIndex == 0) {
				// The ids "sure" and "cancle" must match the strings tested in onAction, spelling
				// included.
				MessageBox.showWithActions(0,
						"退出软件便无法体验可免费发送至全球的MO短信了，您确定吗？", this, "sure", this, "cancle", "确定", "取消");
				MainCanvas.currentKeys = 0;
				ListMenu.visible = false;
			}
		}
	}

	/**
	 * "sure" ends the application through the MIDlet singleton. "cancle" only closes the message
	 * box and leaves this screen as it was.
	 */
	public final void onAction(String id) {
		if (id.equals("sure")) {
			MoMoMIDlet.getInstance().exit();
		} else if (id.equals("cancle")) {
			MessageBox.reset();
		}
	}

	public final void handle(int eventId, Packet packet) {
	}
}
