package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base screen with a top bar, a ScrollList filled from pageDeque between pageTop and pageBottom, a
 * soft-key bar and an optional input bar. Subclasses supply the items through createItem.
 */
public abstract class PagedCanvas
		implements
		Callback,
		IntStringListener,
		ObjectResultListener {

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
	public int nBackgroundColor = 0xEDF4FC;
	protected ScrollBar scrollIndicator;
	public ScrollKeyHandler keyInputManager;
	private boolean isActive = true;
	protected ListCursor pageDeque;

	public boolean needRedraw = false;
	public boolean displayText = false;
	public int mask = 0xF;
	public StringBuffer showString;
	public int marginX = 0;
	public int offset = 0;

    public static int GetScreenW = 0;
    public static int GetScreenH = 0;
	private static Rect leftSoftRect;
	public static Rect rightSoftRect;
	public static int nBarHeight;
    private MessageBox messageBox = new MessageBox();
	private ListMenu focusBox;




	public int listIndex;
	public int scrollIndex;
	public ScrollList itemList;
	public String leftLabel = null;
	public String rightLabel = null;
	private String[] tips;
	private int tipId = 0;
	private int tipShowTime = 0;
    public boolean displayTopBar = true;

	public boolean resetList = false;
	public int direction = -1;
	public int topIndex = 1;
	public Widget lastSelectedItem = null;
	private String all = "";
	private static String oClock = "";
	public   String topTitleFranchise = null;
	protected boolean enabled = true;


	/**
	 * W - w >> 1 parses as (W - w) / 2, which centres the image: with W 240 and w 40, x is 100.
	 */
	public static void addCenterImage(ScrollList list) {
		list.addItem(new Label(GetScreenW -
							   ImageResources.getInstance().
							   loadImage("v2").getWidth() >> 1,
							   GetScreenH >> 1,
							   ImageResources.getInstance().
							   loadImage("v2")));
	}

	public static int getContentWidth() {
		return GetScreenW - 7;
	}

	public final void showFocusBox(ListMenu fb) {
		if (fb != null) {
			focusBox = fb;
			ListMenu.active = true;
			ListMenu.showBackground = true;
		}
	}



	public final void setTips(String tipNew) {
		 this.tips = new String[]{tipNew};
	}

	public final void setTipsArray(String[] newtips) {
		this.tips = newtips;
	}


	public PagedCanvas() {
		itemList = new ScrollList(this);
		// nBarHeight is static and is set here. setScreenSize reads it, so a canvas should exist
		// before the screen size is set.
		nBarHeight = Math.max(ImageResources.getInstance().
							  loadImage("4").getHeight() +
							  2,
							  MainCanvas.fontMediumHeight + 2);
	}


	public void onscreenDisplayed() {
	}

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
	 * Appends items after pageBottom, advancing pageBottom first, until offset passes the top of
	 * the soft-key bar. The item that crosses that line is still added.
	 */
	public final void prependItemsToEndOfPage(int y) {
		offset = y;
		for (;
			 pageDeque.pageBottom + 1 <= pageDeque.end;
			) {
			pageDeque.pageBottom++;
			Widget itema = createItem(pageDeque.pageBottom, 0, offset);
			itemList.addItem(itema);
			offset = offset + itema.getTotalHeight();
			if (offset + Widget.offsetY > GetScreenH - nBarHeight) {
				break;
			}
		}
	}



	/**
	 * Inserts items at topIndex while walking pageTop down. Inside the loop pageTop is the next
	 * index to create; on break it steps back to the topmost inserted item.
	 */
	public final void prepareBefore(int y) {
		int i = 1;
		for (;
			 pageDeque.pageTop >= 0 &&
			 (pageDeque.dirty != true || pageDeque.pageTop != 0);
			) {

			Widget itema = createItem(pageDeque.pageTop, 0, 0);
			if (i == 1) {
				itema.y = y - itema.getTotalHeight();
				i = 0;
				if (itema.y >= itemList.clipY ||
					itemList.getItems().size() < nDrawSpace) {
					itemList.insertItem(itema, topIndex);
					pageDeque.pageTop--;
				} else {
					pageDeque.pageTop++;
					break;
				}
			} else {
				Widget nextItem = (Widget) itemList.
								  getItems().
								  elementAt(topIndex);
				itema.y = nextItem.y - itema.getTotalHeight();
				if (nextItem.y >= itemList.clipY ||
					itemList.getItems().size() < nDrawSpace) {
					itemList.insertItem(itema, topIndex);
					pageDeque.pageTop--;
				} else {
					pageDeque.pageTop++;
					break;
				}
			}
			// Below 0, pageTop is clamped and dirty is set, which ends the loop at pageTop 0. The
			// same flag also stops appendItemsUntilFull at the end of the data.
			if (pageDeque.pageTop < 0) {
				pageDeque.pageTop = 0;
				pageDeque.dirty = true;
			}
		}
		// direction 2 makes the next paint with resetList fill and trim both ends.
		direction = 2;
	}
	/**
	 * Creates the item at pageBottom before checking for room. Once past the soft-key bar with at
	 * least nDrawSpace items, that item is dropped and pageBottom steps back to the last one
	 * added.
	 */
	public final void appendItemsUntilFull(int y) {
		offset = y;
		for (; pageDeque.pageBottom <= pageDeque.end &&
			 ( (pageDeque.dirty == true && pageDeque.pageBottom ==
				pageDeque.end) != true);
			) {

			Widget itema = createItem(pageDeque.pageBottom, 0,
									  offset);
			if (offset > GetScreenH - nBarHeight &&
				itemList.getItems().size() >= nDrawSpace) {
				pageDeque.pageBottom--;
				break;
			}
			itemList.addItem(itema);

			offset = offset + itema.getTotalHeight();
			pageDeque.pageBottom++;
			if (pageDeque.pageBottom > pageDeque.end) {
				pageDeque.pageBottom = pageDeque.end;
				pageDeque.dirty = true;
			}
		}

	}

	public void refresh() {
		Widget.offsetY = 0;
		if (pageDeque.items.size() == 0) {
			// savedState carries the old list's state over to the new list; it is restored below.
			ScrollList.savedState = itemList.state;
			itemList = null;
			itemList = new ScrollList(this);
			itemList.init();
			itemList.setBounds(0, nBarHeight, GetScreenW,
							   GetScreenH - (nBarHeight << 1));
			offset = nBarHeight;
			Label emptyLabel = new Label(GetScreenW -
										 MainCanvas.fontSmall.stringWidth(
												 "内容为空") >> 1,
										 GetScreenH >> 1);
			emptyLabel.setText("内容为空");
			itemList.addItem(emptyLabel);
			itemList.layout();
		}
		else {
			// Read before itemList is replaced, so the rebuilt list starts with the focused item
			// at the same y. topIndex is subtracted because list slots before it hold no data
			// item.
			int startY = itemList.getCurrentItem().y;
			int index = pageDeque.pageTop + itemList.focusIndex - topIndex;
			ScrollList.savedState = itemList.state;
			itemList = null;
			itemList = new ScrollList(this);
			itemList.init();
			itemList.setBounds(0, nBarHeight, GetScreenW,
							   GetScreenH - (nBarHeight << 1));
			// Clamped because the data may have shrunk since the focus was taken.
			if (index > pageDeque.end) {
				index = pageDeque.end;
			}
			Widget itema = createItem(index, 0, startY);
			itemList.addItem(itema);
			itemList.layout();
			lastSelectedItem = itema;
			pageDeque.pageBottom = index;
			pageDeque.pageTop = index;
			direction = 2;
		}
		itemList.state = ScrollList.savedState;
		setTips("*键刷新");
		leftLabel = "选项";
		rightLabel = "返回";
	}

	protected void drawContent(Graphics g) {
	}

	public final void paint(Graphics g) {
		if (resetList == true) {
			// If content moved up (offsetY < 0), fill below the last item. If it moved down, fill
			// above the first. direction 2 does both.
			if (Widget.offsetY < 0 || direction == 2) {
				Widget endItem;
				while ( ((endItem = (Widget) itemList.getItems().
						 lastElement()).y + Widget.offsetY <
						 GetScreenH - nBarHeight && pageDeque.pageBottom +
						 1 <= pageDeque.end) ||
					   (itemList.getItems().size() < nDrawSpace &&
						pageDeque.end >= nDrawSpace &&
						pageDeque.pageBottom + 1 <= pageDeque.end)
						) {
					prependItemsToEndOfPage(endItem.y + endItem.
											getTotalHeight());
				}

				// Drops leading items only while they are invisible and more than nDrawSpace
				// remain.
				while (itemList.getItems().size() > nDrawSpace) {
					Widget topItem = (Widget) itemList.getItems().
									 elementAt(topIndex);
					if (topItem.visible != true) {
						itemList.getItems().removeElementAt(topIndex);
						pageDeque.pageTop++;
					} else {
						break;
					}
				}

				keyInputManager.setRange(topIndex,
										 itemList.getItems().
										 size() - 1);
			}

			if (Widget.offsetY > 0 || direction == 2) {

				Widget topItem;
				while ( ((topItem = (Widget) itemList.getItems().
						 elementAt(topIndex)).y + topItem.getTotalHeight() +
						 Widget.offsetY >=
						 itemList.clipY &&
						 pageDeque.pageTop - 1 >= 0) ||
					   (itemList.getItems().size() < nDrawSpace &&
						pageDeque.end >= nDrawSpace &&
						pageDeque.pageTop - 1 >= 0)
						) {
					// insert earlier items above the first one until the clip top is passed
					while (pageDeque.pageTop - 1 >= 0) {
						pageDeque.pageTop--;
						Widget nextItem = (Widget) itemList.getItems().
										  elementAt(topIndex);
						Widget itema = createItem(pageDeque.pageTop, 0,
												  offset);
						itema.y = nextItem.y - itema.getTotalHeight();
						itemList.insertItem(itema, topIndex);
						if (itema.y < itemList.clipY) {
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
						pageDeque.pageBottom--;
					} else {
						break;
					}
				}
				if (lastSelectedItem != null) {
					itemList.selectItem(lastSelectedItem, true);
					lastSelectedItem = null;
				}
				keyInputManager.setRange(topIndex,
										 itemList.getItems().
										 size() - 1);
			}

			direction = -1;
		}

		// Everything up to the soft-key bar, the top bar included, is drawn only when no menu is
		// open, or on the first frame after showFocusBox. Painting focusBox clears showBackground.
		if (ListMenu.active && ListMenu.showBackground || !ListMenu.active) {
			itemList.update();
			itemList.prepare();
			drawContent(g);
			itemList.paint(g);


		if (scrollIndicator != null) {

			int i = pageDeque.end;
			if (i < 0) {
				scrollIndicator.visible = false;
			}
			else if (scrollIndicator.scrollable == true) {
                scrollIndicator.visible = true;
				int position = pageDeque.pageTop + itemList.focusIndex - topIndex;
				if (position <= 0) {
					scrollIndicator.positionY = itemList.clipY;
				}
				else {

					// Multiplying before dividing keeps integer precision. With height 320, clipY
					// 30, bar 30, end 100 and position 50, this gives 50 * 230 / 100 + 60 = 175,
					// capped at 260.
					position = position * (GetScreenH - itemList.clipY -
							 nBarHeight -
							 30) /
						i + itemList.clipY +
							 30;
					int maxScrollPositionY = GetScreenH -
											 nBarHeight -
											 30;
					position = position > maxScrollPositionY ? maxScrollPositionY : position;
					scrollIndicator.positionY = position;
				}
			}
			if (scrollIndicator.visible == true) {
				scrollIndicator.paint(g);
			}
		}

		paintSubItems(g);

		if (displayTopBar == true) {
			int titleHeight = ImageResources.getInstance().
							  loadImage("12").getHeight();
			int iconHeight = ImageResources.getInstance().
							 loadImage("4").getHeight();
			g.setColor(0);
			g.fillRect(0, 0, GetScreenW, nBarHeight);
			g.drawImage(ImageResources.getInstance().
						loadImage("4"),
						marginX + 4,
						nBarHeight - iconHeight >> 1,
						Graphics.TOP | Graphics.LEFT);
			g.setColor(0xE8E8E8);
			if(topTitleFranchise != null){
				g.setFont(MainCanvas.fontMedium);
				g.setColor(0xFFFFFF);
				g.drawString(topTitleFranchise,
						GetScreenW >> 1,
						nBarHeight - MainCanvas.fontMediumHeight >> 1,
						Graphics.HCENTER | Graphics.TOP);
			}
			else {
			g.drawImage(ImageResources.getInstance().
						loadImage("12"),
						GetScreenW -
						ImageResources.getInstance().
						loadImage("12").getWidth() >>
						1, nBarHeight - titleHeight >> 1,
						Graphics.TOP | Graphics.LEFT);
			}
			int statusWidth;
			if (all.length() > 0) {
				g.setFont(MainCanvas.fontMedium);
				g.setColor(0xFFFFFF);
				g.drawString(all, GetScreenW - 2, nBarHeight -
							 MainCanvas.fontMediumHeight >> 1,
							 Graphics.RIGHT | Graphics.TOP);
				statusWidth = MainCanvas.fontMedium.stringWidth(all);

			}
			else {
				g.setFont(MainCanvas.fontMedium);
				if (oClock.equals("")) {
					oClock = CommonUtils.formatDateTime(System.
							currentTimeMillis(),
														(byte) 2);
				}
				// Refreshed only on frames whose time lands exactly on a whole second.
				if (System.currentTimeMillis() % 1000 == 0) {
					oClock = CommonUtils.formatDateTime(System.
							currentTimeMillis(),
														(byte) 2);
				}
				g.setColor(0xFFFFFF);
				g.drawString(oClock, GetScreenW - 2,
							 nBarHeight -
							 MainCanvas.fontMediumHeight >> 1,
							 Graphics.RIGHT | Graphics.TOP);
				statusWidth = MainCanvas.fontMedium.stringWidth(oClock);
			}
			// The message icon is skipped on frames whose millisecond time is a multiple of 5.
			if (!AppConfig.mapMessage.
				isEmpty() && System.currentTimeMillis() % 5 != 0) {
				g.drawImage(ImageResources.getInstance().loadImage("13"),
							GetScreenW -
							statusWidth - 4,
							nBarHeight -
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
					0, GetScreenH - nBarHeight,
					GetScreenW, nBarHeight);
		}

		// The shift binds after the subtraction, so (bar height - font height) / 2 centres text in
		// the bar.
		int fontMarginY = nBarHeight - MainCanvas.fontMediumHeight >> 1;
		if (leftLabel != null) {
			g.setFont(MainCanvas.fontMedium);
			 g.setColor(0xE7E7E7);
			g.drawString(leftLabel, 4, GetScreenH - fontMarginY,
						 Graphics.LEFT |
						 Graphics.BASELINE);
		}
		if (rightLabel != null) {
			g.setFont(MainCanvas.fontMedium);
			g.setColor(0xE7E7E7);
			g.drawString(rightLabel, GetScreenW,
						 GetScreenH - fontMarginY,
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
			g.drawString(tips[tipId], GetScreenW >> 1,
						 GetScreenH - fontMarginY,
						 Graphics.HCENTER | Graphics.BASELINE);
		}


		g.setFont(MainCanvas.fontSmall);

		if (displayText == true) {
			// hide the input bar on one group of keys, show it again on the others
			if ( (MainCanvas.currentKeys & 0xC00) != 0) {
				mask = 0;
			}
			else if ( (MainCanvas.currentKeys & 0x4013FF) != 0) {
				mask = 0xf;
			}
		}

		if (displayText == true && mask > 0 && showString.length() != 0) {
			if (leftLabel == null && rightLabel == null) {
				ImageUtil.drawTriPartBar(g,
										 ImageResources.getInstance().
										 loadImage("rc1"),
										 ImageResources.getInstance().
										 loadImage("rc2"),
										 ImageResources.getInstance().
										 loadImage("rc3"),
										 marginX,
										 GetScreenH - nControlHeight,
										 GetScreenW);
				g.setColor(0xEDEDED);
				g.fillRect(marginX + nControlWidth + 4,
						   GetScreenH - nControlHeight + 3,
						   GetScreenW -
						   (marginX << 1) -
						   nControlWidth - 8,
						   nControlHeight - 6);
				g.setColor(0x191919);
				g.drawString(showString.toString(),
							 marginX + nControlWidth + 4,
							 GetScreenH - 5,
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
										 GetScreenH - nControlHeight -
										 nBarHeight,
										 GetScreenW);
				g.setColor(0xEDEDED);
				g.fillRect(marginX + nControlWidth + 4,
						   GetScreenH - nControlHeight + 3 -
						   nBarHeight,
						   GetScreenW -
						   (marginX << 1) -
						   nControlWidth - 8,
						   nControlHeight - 6);
				g.setColor(0x191919);
				g.drawString(showString.toString(),
							 marginX + nControlWidth + 4,
							 GetScreenH - 5 - nBarHeight,
							 Graphics.LEFT |
							 Graphics.BASELINE);

				ImageUtil.tileHorizontal(g,
						ImageResources.getInstance().loadImage("16"),
						0,
						GetScreenH - nBarHeight, GetScreenW,
						nBarHeight);
				fontMarginY = nBarHeight -
							  MainCanvas.fontMediumHeight >> 1;
				g.setFont(MainCanvas.fontMedium);
				g.setColor(0xE7E7E7);
				g.drawString("删除", GetScreenW,
							 GetScreenH - fontMarginY,
							 Graphics.RIGHT |
							 Graphics.BASELINE);
			}


		}
		// Returning here leaves focusBox unpainted while a message box is shown.
		if (MessageBox.visible == true && messageBox != null) {
			messageBox.paint(g);
			return;
		}

		if (ListMenu.active && focusBox != null) {
			focusBox.paint(g);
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
	 * Soft-key hit rects of 30 × 20 at the bottom corners, placed with the current nBarHeight.
	 */
	public static void setScreenSize(int width, int height) {
        GetScreenW = width;
        GetScreenH = height;
		leftSoftRect = new Rect(0, GetScreenH - nBarHeight, 30, 20);
		rightSoftRect = new Rect(GetScreenW - 30, GetScreenH - nBarHeight, 30,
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
		boolean i = true;
		if (MessageBox.visible == true) {
			i = MessageBox.handleInput();
		}
		if (ListMenu.active && i) {
			i = focusBox.update();
		}
		if (i == true) {
			i = isReady();
		}
		if (i == true) {
			i = itemList.handleKeys();
		}
		if (i == true && isActive == true && keyInputManager != null) {
			keyInputManager.processKeyFlags();
		}

	}
}
