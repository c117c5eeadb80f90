/*
 * Confirm screen for logging out. It warns that local user data will be deleted. Confirm clears
 * all record store data and goes to screen 29. Cancel goes to screen 1. Both pass an Integer 6 as
 * data. A "register" input goes to screen 3 and flags an account change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoutForm extends PagedCanvas {
	public final void onEnter() {
		this.backgroundColor = 0x8EB8E2;
		Object[] args = (Object[]) ScreenManager.getInstance()
				.getPendingData();
		if (args != null) {
			// Entry 1 sets the back target to screen 1. With no args, the list uses mode 6.
			int entry = ((Integer) args[0]).intValue();
			if (entry == 1) {
				this.viewOffset = 1;
			}
		} else {
			// Without pending data the item list gets pending index 6.
			this.itemList.pendingIndex = 6;
		}
		this.itemList.resetLayout();
		this.itemList.setViewport(0, titleBarHeight, screenWidth,
				screenHeight - (titleBarHeight << 1));
		scrollOffset = titleBarHeight;
		this.marginX = 10;
		// A 32-high blank item pushes the message down from the title bar.
		EmptyCanvas spacer = new EmptyCanvas(this.marginX, scrollOffset, 32);
		this.itemList.addItem(spacer);
		scrollOffset += spacer.getTotalHeight();
		String msg = "您的用户资料将在本机删除（服务器端保留），您确定要注销吗？";
		TextLabel messageLabel = new TextLabel(10, scrollOffset);
		// The label starts at x 10 and is 20 narrower than the screen, leaving a 10-pixel margin
		// on each side.
		messageLabel.width = screenWidth - 20;
		messageLabel.setFont(MainCanvas.fontBold, 0);
		messageLabel.layoutText(msg, true, 0);
		this.itemList.addItem(messageLabel);
		this.title = "注销";
		this.leftLabel = "确定";
		this.rightLabel = "取消";
		this.itemList.hideFirst(false);
		this.itemList.arrange();
	}

	public final void releaseResources() {
		// onEnter adds items without clearing the list; the items are removed here.
		this.itemList.clear();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected final boolean isReady() {
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// Local data is wiped before navigating, so the next screen starts without the stored
			// user data.
			RecordStoreManager.clearAllData();
			Object[] args = { new Integer(6) };
			ScreenManager.getInstance().navigateTo(29, args, false);
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
			return false;
		} else if ((MainCanvas.currentKeys & 0x10000) != 0) {
			// The cancel path does not depend on viewOffset, which onEnter may have set to 1.
			Object[] args = { new Integer(6) };
			ScreenManager.getInstance().navigateTo(1, args, false);
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
			return false;
		}
		return true;
	}

	/**
	 * Only the "register" id is acted on. It goes to screen 3 and marks AppConfig.changingAccount.
	 */
	public final void onInput(String id, int index, Object data) {
		if (id.equals("register")) {
			Object[] args = { new Integer(6) };
			ScreenManager.getInstance().navigateTo(3, args, false);
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
			AppConfig.changingAccount = true;
		}
	}

	public final void onTouch(String id, int type) {
	}

	public final void onAction(String id) {
	}
}
