/*
 * Shows the details of an available update and reacts to two key bits polled each frame. onEnter
 * takes a pending {return screen id, VersionInfo} pair from ScreenManager and stacks one wrapped
 * bold label per detail down the list. isReady either opens the download URL through the platform
 * or navigates back to the stored screen.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * 版本更新页面. Shows the new version's number, size, date and remark; "下载" opens its download URL.
 */
public final class VersionUpdateScreen extends PagedCanvas {
	private VersionInfo versionInfo;

	// 进入页面 packet数据为 {返回的页面编号, VersionInfo}
	public final void onEnter() {
		this.backgroundColor = 0x8EB8E2;
		Object[] pending;
		if ((pending = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			// viewOffset holds the screen to go back to. Without pending data the earlier values
			// stay, so versionInfo must already be set before the details below read it.
			viewOffset = ((Integer) pending[0]).intValue();
			versionInfo = (VersionInfo) pending[1];
		}
		this.title = "版本更新";
		itemList.clear();
		itemList.resetLayout();
		// The viewport leaves a strip of titleBarHeight at both the top and the bottom of the
		// screen.
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		// scrollOffset is the y position of the next label. With a title bar 30 high, the first
		// label sits at y = 30.
		scrollOffset = titleBarHeight;
		this.marginX = 10;
		addText("发现新版本: " + versionInfo.version);
		addText("文件大小: " + versionInfo.fileSize);
		addText("发布日期: " + versionInfo.publishDate);
		if (versionInfo.remark != null) {
			addText(versionInfo.remark);
		}
		itemList.hideFirst(false);
		itemList.arrange();
		this.leftLabel = "下载";
		this.rightLabel = "返回";
	}

	/**
	 * Each label is screenWidth minus twice marginX wide (20 less with the margin of 10) and is
	 * placed at the running scrollOffset, which then moves down by the label's total height.
	 */
	private void addText(String text) {
		TextLabel label = new TextLabel(this.marginX, scrollOffset);
		label.width = screenWidth - (this.marginX << 1);
		label.height = MainCanvas.fontBoldHeight;
		label.setFont(MainCanvas.fontBold, 0);
		label.layoutText(text, true, 0);
		label.extraHeight = 5;
		itemList.addItem(label);
		scrollOffset += label.getTotalHeight();
	}

	public final void releaseResources() {
		itemList.clear();
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected final boolean isReady() {
		if ((MainCanvas.currentKeys & 0x8000) != 0) {
			// Clearing the keys stops the same press from being handled again on the next frame.
			MainCanvas.currentKeys = 0;
			try {
				// platformRequest returns true when the MIDlet must exit before the download can
				// start.
				if (MoMoMIDlet.getInstance().platformRequest(versionInfo.downloadUrl)) {
					MoMoMIDlet.getInstance().exit();
				}
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		}
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			// Goes back to the screen id taken from the pending data and hides the list menu.
			ScreenManager.getInstance().navigateTo(viewOffset, null);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		return true;
	}

	public final void onAction(String action) {
	}

	public final void onTouch(String name, int index) {
	}

	public final void onInput(String name, int event, Object data) {
	}
}
