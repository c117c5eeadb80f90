/*
 * Builds a static, scrollable about page and returns to a caller-chosen screen when it is closed.
 * onEnter lays out a banner and five text labels top to bottom in itemList, placing each one at
 * the running scrollOffset, then arranges the list and sets the title and right label.
 * paintContent only clears the background. Each time isReady runs it checks one key bit, and when
 * that bit is set it navigates to viewOffset and clears the shared pending data and key state.
 * releaseResources empties the list, so onEnter rebuilds it on every entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends PagedCanvas {
	public final void onEnter() {
		// 获取启动参数

		final Object[] args = (Object[]) ScreenManager.getInstance()
				.getPendingData();

		// A first argument of 1 makes closing return to screen 1; otherwise viewOffset keeps its
		// value.
		if (args != null) {
			if (((Integer) args[0]).intValue() == 1) {
				viewOffset = 1;
			} 
		}

		// 初始化表单

		itemList.resetLayout();
		// The viewport starts below the title bar and is two bar heights shorter than the screen;
		// with a 320-pixel screen and a 30-pixel bar it spans y 30 to 290.
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		
		// scrollOffset is the top of the next label. Each add advances it by that label's total height.
		scrollOffset = titleBarHeight;

		// BANNER

		EmptyCanvas bannerPanel = new EmptyCanvas(marginX, scrollOffset, 15);
		itemList.addItem(bannerPanel);
		scrollOffset += bannerPanel.getTotalHeight();

		// 版本
		
		final TextLabel versionLabel = new TextLabel(10, scrollOffset);
		versionLabel.useOffscreen = true;
		versionLabel.backgroundColor = backgroundColor;
		versionLabel.width = screenWidth - 20;
		versionLabel.height = MainCanvas.fontBold.getHeight();
		versionLabel.setFont(MainCanvas.fontBold, 0);
		
		versionLabel.layoutText(new StringBuffer("    版本: ").append(AppConfig.clientName).toString(), true, 0);

		itemList.addItem(versionLabel);
		
		scrollOffset += versionLabel.getTotalHeight();
		
		// 主页
		
		final TextLabel homepageLabel = new TextLabel(10, scrollOffset);
		homepageLabel.width = screenWidth - 20;
		homepageLabel.backgroundColor = backgroundColor;
		homepageLabel.useOffscreen = true;
		homepageLabel.setFont(MainCanvas.fontBold, 0);
		homepageLabel.height = MainCanvas.fontBoldHeight;
		
		homepageLabel.layoutText("    主页: http://kite.example", true, 0);
		homepageLabel.extraHeight = 5;
		itemList.addItem(homepageLabel);
		
		scrollOffset += homepageLabel.getTotalHeight();
		
		// 简介
		
		final TextLabel introLabel = new TextLabel(10, scrollOffset);
		introLabel.width = screenWidth - 20;
		introLabel.backgroundColor = backgroundColor;
		introLabel.useOffscreen = true;
		introLabel.setFont(MainCanvas.fontBold, 0);
		introLabel.height = MainCanvas.fontBoldHeight;
		introLabel.layoutText("    电脑上登录kite.example，可以从电脑上群发免费信息给你全世界的联系人，支持图片、文件、语音、地理位置，电脑也能发短信了，无需对方安装注册！", true, 0);
		introLabel.extraHeight = 3;
		itemList.addItem(introLabel);
		
		scrollOffset += introLabel.getTotalHeight();
		
		// 版权
		
		String text = "版权所有©2009-2011";
		
		// Centers the text: with a 240-pixel screen and a 120-pixel string, x is (240 - 120) >> 1
		// = 60. The width stays screenWidth - 20, as for the other labels.
		final TextLabel copyrightLabel = new TextLabel((screenWidth - MainCanvas.fontBold.stringWidth(text)) >> 1, scrollOffset);
		copyrightLabel.useOffscreen = true;
		copyrightLabel.backgroundColor = backgroundColor;
		copyrightLabel.width = screenWidth - 20;
		// The last two labels use 0x506F8C as their text color, where the earlier labels use 0.
		copyrightLabel.setFont(MainCanvas.fontBold, 0x506F8C);
		copyrightLabel.height = MainCanvas.fontBoldHeight;
		copyrightLabel.layoutText(text, true, 0);
		copyrightLabel.extraHeight = 3;
		itemList.addItem(copyrightLabel);
		
		scrollOffset += copyrightLabel.getTotalHeight();
		
		// 工作室
		
		text = "KITE工作室";
		
		final TextLabel studioLabel = new TextLabel((screenWidth - MainCanvas.fontBold.stringWidth(text)) >> 1, scrollOffset);
		studioLabel.backgroundColor = backgroundColor;
		studioLabel.useOffscreen = true;
		studioLabel.width = screenWidth - 20;
		studioLabel.setFont(MainCanvas.fontBold, 0x506F8C);
		studioLabel.height = MainCanvas.fontBoldHeight;
		studioLabel.layoutText(text, true, 0);
		studioLabel.extraHeight = 3;
		itemList.addItem(studioLabel);
		
		scrollOffset += studioLabel.getTotalHeight();

		// arrange runs once, after every item has been added and positioned.
		itemList.hideFirst(false);
		itemList.arrange();

		title = "关于KITE";
		rightLabel = "返回";
	}

	public final void releaseResources() {
		// Drops any overlay and every item added in onEnter, so the next onEnter starts from an
		// empty list.
		showOverlay(null);

		itemList.clear();
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	/**
	 * The input callbacks do nothing; the only input this screen handles is the key check in
	 * isReady.
	 */
	public final void onAction(final String actionName) {
	}

	public final void onInput(final String actionName, final int actionId, final Object obj) {
	}

	public final void onTouch(final String actionName, final int actionId) {
	}

	protected final void paintContent(final Graphics g) {
		// 绘制背景

		g.setColor(backgroundColor);
		// Fills the whole screen with the same backgroundColor that the labels draw behind their
		// text.
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	protected final boolean isReady () {
		// 判断点击关闭按钮

		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			// Close key: go to viewOffset, drop the pending arguments and clear the keys so the
			// same press is not handled again.
			ScreenManager
					.getInstance()
					.navigateTo(viewOffset, null);

			ScreenManager.getInstance().setPendingData(null);
			ListMenu.visible = false;
			
			MainCanvas.currentKeys = 0;

			// false is returned only on the frame that navigates away.
			return false;
		}
		
		return true;
	}
}
