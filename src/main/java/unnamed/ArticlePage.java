package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full text of a share or of a comment. The text is wrapped to the screen width and shown one
 * screenful of lines at a time; down and up turn the pages. A long share (is_long_text) is fetched
 * from the server in pages of about one screenful of characters (6202), and turning past either end
 * of the page held loads the next or the previous one.
 */
public final class ArticlePage extends PagedCanvas implements ResponseListener {
	/** The share whose long text is paged from the server; null when the text was handed over. */
	private NewsItem news;
	private String[] lines = new String[0];
	/**
	 * first = index of the first line shown, second = server page held (from 1; -1 = the whole text
	 * is held), third = number of server pages (-1 = not known).
	 */
	private IndexTriple position = new IndexTriple(this);
	/** The server page asked for by the last request. */
	private int requestedPage;

	/**
	 * Pending data is {Integer return screen, Boolean.TRUE, String text} or {Integer return screen,
	 * Boolean.FALSE, NewsItem share}. With no pending data the page shown stays.
	 */
	public final void onEnter() {
		Object[] args;
		if ((args = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
			this.viewOffset = ((Integer) args[0]).intValue();
			this.position = new IndexTriple(this);
			if (((Boolean) args[1]).booleanValue()) {
				this.news = null;
				setText((String) args[2]);
			} else {
				this.news = (NewsItem) args[2];
				if (this.news.longText) {
					this.lines = new String[0];
					loadPage(1);
				} else {
					setText(this.news.text);
				}
			}
		}
		ScreenManager.getInstance().setPendingData(null);
		this.backgroundColor = 0xEDF4FC;
		this.title = "全文";
		showPage();
	}

	/**
	 * Wraps the text to the width of the labels and goes back to its first line.
	 */
	private void setText(String text) {
		if (text == null) {
			text = "";
		}
		this.lines = CommonUtils.wrapText(text, MainCanvas.fontSmall, screenWidth - 20);
		this.position.setFirst(0);
	}

	/**
	 * Lines that fit between the title bar and the soft-key bar, at least one.
	 */
	private static int linesPerPage() {
		return Math.max(1, (screenHeight - (titleBarHeight << 1)) / MainCanvas.fontSmall.getHeight());
	}

	/**
	 * Rebuilds the list with one label per line, from the first line shown.
	 */
	private void showPage() {
		this.itemList.clear();
		this.itemList.resetLayout();
		this.itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
		this.scrollOffset = titleBarHeight;
		int end = Math.min(this.lines.length, this.position.getFirst() + linesPerPage());
		for (int i = this.position.getFirst(); i < end; i++) {
			TextLabel line = new TextLabel(10, this.scrollOffset);
			line.setFont(MainCanvas.fontSmall, 0);
			line.setText(this.lines[i]);
			this.itemList.addItem(line);
			this.scrollOffset += line.getTotalHeight();
		}
		this.itemList.hideFirst(false);
		this.itemList.arrange();
		setHintText("上下键翻页");
		this.rightLabel = "返回";
	}

	/**
	 * Asks for one server page of about one screenful of full-width characters.
	 */
	private void loadPage(int page) {
		this.requestedPage = page;
		int pageSize = linesPerPage() * ((screenWidth - 20) / MainCanvas.fontSmall.charWidth('\u56fd'));
		MessageBox.show(2, null, null, null, null, "取消");
		MessageBox.setMarquee("正在获取全文");
		this.news.loadLongText(this, page, Math.max(1, pageSize));
	}

	public final void releaseResources() {
		super.releaseResources();
		this.itemList.clear();
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Right soft key (0x10000) goes back. Down (0x800) and up (0x400) turn the page, loading the next
	 * or previous server page at either end of the page held.
	 */
	protected final boolean isReady() {
		if ((MainCanvas.currentKeys & 0x10000) != 0) {
			ScreenManager.getInstance().navigateTo(this.viewOffset, null);
			ScreenManager.getInstance().setPendingData(null);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
		}
		if ((MainCanvas.currentKeys & 0x800) != 0) {
			if (this.position.getFirst() + linesPerPage() < this.lines.length) {
				this.position.setFirst(this.position.getFirst() + linesPerPage());
				showPage();
			} else if (this.position.getSecond() != -1 && this.position.getSecond() < this.position.getThird()) {
				loadPage(this.position.getSecond() + 1);
			}
			return false;
		}
		if ((MainCanvas.currentKeys & 0x400) != 0) {
			if (this.position.getFirst() > 0) {
				this.position.setFirst(Math.max(0, this.position.getFirst() - linesPerPage()));
				showPage();
			} else if (this.position.getSecond() > 1) {
				loadPage(this.position.getSecond() - 1);
			}
			return false;
		}
		return true;
	}

	/**
	 * 6202: on success the page just loaded is shown, from its top when paging down and from its last
	 * screenful when paging up. A 401 is handled by NewsItem and never arrives here.
	 */
	public final void onResult(int requestId, int status, String message) {
		if (requestId != 6202) {
			return;
		}
		if (status == 200) {
			boolean backwards = this.requestedPage < this.position.getSecond();
			setText(this.news.fullText);
			this.position.setSecond(this.requestedPage);
			this.position.setThird(this.news.totalCount);
			if (backwards && this.lines.length > 0) {
				this.position.setFirst((this.lines.length - 1) / linesPerPage() * linesPerPage());
			}
			showPage();
			MessageBox.reset();
		} else {
			MessageBox.show(3, message, null, null, "确定", "");
		}
	}

	public final void onInput(String name, int event, Object data) {
	}

	public final void onTouch(String name, int index) {
	}

	public final void onAction(String action) {
	}
}
