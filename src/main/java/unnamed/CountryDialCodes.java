package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 选择区号页面. Each row is a "名称(code)" text; choosing one stores it in AppConfig.defaultCountry
 * (saved with the sa record) and returns to the login (3) or activation (4) screen.
 */
public final class CountryDialCodes extends PagedCanvas {
	private static final String[] COUNTRIES = { "中国(86)", "中国香港(852)", "中国澳门(853)",
			"中国台湾(886)", "美国(1)", "加拿大(1)", "英国(44)", "法国(33)", "德国(49)", "意大利(39)",
			"西班牙(34)", "荷兰(31)", "瑞士(41)", "瑞典(46)", "俄罗斯(7)", "土耳其(90)", "日本(81)",
			"韩国(82)", "新加坡(65)", "马来西亚(60)", "泰国(66)", "印度尼西亚(62)", "菲律宾(63)",
			"越南(84)", "印度(91)", "阿联酋(971)", "沙特阿拉伯(966)", "埃及(20)", "南非(27)",
			"澳大利亚(61)", "新西兰(64)", "巴西(55)", "墨西哥(52)", "阿根廷(54)" };

	// 进入页面 packet数据为返回的页面编号
	public final void onEnter() {
		this.backgroundColor = 0xedf4fc;
		Object[] pending;
		// Pending data is {Integer caller}; the caller (3 or 4) is the screen returned to.
		if ((pending = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			viewOffset = ((Integer) pending[0]).intValue();
		}
		this.title = "选择区号";
		itemList.clear();
		itemList.resetLayout();
		itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		scrollOffset = titleBarHeight;
		for (int i = 0; i < COUNTRIES.length; i++) {
			// The row of the current choice takes the focus (index 0 is the scroll bar).
			if (COUNTRIES[i].equals(AppConfig.defaultCountry)) {
				itemList.pendingIndex = i + 1;
			}
			LabelItem countryItem = new LabelItem(this.marginX, scrollOffset, "country");
			countryItem.setBackgroundColor(backgroundColor);
			countryItem.setContent(null, COUNTRIES[i], null);
			countryItem.setValue(COUNTRIES[i]);
			countryItem.setListener(this);
			itemList.addItem(countryItem);
			scrollOffset += countryItem.getTotalHeight();
		}
		itemList.hideFirst(false);
		itemList.arrange();
		this.rightLabel = "返回";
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
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			goBack();
			return false;
		}
		return true;
	}

	/**
	 * Screen 3 keeps its return target only for an id it does not know, so it gets {33}; screen 4
	 * copies any id into its return target, so it gets null.
	 */
	private void goBack() {
		Object[] param = null;
		if (viewOffset == 3) {
			param = new Object[] { new Integer(33) };
		}
		ScreenManager.getInstance().navigateTo(viewOffset, param, false);
		ListMenu.visible = false;
		MainCanvas.currentKeys = 0;
	}

	public final void onAction(String action) {
	}

	public final void onTouch(String name, int index) {
	}

	public final void onInput(String name, int event, Object data) {
		if (name.equals("country") && data != null) {
			AppConfig.defaultCountry = (String) data;
			// defaultCountry is kept in the sa record, so the choice survives a restart.
			RecordStoreManager.saveSaData();
			goBack();
		}
	}
}
