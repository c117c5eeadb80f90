package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen with a top bar, a ScrollList filled from pageInfo between pageStart and pageSize, a
 * soft-key bar and an optional input bar. Subclasses supply the items through createItem.
 */
public abstract class PagedCanvas
		implements
		Callback,
		Touchable,
		InputListener {

	/**
	 * Loads "rc1" while the instance is built, so ImageResources must be usable before any
	 * subclass is constructed.
	 */
	private int nControlWidth = ImageResources.getInstance().
								loadImage(
										"rc1").getWidth();
	private int nControlHeight = ImageResources.getInstance().
								 loadImage(
										 "rc1").getHeight();
	public int nDrawSpace = 0;
	public int backgroundColor = 0xEDF4FC;
	protected ScrollBar scrollBar;
	public ScrollKeyHandler selectionListener;
	private boolean isActive = true;
	protected ListCursor pageInfo;

	public boolean dirty = false;
	public boolean inputActive = false;
	public int mask = 0xF;
	public StringBuffer inputBuffer;
	public int marginX = 0;
	public int scrollOffset = 0;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
	private static Rect leftSoftRect;
	public static Rect rightSoftRect;
	public static int titleBarHeight;
    private MessageBox messageBox = new MessageBox();
	private ListMenu overlayMenu;




	public int listIndex;
	public int viewOffset;
	public int scrollIndex;
	public ScrollList itemList;
	public String leftLabel = null;
	public String rightLabel = null;
	private String[] tips;
	private int tipId = 0;
	private int tipShowTime = 0;
    public boolean showTitleBar = true;

	public boolean needsLayout = false;
	public int direction = -1;
	public int focusIndex = 1;
	public Widget lastSelectedItem = null;
	private String statusText = "";
	private static String oClock = "";
	private static long clockSecond = 0;
	public   String title = null;
	protected boolean selectable = true;


	/**
	 * W - w >> 1 parses as (W - w) / 2, which centres the image: with W 240 and w 40, x is 100.
	 */
	public static void addCenteredIcon(ScrollList list) {
		list.addItem(new TextLabel(screenWidth -
							   ImageResources.getInstance().
							   loadImage("v2").getWidth() >> 1,
							   screenHeight >> 1,
							   ImageResources.getInstance().
							   loadImage("v2")));
	}

	public static int getRightEdgeX() {
		return screenWidth - 7;
	}

	public final void showOverlay(ListMenu menu) {
		if (menu != null) {
			overlayMenu = menu;
			ListMenu.visible = true;
			ListMenu.showBackground = true;
		}
	}



	public final void setHintText(String tipNew) {
		 this.tips = new String[]{tipNew};
	}

	public final void setHintTexts(String[] newtips) {
		this.tips = newtips;
	}


	public PagedCanvas() {
		itemList = new ScrollList(this);
		// titleBarHeight is static and is set here. setScreenSize reads it, so a canvas should exist
		// before the screen size is set.
		titleBarHeight = Math.max(ImageResources.getInstance().
							  loadImage("4").getHeight() +
							  2,
							  MainCanvas.fontMediumHeight + 2);
	}


	public void onscreenDisplayed() {
	}

	public abstract void onEnter();

	/**
	 * Clears the static image cache that every screen shares.
	 */
	public void releaseResources() {
		ImageResources.getInstance();
		ImageResources.clearCache();
	}

	protected void onFocusChanged(boolean longClick, int cmd) {
	}

	protected Widget createItem(int index, int direction, int offsetY) {
		return null;
	}

	/**
	 * Appends items after pageSize, advancing pageSize first, until scrollOffset passes the top of
	 * the soft-key bar. The item that crosses that line is still added.
	 */
	public final void appendItems(int y) {
		scrollOffset = y;
		for (;
			 pageInfo.pageSize + 1 <= pageInfo.lastIndex;
			) {
			pageInfo.pageSize++;
			Widget item = createItem(pageInfo.pageSize, 0, scrollOffset);
			itemList.addItem(item);
			scrollOffset = scrollOffset + item.getTotalHeight();
			if (scrollOffset + Widget.pendingScroll > screenHeight - titleBarHeight) {
				break;
			}
		}
	}



	/**
	 * Inserts items at focusIndex while walking pageStart down. Inside the loop pageStart is the next
	 * index to create; on break it steps back to the topmost inserted item.
	 */
	public final void prependItems(int y) {
		int first = 1;
		// The flag marks the first item reached in this call, not the end of an earlier append.
		pageInfo.reachedEnd = false;
		for (;
			 pageInfo.pageStart >= 0 &&
			 (pageInfo.reachedEnd != true || pageInfo.pageStart != 0);
			) {

			Widget item = createItem(pageInfo.pageStart, 0, 0);
			if (first == 1) {
				item.y = y - item.getTotalHeight();
				first = 0;
				if (item.y >= itemList.clipY ||
					itemList.getItems().size() < nDrawSpace) {
					itemList.insertItem(item, focusIndex);
					pageInfo.pageStart--;
				} else {
					pageInfo.pageStart++;
					break;
				}
			} else {
				Widget nextItem = (Widget) itemList.
								  getItems().
								  elementAt(focusIndex);
				item.y = nextItem.y - item.getTotalHeight();
				if (nextItem.y >= itemList.clipY ||
					itemList.getItems().size() < nDrawSpace) {
					itemList.insertItem(item, focusIndex);
					pageInfo.pageStart--;
				} else {
					pageInfo.pageStart++;
					break;
				}
			}
			// Below 0, pageStart is clamped and reachedEnd is set, which ends the loop at pageStart 0.
			// appendItemsUntilFull uses the same flag for the end of the data; each clears it first.
			if (pageInfo.pageStart < 0) {
				pageInfo.pageStart = 0;
				pageInfo.reachedEnd = true;
			}
		}
		// direction 2 makes the next paint with needsLayout fill and trim both ends.
		direction = 2;
	}
	/**
	 * Creates the item at pageSize before checking for room. Once past the soft-key bar with at
	 * least nDrawSpace items, that item is dropped and pageSize steps back to the last one
	 * added.
	 */
	public final void appendItemsUntilFull(int y) {
		scrollOffset = y;
		// The flag marks the last item reached in this call, not the start of an earlier prepend.
		pageInfo.reachedEnd = false;
		for (; pageInfo.pageSize <= pageInfo.lastIndex &&
			 ( (pageInfo.reachedEnd == true && pageInfo.pageSize ==
				pageInfo.lastIndex) != true);
			) {

			Widget item = createItem(pageInfo.pageSize, 0,
									  scrollOffset);
			if (scrollOffset > screenHeight - titleBarHeight &&
				itemList.getItems().size() >= nDrawSpace) {
				pageInfo.pageSize--;
				break;
			}
			itemList.addItem(item);

			scrollOffset = scrollOffset + item.getTotalHeight();
			pageInfo.pageSize++;
			if (pageInfo.pageSize > pageInfo.lastIndex) {
				pageInfo.pageSize = pageInfo.lastIndex;
				pageInfo.reachedEnd = true;
			}
		}

	}

	public void rebuildList() {
		Widget.pendingScroll = 0;
		if (pageInfo.items.size() == 0) {
			itemList = null;
			itemList = new ScrollList(this);
			itemList.resetLayout();
			itemList.setViewport(0, titleBarHeight, screenWidth,
							   screenHeight - (titleBarHeight << 1));
			scrollOffset = titleBarHeight;
			TextLabel emptyLabel = new TextLabel(screenWidth -
										 MainCanvas.fontSmall.stringWidth(
												 "内容为空") >> 1,
										 screenHeight >> 1);
			emptyLabel.setText("内容为空");
			itemList.addItem(emptyLabel);
			itemList.arrange();
		}
		else {
			// Read before itemList is replaced, so the rebuilt list starts with the focused item
			// at the same y. focusIndex is subtracted because list slots before it hold no data
			// item.
			int startY = itemList.getFocused().y;
			int index = pageInfo.pageStart + itemList.focusIndex - focusIndex;
			itemList = null;
			itemList = new ScrollList(this);
			itemList.resetLayout();
			itemList.setViewport(0, titleBarHeight, screenWidth,
							   screenHeight - (titleBarHeight << 1));
			// Clamped because the data may have shrunk since the focus was taken.
			if (index > pageInfo.lastIndex) {
				index = pageInfo.lastIndex;
			}
			Widget item = createItem(index, 0, startY);
			itemList.addItem(item);
			itemList.arrange();
			lastSelectedItem = item;
			pageInfo.pageSize = index;
			pageInfo.pageStart = index;
			direction = 2;
		}
		setHintText("*键刷新");
		leftLabel = "选项";
		rightLabel = "返回";
	}

	protected void paintContent(Graphics g) {
	}

	public final void paint(Graphics g) {
		if (needsLayout == true) {
			// If content moved up (pendingScroll < 0), fill below the last item. If it moved down, fill
			// above the first. direction 2 does both.
			if (Widget.pendingScroll < 0 || direction == 2) {
				Widget endItem;
				while ( ((endItem = (Widget) itemList.getItems().
						 lastElement()).y + Widget.pendingScroll <
						 screenHeight - titleBarHeight && pageInfo.pageSize +
						 1 <= pageInfo.lastIndex) ||
					   (itemList.getItems().size() < nDrawSpace &&
						pageInfo.lastIndex >= nDrawSpace &&
						pageInfo.pageSize + 1 <= pageInfo.lastIndex)
						) {
					appendItems(endItem.y + endItem.
											getTotalHeight());
				}

				// Drops leading items only while they are invisible and more than nDrawSpace
				// remain.
				while (itemList.getItems().size() > nDrawSpace) {
					Widget topItem = (Widget) itemList.getItems().
									 elementAt(focusIndex);
					if (topItem.visible != true) {
						itemList.getItems().removeElementAt(focusIndex);
						pageInfo.pageStart++;
					} else {
						break;
					}
				}

				selectionListener.setRange(focusIndex,
										 itemList.getItems().
										 size() - 1);
			}

			if (Widget.pendingScroll > 0 || direction == 2) {

				Widget topItem;
				while ( ((topItem = (Widget) itemList.getItems().
						 elementAt(focusIndex)).y + topItem.getTotalHeight() +
						 Widget.pendingScroll >=
						 itemList.clipY &&
						 pageInfo.pageStart - 1 >= 0) ||
					   (itemList.getItems().size() < nDrawSpace &&
						pageInfo.lastIndex >= nDrawSpace &&
						pageInfo.pageStart - 1 >= 0)
						) {
					// insert earlier items above the first one until the clip top is passed
					while (pageInfo.pageStart - 1 >= 0) {
						pageInfo.pageStart--;
						Widget nextItem = (Widget) itemList.getItems().
										  elementAt(focusIndex);
						Widget item = createItem(pageInfo.pageStart, 0,
												  scrollOffset);
						item.y = nextItem.y - item.getTotalHeight();
						itemList.insertItem(item, focusIndex);
						if (item.y < itemList.clipY) {
							break;
						}
					}
				}


				while (itemList.getItems().size() > nDrawSpace) {
					Widget endItem = (Widget) itemList.getItems().
									 lastElement();
					if (endItem.visible != true) {
						itemList.getItems().
								removeElementAt(itemList.getItems().
										size() - 1);
						pageInfo.pageSize--;
					} else {
						break;
					}
				}
				if (lastSelectedItem != null) {
					itemList.selectItem(lastSelectedItem, true);
					lastSelectedItem = null;
				}
				selectionListener.setRange(focusIndex,
										 itemList.getItems().
										 size() - 1);
			}

			direction = -1;
		}

		// Everything up to the soft-key bar, the top bar included, is drawn only when no menu is
		// open, or on the first frame after showOverlay. Painting overlayMenu clears showBackground.
		if (ListMenu.visible && ListMenu.showBackground || !ListMenu.visible) {
			itemList.animateScroll();
			itemList.processItems();
			paintContent(g);
			itemList.paint(g);


		if (scrollBar != null) {

			int lastIndex = pageInfo.lastIndex;
			if (lastIndex < 0) {
				scrollBar.visible = false;
			}
			else if (scrollBar.scrollable == true) {
                scrollBar.visible = true;
				int position = pageInfo.pageStart + itemList.focusIndex - focusIndex;
				if (position <= 0) {
					scrollBar.positionY = itemList.clipY;
				}
				else {

					// Multiplying before dividing keeps integer precision. With height 320, clipY
					// 30, bar 30, end 100 and position 50, this gives 50 * 230 / 100 + 60 = 175,
					// capped at 260.
					position = position * (screenHeight - itemList.clipY -
							 titleBarHeight -
							 30) /
						lastIndex + itemList.clipY +
							 30;
					int maxScrollPositionY = screenHeight -
											 titleBarHeight -
											 30;
					position = position > maxScrollPositionY ? maxScrollPositionY : position;
					scrollBar.positionY = position;
				}
			}
			if (scrollBar.visible == true) {
				scrollBar.paint(g);
			}
		}

		paintSubItems(g);

		if (showTitleBar == true) {
			int titleHeight = ImageResources.getInstance().
							  loadImage("12").getHeight();
			int iconHeight = ImageResources.getInstance().
							 loadImage("4").getHeight();
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, titleBarHeight);
			g.drawImage(ImageResources.getInstance().
						loadImage("4"),
						marginX + 4,
						titleBarHeight - iconHeight >> 1,
						Graphics.TOP | Graphics.LEFT);
			g.setColor(0xE8E8E8);
			if(title != null){
				g.setFont(MainCanvas.fontMedium);
				g.setColor(0xFFFFFF);
				g.drawString(title,
						screenWidth >> 1,
						titleBarHeight - MainCanvas.fontMediumHeight >> 1,
						Graphics.HCENTER | Graphics.TOP);
			}
			else {
			g.drawImage(ImageResources.getInstance().
						loadImage("12"),
						screenWidth -
						ImageResources.getInstance().
						loadImage("12").getWidth() >>
						1, titleBarHeight - titleHeight >> 1,
						Graphics.TOP | Graphics.LEFT);
			}
			int statusWidth;
			if (statusText.length() > 0) {
				g.setFont(MainCanvas.fontMedium);
				g.setColor(0xFFFFFF);
				g.drawString(statusText, screenWidth - 2, titleBarHeight -
							 MainCanvas.fontMediumHeight >> 1,
							 Graphics.RIGHT | Graphics.TOP);
				statusWidth = MainCanvas.fontMedium.stringWidth(statusText);

			}
			else {
				g.setFont(MainCanvas.fontMedium);
				if (oClock.equals("")) {
					oClock = CommonUtils.formatDateTime(System.
							currentTimeMillis(),
														(byte) 2);
				}
				// Refreshed on the first frame of each new second.
				if (System.currentTimeMillis() / 1000 != clockSecond) {
					clockSecond = System.currentTimeMillis() / 1000;
					oClock = CommonUtils.formatDateTime(System.
							currentTimeMillis(),
														(byte) 2);
				}
				g.setColor(0xFFFFFF);
				g.drawString(oClock, screenWidth - 2,
							 titleBarHeight -
							 MainCanvas.fontMediumHeight >> 1,
							 Graphics.RIGHT | Graphics.TOP);
				statusWidth = MainCanvas.fontMedium.stringWidth(oClock);
			}
			// The message icon is skipped on frames whose millisecond time is a multiple of 5.
			if (!AppConfig.requestCache.
				isEmpty() && System.currentTimeMillis() % 5 != 0) {
				g.drawImage(ImageResources.getInstance().loadImage("13"),
							screenWidth -
							statusWidth - 4,
							titleBarHeight -
							ImageResources.getInstance().
							loadImage("13").getHeight() >>
							1,
							Graphics.RIGHT | Graphics.TOP);
			}
		}
		}

		if (leftLabel != null || rightLabel != null) {
			ImageUtil.tileHorizontal(g,
					ImageResources.getInstance().loadImage("16"),
					0, screenHeight - titleBarHeight,
					screenWidth, titleBarHeight);
		}

		// The shift binds after the subtraction, so (bar height - font height) / 2 centres text in
		// the bar.
		int fontMarginY = titleBarHeight - MainCanvas.fontMediumHeight >> 1;
		if (leftLabel != null) {
			g.setFont(MainCanvas.fontMedium);
			 g.setColor(0xE7E7E7);
			g.drawString(leftLabel, 4, screenHeight - fontMarginY,
						 Graphics.LEFT |
						 Graphics.BASELINE);
		}
		if (rightLabel != null) {
			g.setFont(MainCanvas.fontMedium);
			g.setColor(0xE7E7E7);
			g.drawString(rightLabel, screenWidth,
						 screenHeight - fontMarginY,
						 Graphics.RIGHT |
						 Graphics.BASELINE);
		}
		if (tips != null) {
			// Each tip stays for 31 frames. The wrap check also covers a shorter array set in the
			// meantime.
			tipShowTime++;
			if (tipShowTime > 30) {
				tipShowTime = 0;
				tipId++;
			}
			if (tipId >= tips.length) {
				tipId = 0;
			}
			g.setFont(MainCanvas.fontMedium);
			g.setColor(0xC6C6C6);
			g.drawString(tips[tipId], screenWidth >> 1,
						 screenHeight - fontMarginY,
						 Graphics.HCENTER | Graphics.BASELINE);
		}


		g.setFont(MainCanvas.fontSmall);

		if (inputActive == true) {
			// hide the input bar on one group of keys, show it again on the others
			if ( (MainCanvas.currentKeys & 0xC00) != 0) {
				mask = 0;
			}
			else if ( (MainCanvas.currentKeys & 0x4013FF) != 0) {
				mask = 0xf;
			}
		}

		if (inputActive == true && mask > 0 && inputBuffer.length() != 0) {
			if (leftLabel == null && rightLabel == null) {
				ImageUtil.drawTriPartBar(g,
										 ImageResources.getInstance().
										 loadImage("rc1"),
										 ImageResources.getInstance().
										 loadImage("rc2"),
										 ImageResources.getInstance().
										 loadImage("rc3"),
										 marginX,
										 screenHeight - nControlHeight,
										 screenWidth);
				g.setColor(0xEDEDED);
				g.fillRect(marginX + nControlWidth + 4,
						   screenHeight - nControlHeight + 3,
						   screenWidth -
						   (marginX << 1) -
						   nControlWidth - 8,
						   nControlHeight - 6);
				g.setColor(0x191919);
				g.drawString(inputBuffer.toString(),
							 marginX + nControlWidth + 4,
							 screenHeight - 5,
							 Graphics.LEFT |
							 Graphics.BASELINE);
			}
			else {
				// With soft labels shown, the input bar sits above the soft-key bar, and that bar
				// is redrawn so the delete text replaces the right label.
				ImageUtil.drawTriPartBar(g,
										 ImageResources.getInstance().
										 loadImage("rc1"),
										 ImageResources.getInstance().
										 loadImage("rc2"),
										 ImageResources.getInstance().
										 loadImage("rc3"),
										 marginX,
										 screenHeight - nControlHeight -
										 titleBarHeight,
										 screenWidth);
				g.setColor(0xEDEDED);
				g.fillRect(marginX + nControlWidth + 4,
						   screenHeight - nControlHeight + 3 -
						   titleBarHeight,
						   screenWidth -
						   (marginX << 1) -
						   nControlWidth - 8,
						   nControlHeight - 6);
				g.setColor(0x191919);
				g.drawString(inputBuffer.toString(),
							 marginX + nControlWidth + 4,
							 screenHeight - 5 - titleBarHeight,
							 Graphics.LEFT |
							 Graphics.BASELINE);

				ImageUtil.tileHorizontal(g,
						ImageResources.getInstance().loadImage("16"),
						0,
						screenHeight - titleBarHeight, screenWidth,
						titleBarHeight);
				fontMarginY = titleBarHeight -
							  MainCanvas.fontMediumHeight >> 1;
				g.setFont(MainCanvas.fontMedium);
				g.setColor(0xE7E7E7);
				g.drawString("删除", screenWidth,
							 screenHeight - fontMarginY,
							 Graphics.RIGHT |
							 Graphics.BASELINE);
			}


		}
		// Returning here leaves overlayMenu unpainted while a message box is shown.
		if (MessageBox.visible == true && messageBox != null) {
			messageBox.paint(g);
			return;
		}

		if (ListMenu.visible && overlayMenu != null) {
			overlayMenu.paint(g);
			ListMenu.showBackground = false;
		}

	}

	protected void paintSubItems(Graphics g) {
	}

	public final int getListIndex() {
		return listIndex;
	}


	public final void setListIndex(int index) {
		listIndex = index;
	}


	/**
	 * Soft-key hit rects of 30 × 20 at the bottom corners, placed with the current titleBarHeight.
	 */
	public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
		leftSoftRect = new Rect(0, screenHeight - titleBarHeight, 30, 20);
		rightSoftRect = new Rect(screenWidth - 30, screenHeight - titleBarHeight, 30,
								 20);
	}



	protected boolean isReady() {
		return true;
	}


	protected void resetTheme() {
		MainCanvas.pauseInput();
		MainCanvas.enableInput();
	}


	public final void setActive(boolean active) {
		isActive = active;
	}






	/**
	 * Each stage runs only if the one before returned true: message box, focus box, isReady, then
	 * the list. Key flags are processed last, and only when the screen is active.
	 */
	public final void update() {
		boolean proceed = true;
		if (MessageBox.visible == true) {
			proceed = MessageBox.handleKey();
		}
		if (ListMenu.visible && proceed) {
			proceed = overlayMenu.handleKeys();
		}
		if (proceed == true) {
			proceed = isReady();
		}
		if (proceed == true) {
			proceed = itemList.handleKeys();
		}
		if (proceed == true && isActive == true && selectionListener != null) {
			selectionListener.processKeyFlags();
		}

	}
}
