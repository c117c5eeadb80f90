/*
 * Shows the saved drafts from the ShareManager history as a paged, scrolling list, with resend,
 * edit and delete buttons on each row. onEnter resets the screen state and calls
 * onFocusChanged(true, 0), which rebuilds the list and uses createItem to build each row. Button
 * presses arrive in onInput, which publishes the draft, opens the editor or deletes the draft.
 * Publish results come back through onResult, which removes the sent draft on success and rebuilds
 * the list through the listener field. isReady handles two soft-key bits: one opens a clear-all
 * menu whose choice reaches onTouch, and the other navigates back to viewOffset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DraftScreen extends PagedCanvas implements ResponseListener {
	/**
	 * The ShareManager singleton, used here only for the draft count in the title and the null
	 * check before deleting.
	 */
	private ShareManager draftStore;

	/**
	 * All callbacks and publish requests go through this field, which releaseResources sets to
	 * null and onEnter back to this screen.
	 */
	private Object listener = this;
	/**
	 * The history Vector, also handed to pageInfo as its items, which createItem then reads by
	 * index.
	 */
	private Vector drafts;

	/**
	 * The draft last resent through sendAgain. onResult removes it by key on success, and onEnter
	 * clears it.
	 */
	private NewsItem currentDraft;

	public DraftScreen() {
		this.selectionListener = new ScrollKeyHandler(this);
		this.draftStore = ShareManager.getInstance();
		this.pageInfo = new ListCursor();
		this.needsLayout = true;
		// Used as the lower bound of the selectable range that onFocusChanged passes to setRange.
		this.focusIndex = 1;

		// The scroll bar starts below the title bar and leaves a bar-sized strip at the bottom.
		// For example, with screenHeight 320 and titleBarHeight 30, it sits at y 30 and is 260
		// tall.
		this.scrollBar = new ScrollBar(titleBarHeight, titleBarHeight, screenHeight - (titleBarHeight << 1));
		this.scrollBar.visible = true;
	}

	/**
	 * Only direction 0 reloads the drafts. With fresh true the list is rebuilt from a new
	 * ScrollList; with fresh false, rows are appended to the existing list. Every call resets the
	 * selection range, the title and the soft-key labels.
	 */
	public final void onFocusChanged(boolean fresh, int direction) {
		if (direction == 0) {
			this.drafts = ShareManager.getInstance().getHistory();
			this.pageInfo.setItems(this.drafts);
			if (!fresh) {
				// -------- append mode --------
				if (this.pageInfo.getCount() == 0) {
					// Centres the empty-drafts label horizontally. For example, on a 240-wide
					// screen with a 60-wide text, x = (240 - 60) >> 1 = 90.
					TextLabel emptyLabel = new TextLabel((screenWidth - MainCanvas.fontSmall.stringWidth("草稿箱为空")) >> 1,
							screenHeight >> 1);
					emptyLabel.setText("草稿箱为空");
					this.itemList.addItem(emptyLabel);
				} else
					appendItems(titleBarHeight);

				this.itemList.arrange();
			} else {
				// -------- replace mode --------
				this.itemList = new ScrollList(this);
				this.itemList.clear();
				this.itemList.resetLayout();
				this.itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));

				// Resetting the scroll offset and the page start and size makes paging begin again
				// at the first draft.
				this.scrollOffset = titleBarHeight;
				this.pageInfo.pageSize = 0;
				this.pageInfo.pageStart = 0;

				if (this.pageInfo.getCount() == 0) {
					TextLabel emptyLabel = new TextLabel((screenWidth - MainCanvas.fontSmall.stringWidth("草稿箱为空")) >> 1,
							screenHeight >> 1);
					emptyLabel.setText("草稿箱为空");
					this.itemList.addItem(emptyLabel);
				} else
					appendItemsUntilFull(titleBarHeight);

				this.itemList.arrange();
			}
		}

		// 重置选中范围
		this.selectionListener.setRange(this.focusIndex, this.itemList.getItems().size() - 1);
		// Shows the store's draft count in brackets, for example 草稿箱(3).
		this.title = new StringBuffer("草稿箱(").append(this.draftStore.getCount()).append(")").toString();
		this.leftLabel = "选项";
		this.rightLabel = "返回";
	}

	/**
	 * Builds the row for the draft at itemIdx, placed at yPos: the draft's text, time and image or
	 * file markers, followed by three buttons that report back to this screen's onInput.
	 */
	protected final Widget createItem(int itemIdx, int direction, int yPos) {
		int btnY = 0;
		NewsItem draft = (NewsItem) this.pageInfo.items.elementAt(itemIdx);

		PlainItemView itemView = new PlainItemView(0, yPos);
		itemView.dark = true;
		itemView.setContent(draft.hasSourceName, "", draft.text, draft.displayTime, 0, 0);
		itemView.itemView.setImageCount(draft.imageCount, draft.hasFile);
		itemView.itemView.setLayoutMode(4); // 设置文本颜色
		// The row is 5 pixels taller than its text block, so a text height of 80 gives a row
		// height of 85.
		itemView.basePosition = itemView.itemView.getTotalHeight() + 5;
		itemView.height = itemView.basePosition;

		// “再发一次”按钮
		ButtonItem resendBtn = new ButtonItem(0, btnY, "sendAgain");
		resendBtn.bordered = false;
		// Each button carries the draft's key, which onInput uses with findById to find the
		// draft again.
		resendBtn.userData = draft.key;
		// 按钮图片
		resendBtn.setIconImages(ImageResources.getInstance().loadImage("c1"),
				ImageResources.getInstance().loadImage("c2"));
		resendBtn.index = 0;
		// 设置监听器接收 onInput 回调
		resendBtn.setListener(this);
		itemView.addChild(resendBtn);

		// “编辑”按钮
		ButtonItem editBtn = new ButtonItem(0, btnY, "editor");
		editBtn.bordered = false;
		editBtn.userData = draft.key;
		// 按钮图片
		editBtn.setIconImages(ImageResources.getInstance().loadImage("c3"),
				ImageResources.getInstance().loadImage("c4"));
		editBtn.index = 1;
		// 设置监听器接收 onInput 回调
		editBtn.setListener(this);
		itemView.addChild(editBtn);

		// “删除”按钮
		ButtonItem delBtn = new ButtonItem(0, btnY, "delDraft");
		delBtn.bordered = false;
		delBtn.userData = draft.key;
		// 按钮图片
		delBtn.setIconImages(ImageResources.getInstance().loadImage("b1"),
				ImageResources.getInstance().loadImage("b2"));
		delBtn.index = 1;
		// 设置监听器接收 onInput 回调
		delBtn.setListener(this);
		itemView.addChild(delBtn);

		itemView.onVisibilityChanged(true);

		return itemView;
	}

	public final void onEnter() {
		this.backgroundColor = 0xB1D4F4;
		System.out.println("进入草稿界面");
		this.currentDraft = null;
		this.listener = this;
		Integer viewId;
		Object[] dataArr = (Object[]) ScreenManager.getInstance().getPendingData();
		// Pending data from the previous screen is an Object array; when its first element is
		// Integer 1, that value becomes the viewOffset that isReady later navigates back to.
		if (dataArr != null && (viewId = ((Integer) dataArr[0])).intValue() == 1) {
			this.viewOffset = viewId.intValue();
		}
		// Clearing the pending data stops it from being read again on the next entry.
		ScreenManager.getInstance().setPendingData(null);
		onFocusChanged(true, 0);
	}

	/**
	 * Saves the focused row in pendingIndex before clearing the list. Nulling listener makes
	 * publish results that arrive later skip the rebuild. Any overlay is closed.
	 */
	public final void releaseResources() {
		super.releaseResources();
		this.listener = null;

		this.itemList.pendingIndex = this.itemList.focusIndex;
		this.itemList.clear();

		showOverlay(null);
	}

	protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

	protected final void paintContent(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Returns false when a soft key was handled, so the caller stops there; otherwise returns
	 * true. The menu id "none" is the one onTouch matches.
	 */
	protected final boolean isReady() {
		if ((MainCanvas.currentKeys & 32768) != 0) {
			String[] menuItems = { "清空草稿箱" };
			ListMenu menu = new ListMenu("none", menuItems, this);
			showOverlay(menu);
			return false;
		} else if ((MainCanvas.currentKeys & 65536) != 0) {
			ScreenManager.getInstance().navigateTo(this.viewOffset, null);
			ScreenManager.getInstance().setPendingData(null);
			ListMenu.visible = false;
			// Clearing the key state and hiding the menu keeps the same press from being handled
			// again.
			MainCanvas.currentKeys = 0;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 6002 is a publish result and 6017 is a forward result. On success, the draft being resent is
	 * removed and the list rebuilt; with no current draft nothing is removed. A result that arrives
	 * after the screen was released (listener null) rebuilds nothing.
	 */
	public final void onResult(int requestState, int resultCode, String resultData) {
		// Request states other than 6002 and 6017 are ignored. On failure, 6002 rebuilds the list
		// before showing resultData, while 6017 only shows the message.
		switch (requestState) {
		case 6002:
			if (resultCode == 200) {
				// 发送 MO 分享成功
				if (this.currentDraft != null)
					ShareManager.removeItem(this.currentDraft.key, -1);
				MessageBox.show(3, "发送MO分享成功", null, null, "确定", null);
				if (this.listener != null)
					((DraftScreen) this.listener).onFocusChanged(true, 0);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return;
			} else {
				if (this.listener != null)
					((DraftScreen) this.listener).onFocusChanged(true, 0);
				MessageBox.show(3, resultData, null, null, "确定", null);
			}
			return;

		case 6017:
			// 转发 MO分享成功
			if (resultCode == 200) {
				if (this.currentDraft != null)
					ShareManager.removeItem(this.currentDraft.key, -1);
				MessageBox.show(3, "转发送MO分享成功", null, null, "确定", null);
				if (this.listener != null)
					((DraftScreen) this.listener).onFocusChanged(true, 0);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;
				return;
			}
			MessageBox.show(3, resultData, null, null, "确定", null);
			return;
		}
	}

	/**
	 * Dispatches on the button command; userData is the draft key set in createItem.
	 */
	public final void onInput(String command, int itemIndex, Object userData) {
		// 发贴处理
		if (command.equals("sendAgain")) {
			NewsItem draft = ShareManager.findById((String) userData);
			this.currentDraft = draft;
			String text = draft.text;
			System.out.println("发送MO分享");
			boolean isForward = false;
			// A non-empty forwardId marks the draft as a forward. forwardId must not be null.
			if (!draft.forwardId.equals("")) {
				isForward = true;
			}
			if (text.length() == 0) {
				MessageBox.show(0, "内容不能为空", null, null, "确定", null);
				return;
			}
			// The limit counts bytes in the platform default encoding, not characters, so
			// multi-byte text reaches 10000 with fewer characters.
			if (text.getBytes().length > 10000) {
				MessageBox.show(0, "MO分享内容长度必须不大于10000", null, null, "确定", null);
				return;
			}
			// A forward also passes forwardId. Images are passed only when the list is non-empty;
			// otherwise null is passed or the overload without images is used.
			if (isForward) {
				// 转发MO分享
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("转发MO分享中");
				if (draft.images != null && draft.images.size() > 0)
					ShareManager.getInstance().publish(((ResponseListener) this.listener), text, draft.forwardId,
							draft.images, AppConfig.syncToWeibo);
				else
					ShareManager.getInstance().publish((ResponseListener) this.listener, text, draft.forwardId, null,
							AppConfig.syncToWeibo);
			} else {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("发表MO分享中");
				if (draft.images != null && draft.images.size() > 0)
					ShareManager.getInstance().publish((ResponseListener) this.listener, text, draft.images,
							AppConfig.syncToWeibo);
				else
					ShareManager.getInstance().publish((ResponseListener) this.listener, text, AppConfig.syncToWeibo);
			}
		}
		// 编辑将草稿箱中的分享
		else if (command.equals("editor")) {
			System.out.println("编辑草稿");
			NewsItem draft = ShareManager.findById((String) userData);
			// The editor screen, 75, receives an array of Integer 78 and the draft.
			Object[] dataArr = new Object[2];
			dataArr[0] = new Integer(78);
			dataArr[1] = draft;
			ScreenManager.getInstance().navigateTo(75, dataArr, false);
			MainCanvas.currentKeys = 0;
			ListMenu.visible = false;
		} else if (command.equals("delDraft")) { // 删除草稿
			System.out.println("删除草稿");
			if (this.draftStore != null) {
				ShareManager.removeItem((String) userData, -1);
				((DraftScreen) this.listener).onFocusChanged(true, 0);
			}
		}
	}

	/**
	 * Choice 0 of the clear menu deletes the whole history and rebuilds the list.
	 */
	public final void onTouch(String dialogId, int choiceIndex) {
		if (dialogId.equals("none")) {
			switch (choiceIndex) {
			case 0:
				ShareManager.clearHistory();
				((DraftScreen) this.listener).onFocusChanged(true, 0);
				ListMenu.visible = false;
				MainCanvas.currentKeys = 0;

			default:
				return;
			}
		}
	}

	public final void onAction(String action) {
	}
}
