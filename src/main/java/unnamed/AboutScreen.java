package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends PagedCanvas {
	public final void onEnter() {
		// 获取启动参数

		final Object[] vars = (Object[]) ScreenManager.getInstance()
				.getPendingData();

		// A first argument of 1 makes closing return to screen 1; otherwise viewOffset keeps its
		// value.
		if (vars != null) {
			if (((Integer) vars[0]).intValue() == 1) {
				viewOffset = 1;
			} 
		}

		// 初始化表单

		itemList.resetLayout();
		// The list fills the space between the title bar and a bottom bar of the same height. A
		// screen 320 high with a 30-pixel bar gives 260.
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		
		// scrollOffset is the top of the next label. Each add advances it by that label's total height.
		scrollOffset = titleBarHeight;

		// BANNER

		EmptyCanvas bannerPanel = new EmptyCanvas(marginX, scrollOffset, 15);
		itemList.addItem(bannerPanel);
		scrollOffset += bannerPanel.getTotalHeight();

		// 版本
		
		final TextLabel label = new TextLabel(10, scrollOffset);
		label.useOffscreen = true;
		label.backgroundColor = backgroundColor;
		label.width = screenWidth - 20;
		label.height = MainCanvas.fontBold.getHeight();
		label.setFont(MainCanvas.fontBold, 0);
		
		label.layoutText(new StringBuffer("    版本: ").append(AppConfig.clientName).toString(), true, 0);

		itemList.addItem(label);
		
		scrollOffset += label.getTotalHeight();
		
		// 主页
		
		final TextLabel label22 = new TextLabel(10, scrollOffset);
		label22.width = screenWidth - 20;
		label22.backgroundColor = backgroundColor;
		label22.useOffscreen = true;
		label22.setFont(MainCanvas.fontBold, 0);
		label22.height = MainCanvas.fontBoldHeight;
		
		label22.layoutText("    主页: http://kite.example", true, 0);
		label22.extraHeight = 5;
		itemList.addItem(label22);
		
		scrollOffset += label22.getTotalHeight();
		
		// 简介
		
		final TextLabel label2 = new TextLabel(10, scrollOffset);
		label2.width = screenWidth - 20;
		label2.backgroundColor = backgroundColor;
		label2.useOffscreen = true;
		label2.setFont(MainCanvas.fontBold, 0);
		label2.height = MainCanvas.fontBoldHeight;
		label2.layoutText("    电脑上登录kite.example，可以从电脑上群发免费信息给你全世界的联系人，支持图片、文件、语音、地理位置，电脑也能发短信了，无需对方安装注册！", true, 0);
		label2.extraHeight = 3;
		itemList.addItem(label2);
		
		scrollOffset += label2.getTotalHeight();
		
		// 版权
		
		String text = "版权所有©2009-2011";
		
		// Centered horizontally: (screenWidth - text width) / 2.
		final TextLabel label21 = new TextLabel((screenWidth - MainCanvas.fontBold.stringWidth(text)) >> 1, scrollOffset);
		label21.useOffscreen = true;
		label21.backgroundColor = backgroundColor;
		label21.width = screenWidth - 20;
		label21.setFont(MainCanvas.fontBold, 0x506F8C);
		label21.height = MainCanvas.fontBoldHeight;
		label21.layoutText(text, true, 0);
		label21.extraHeight = 3;
		itemList.addItem(label21);
		
		scrollOffset += label21.getTotalHeight();
		
		// 工作室
		
		text = "KITE工作室";
		
		final TextLabel label3 = new TextLabel((screenWidth - MainCanvas.fontBold.stringWidth(text)) >> 1, scrollOffset);
		label3.backgroundColor = backgroundColor;
		label3.useOffscreen = true;
		label3.width = screenWidth - 20;
		label3.setFont(MainCanvas.fontBold, 0x506F8C);
		label3.height = MainCanvas.fontBoldHeight;
		label3.layoutText(text, true, 0);
		label3.extraHeight = 3;
		itemList.addItem(label3);
		
		scrollOffset += label3.getTotalHeight();

		itemList.hideFirst(false);
		itemList.arrange();

		title = "关于KITE";
		rightLabel = "返回";
	}

	public final void releaseResources() {
		showOverlay(null);

		itemList.clear();
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	public final void onAction(final String actionName) {
	}

	public final void onInput(final String actionName, final int actionId, final Object obj) {
	}

	public final void onTouch(final String actionName, final int actionId) {
	}

	protected final void paintContent(final Graphics g) {
		// 绘制背景

		g.setColor(backgroundColor);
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

			return false;
		}
		
		return true;
	}
}
