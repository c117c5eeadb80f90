/*
 * Shows a paged list of MO share items taken from ShareManager's cached lists, and turns row
 * buttons, shortcut keys and menu picks into ShareManager or NewsItem requests or into navigation
 * to other screens. onEnter reads the mode and the return target from ScreenManager's pending
 * data. applyFilter then copies the matching cached list into pageInfo, and onFocusChanged fills
 * the viewport with rows built by createItem. Replies come back through onResult, which on success
 * mostly reloads the cache and calls rebuildList. releaseResources saves the scroll position and
 * sets restoring, which the next onEnter and rebuild use before the flag is cleared.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Acts as its own ResponseListener: requests started here receive this screen through the listener
 * field, so their replies arrive in onResult.
 */
public final class MoShareScreen extends PagedCanvas implements ResponseListener {
    /**
     * Selects which ShareManager list applyFilter loads, and is passed to refresh, startLoad and
     * findItem and to the screens opened from here; releaseResources sets it back to MO_INDEX.
     */
    private byte mode = 0;
    /**
     * Contact whose shares are listed in MO_USER mode: its userId keys the list and its
     * formattedName becomes the title, so MO_USER needs it set, as onEnter does for origin 12.
     */
    private ContactInfo category;
    /**
     * Set to this screen on entry and cleared on release; requests receive it cast to
     * ResponseListener.
     */
    private Object listener;
    /**
     * Item resolved by the last row action; onResult forwards it for event 6011 and onAction reads
     * its attachments for a download.
     */
    private NewsItem currentItem;
    /**
     * First item index for the next rebuild. releaseResources saves pageInfo.pageStart here, and
     * onFocusChanged sets it to zero after each rebuild.
     */
    private int scrollIndex;
    /**
     * True between releaseResources and the next onFocusChanged; while set, onEnter keeps
     * scrollIndex instead of zeroing it and the rebuild keeps the saved focus in
     * itemList.pendingIndex.
     */
    private boolean restoring;

    public MoShareScreen() {
        this.nDrawSpace = 4;
        this.selectionListener = new ScrollKeyHandler(this);
        this.pageInfo = new ListCursor();
        this.needsLayout = true;
        // Lower end of the key-handler range set in onFocusChanged, so selection starts at list
        // item 1 rather than 0.
        this.focusIndex = 1;
        // The third argument is the screen height less one title bar at the top and one at the
        // bottom: 320 - 2*30 = 260 on a 320-pixel screen with 30-pixel bars, the same span the
        // list viewport gets in onEnter.
        this.scrollBar = new ScrollBar(PagedCanvas.titleBarHeight, PagedCanvas.titleBarHeight, (PagedCanvas.screenHeight - (2 * PagedCanvas.titleBarHeight)));
        this.scrollBar.visible = true;
    }

    /**
     * Configures the screen from pending data, loads the cached list, then either builds rows or,
     * when the cache is empty, starts a refresh or shows a placeholder.
     */
    public final void onEnter() {
        this.listener = this;
        this.currentItem = null;
        Object[] params;
        // params[0] is the screen that navigated here, and the type of params[1] depends on it: an
        // Integer choice for origin 1, a Byte mode for 71, 72, 75 and 77, and a ContactInfo for
        // 12. With no pending data the previous mode and viewOffset are kept.
        if ((params = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
            int from;
            if ((from = ((Integer) params[0]).intValue()) == 1) {
				// Only origins 1 and 12 are stored in viewOffset, the screen the back key returns
				// to in isReady; arrivals from 71, 72, 75 and 77 keep the earlier value.
				this.viewOffset = from;
                // Integer 0 picks MO_INDEX and 1 picks MO_STORAGE; any other value leaves mode
                // unchanged.
                if (((Integer) params[1]).intValue() == 0) {
                    this.mode = ShareManager.MO_INDEX;
                } else if (((Integer) params[1]).intValue() == 1) {
                    this.mode = ShareManager.MO_STORAGE;
                }
            } else if (from == 72 || from == 77 || from == 75) {
                this.mode = ((Byte) params[1]).byteValue();
            } else if (from == 71) {
                this.mode = ((Byte) params[1]).byteValue();
            } else if (from == 12) {
                this.viewOffset = from;
                this.category = (ContactInfo) params[1];
                this.mode = ShareManager.MO_USER;
            }
        }
        // Pending data is used once, so a later onEnter without new data reuses the fields set
        // here.
        ScreenManager.getInstance().setPendingData(null);
        applyFilter();
        // A fresh entry starts at the top; after releaseResources the saved pageStart is kept.
        if (!this.restoring) {
            this.scrollIndex = 0;
        }
        // The cursor's start and size both begin at the chosen index; onFocusChanged compares
        // pageSize with lastIndex to decide whether to load more.
        this.pageInfo.pageStart = this.scrollIndex;
        this.pageInfo.pageSize = this.scrollIndex;
        this.itemList.resetLayout();
        // The viewport sits between the two title bars; << 1 doubles titleBarHeight, so a
        // 320-pixel screen with 30-pixel bars gives 320 - 60 = 260.
        this.itemList.setViewport(0, PagedCanvas.titleBarHeight, PagedCanvas.screenWidth, PagedCanvas.screenHeight - (PagedCanvas.titleBarHeight << 1));
        // An empty cache ends onEnter in this block without calling onFocusChanged, so restoring
        // is not cleared on this path.
        if (this.pageInfo.getCount() == 0) {
            // selectable is cleared before the first refresh; while it stays false, later empty
            // entries take the placeholder branch instead of requesting again.
            if (this.selectable) {
				this.selectable = false;
                MessageBox.show(2, null, null, null, null, "取消");
                MessageBox.setMarquee("正在载入数据");
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
				// The reply arrives in onResult through listener.
				ShareManager.getInstance().refresh((ResponseListener) this.listener, this.mode);
			} else {

                // Placeholder branch: a single centered icon takes the place of the rows, and the
                // title follows mode, using the contact's name in MO_USER.
                this.scrollOffset = PagedCanvas.titleBarHeight;
                PagedCanvas.addCenteredIcon(this.itemList);
                this.itemList.arrange();
                switch (this.mode) {
                    case ShareManager.MO_INDEX:
                        this.title = "全部MO分享";
                        break;
                    case ShareManager.MO_USER:
                        this.title = this.category.formattedName;
                        break;
                    default:
                        this.title = "全部MO分享";
                        break;
                }
            }
            // Hints and soft-key labels are set here because the early return skips
            // onFocusChanged, which sets them otherwise.
            String[] hintArray = new String[3];
            hintArray[0] = "*键刷新";
            hintArray[1] = "#键回到顶部";
            hintArray[2] = "数字键发起分享";
            setHintTexts(hintArray);
            this.leftLabel = "选项";
            this.rightLabel = "返回";

		return;
        }
        // Non-empty cache: rebuild with reload, so the list is cleared and refilled from
        // scrollIndex.
        onFocusChanged(true, 0);
    }

    /**
     * Frees the rows but remembers the position: the focused row goes into pendingIndex and the
     * first visible item index into scrollIndex, and restoring tells the next onEnter and rebuild
     * to reuse both. mode goes back to MO_INDEX, so re-entering without pending data shows the
     * full index list.
     */
    public final void releaseResources() {
        super.releaseResources();
        this.currentItem = null;
        this.listener = null;
        this.mode = ShareManager.MO_INDEX;
        this.itemList.pendingIndex = this.itemList.focusIndex;
        this.scrollIndex = this.pageInfo.pageStart;
        this.restoring = true;
        this.itemList.clear();
        showOverlay(null);
    }

    /**
     * Builds or extends the rows, then resets scroll state, key range, hints, title and labels.
     * Action 1 asks ShareManager.startLoad for more items, handing it pageInfo; action 0 rebuilds,
     * fully when reload is true or by appending below the existing rows when it is false. Any
     * other action value skips the row work but still runs the resets.
     */
    public final void onFocusChanged(boolean reload, int action) {
        // More items are requested only at the end of what is cached: pageSize 20 with lastIndex
        // 20 starts a load, while pageSize 15 does nothing here.
        if (action == 1 && this.pageInfo.pageSize == this.pageInfo.lastIndex) {
            MessageBox.setMarquee("获取更多MO分享");
            MessageBox.show(2, null, null, null, null, "取消");
            ShareManager.getInstance().startLoad(this, this.mode, this.pageInfo);
        } else if (action == 0) {
            // reload discards the current rows and picks the fill direction from scrollIndex.
            if (reload) {
                this.itemList.clear();
                this.itemList.resetLayout();
                this.itemList.setViewport(0, PagedCanvas.titleBarHeight, PagedCanvas.screenWidth, PagedCanvas.screenHeight - (PagedCanvas.titleBarHeight << 1));
                if (this.pageInfo.getCount() == 0) {
                    PagedCanvas.addCenteredIcon(this.itemList);
                } else if (this.scrollIndex < this.pageInfo.getCount() - 1) {
                    appendItemsUntilFull(PagedCanvas.titleBarHeight);
                    if (!this.restoring) {
                        this.itemList.pendingIndex = 1;
                    }
                } else {
                    // At the last item the list is filled upward from the bottom edge minus one
                    // title bar, and focus lands on the last row unless restoring.
                    prependItems(PagedCanvas.screenHeight - PagedCanvas.titleBarHeight);
                    if (!this.restoring) {
                        this.itemList.pendingIndex = this.itemList.getItems().size() - 1;
                    }
                }
                this.itemList.arrange();
            } else {
                if (this.pageInfo.getCount() == 0) {
                    PagedCanvas.addCenteredIcon(this.itemList);
                } else {
                    appendItemsUntilFull(PagedCanvas.titleBarHeight);
                }
                this.itemList.arrange();
            }
        }
        // scrollIndex is used up by this rebuild and zeroed, so the next rebuild without a saved
        // position starts at the top.
        this.scrollIndex = 0;
        this.scrollOffset = 0;
        // Key selection runs from focusIndex (1) to the last row index; with five rows the range
        // is 1 to 4.
        this.selectionListener.setRange(this.focusIndex, this.itemList.getItems().size() - 1);
        String[] hintArray = new String[3];
        hintArray[0] = "*键刷新";
        hintArray[1] = "#键回到顶部";
        hintArray[2] = "数字键发分享";
        setHintTexts(hintArray);
        // The title follows mode; MO_USER needs category, which onEnter sets for origin 12.
        switch (this.mode) {
            case ShareManager.MO_INDEX:
                this.title = "MO分享";
                break;
            case ShareManager.MO_USER:
                this.title = this.category.formattedName;
                break;
            default:
                this.title = "MO分享";
                break;
        }
        this.leftLabel = "选项";
        this.rightLabel = "返回";
		// Clearing restoring here makes a saved position apply to a single rebuild only.
		this.restoring = false;
    }

    /**
     * Builds the row widget for the item at index. Items without comments use a PlainItemView.
     * Items with comments use a ScrollableContainer whose extra panel shows the last element of
     * comments as ProfileData. Action buttons are added only when sendState is 0. The first button
     * added gets index 0 and every later one gets index 1, with primary tracking whether index 0
     * is still free.
     */
    protected final Widget createItem(int index, int flags, int y) {
        Carousel result;
        NewsItem item;

        // Both branches add the same buttons under the same conditions; they differ only in the
        // container and in the extra comment panel.
        if ((item = (NewsItem) this.pageInfo.items.elementAt(index)).comments.size() == 0) {
            // Stays 1 while no button has taken index 0; the first button added sets it to 0.
            int primary = 1;

            PlainItemView panel = new PlainItemView(0, y);
            panel.canScroll = true;
            panel.dark = true;
            panel.itemView.viewMode = 0;
            panel.itemView.setBodyFont(MainCanvas.fontMedium);
			panel.setContent(item.hasSourceName, item.authorName, item.text, item.displayTime, item.commentCount, item.likeCount);
            panel.itemView.setImageCount(item.imageCount, item.hasFile);
            // Buttons exist only when sendState is 0; any other item renders as a row with no
            // actions.
            if (item.sendState == 0) {
                ButtonItem button;
                if (item.hasFile) {
                    (button = new ButtonItem(0, 0, "download")).bordered = false;
                    // download and fullnews carry the NewsItem itself. Every other button
                    // carries statusId, which onAction turns back into an item through
                    // ShareManager.findItem, so a row built from an older list shows the "数据过久"
                    // message instead of acting.
                    button.userData = item;
                    button.setIconImages(ImageResources.getInstance().loadImage("c7"), ImageResources.getInstance().loadImage("c8"));
                    primary = 0;
                    button.index = 0;
                    button.setListener(this);
                    panel.addChild(button);
                }
                // lookimg is skipped for items with a file, so at most one of download and lookimg
                // appears.
                if (item.imageCount > 0 && !item.hasFile) {
                    (button = new ButtonItem(0, 0, "lookimg")).bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b9"), ImageResources.getInstance().loadImage("b0"));
                    if (primary != 0) {
                        primary = 0;
                        button.index = 0;
                    } else {
                        button.index = 1;
                    }
                    button.setListener(this);
                    panel.addChild(button);
                }
                if (item.longText) {
                    (button = new ButtonItem(0, 0, "fullnews")).bordered = false;
                    button.userData = item;
                    button.setIconImages(ImageResources.getInstance().loadImage("c5"), ImageResources.getInstance().loadImage("c6"));
                    if (primary != 0) {
                        primary = 0;
                        button.index = 0;
                    } else {
                        button.index = 1;
                    }
                    button.setListener(this);
                    panel.addChild(button);
                }
                if (item.allowPraise) {
                    (button = new ButtonItem(0, 0, "agree")).bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b7"), ImageResources.getInstance().loadImage("b8"));
                    if (primary != 0) {
                        primary = 0;
                        button.index = 0;
                    } else {
                        button.index = 1;
                    }
                    button.setListener(this);
                    panel.addChild(button);
                }
                (button = new ButtonItem(0, 0, "look")).bordered = false;
                button.userData = item.statusId;
                button.setIconImages(ImageResources.getInstance().loadImage("a6"), ImageResources.getInstance().loadImage("a7"));
                if (primary != 0) {
                    button.index = 0;
                } else {
                    button.index = 1;
                }
                button.setListener(this);
                panel.addChild(button);
                panel.setFocusButton(button);
                ButtonItem commentButton;
                (commentButton = new ButtonItem(0, 0, "comment")).bordered = false;
                commentButton.userData = item.statusId;
                commentButton.setIconImages(ImageResources.getInstance().loadImage("98"), ImageResources.getInstance().loadImage("99"));
                commentButton.index = 1;
                commentButton.setListener(this);
                panel.addChild(commentButton);
                // forward appears when getAllowHide is true, while hide and cancelHide below
                // depend on getAllowRepost.
                if (item.getAllowHide()) {
                    (button = new ButtonItem(0, 0, "forward")).bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("a2"), ImageResources.getInstance().loadImage("a3"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                }
                // Exactly one of collect and cancelCollect appears, chosen by favorited; onInput
                // sends both to setFavorite.
                if (!item.favorited) {
                    (button = new ButtonItem(0, 0, "collect")).bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("a0"), ImageResources.getInstance().loadImage("a1"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                } else {
                    (button = new ButtonItem(0, 0, "cancelCollect")).bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b3"), ImageResources.getInstance().loadImage("b4"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                }
                if (item.getAllowRepost()) {
                    // hidden chooses between hide and cancelHide, and onInput sends both to
                    // setHidden.
                    if (!item.hidden) {
                        (button = new ButtonItem(0, 0, "hide")).bordered = false;
                        button.userData = item.statusId;
                        button.setIconImages(ImageResources.getInstance().loadImage("a4"), ImageResources.getInstance().loadImage("a5"));
                        button.index = 1;
                        button.setListener(this);
                        panel.addChild(button);
                    } else {
                        (button = new ButtonItem(0, 0, "cancelHide")).bordered = false;
                        button.userData = item.statusId;
                        button.setIconImages(ImageResources.getInstance().loadImage("b5"), ImageResources.getInstance().loadImage("b6"));
                        button.index = 1;
                        button.setListener(this);
                        panel.addChild(button);
                    }
                }
                if (item.allowDelete) {
                    (button = new ButtonItem(0, 0, "del")).bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b1"), ImageResources.getInstance().loadImage("b2"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                }
            }
            panel.onVisibilityChanged(true);
            result = panel;
        } else {
            int primary = 1;

            ScrollableContainer panel = new ScrollableContainer(0, y);
            panel.canScroll = true;
            panel.header.viewMode = 0;
            panel.header.setBodyFont(MainCanvas.fontMedium);
            panel.updateHeader(item.hasSourceName, item.authorName, item.text, item.displayTime, item.commentCount, item.likeCount);
            panel.header.setImageCount(item.imageCount, item.hasFile);
            // This branch runs only when comments has at least one element, so lastElement does
            // not throw NoSuchElementException; the newest entry's fields fill the extra panel.
            ProfileData profile = (ProfileData) item.comments.lastElement();
            panel.updatePanel(profile.valid, profile.mobile, profile.city, profile.remark, false);
            if (item.sendState == 0) {
                ButtonItem button;
                // download and lookimg set index 0 without checking primary. That is sound only
                // because hasFile and !hasFile exclude each other, so at most one of them is ever
                // added.
                if (item.hasFile) {
                    button = new ButtonItem(0, 0, "download");
                    button.bordered = false;
					button.userData = item;
					button.setIconImages(ImageResources.getInstance().loadImage("c7"), ImageResources.getInstance().loadImage("c8"));
                    button.index = 0;
                    button.setListener(this);
                    panel.addChild(button);
                    primary = 0;
                }
                if (item.imageCount > 0 && !item.hasFile) {
                    button = new ButtonItem(0, 0, "lookimg");
                    button.bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b9"), ImageResources.getInstance().loadImage("b0"));
                    button.index = 0;
                    button.setListener(this);
                    panel.addChild(button);
                    primary = 0;
                }
                if (item.longText) {
                    button = new ButtonItem(0, 0, "fullnews");
                    button.bordered = false;
					button.userData = item;
					button.setIconImages(ImageResources.getInstance().loadImage("c5"), ImageResources.getInstance().loadImage("c6"));
                    if (primary != 0) {
                        primary = 0;
						button.index = 0;
					} else {
						button.index = 1;
					}
					button.setListener(this);
                    panel.addChild(button);
                }
                if (item.allowPraise) {
                    button = new ButtonItem(0, 0, "agree");
                    button.bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b7"), ImageResources.getInstance().loadImage("b8"));
                    if(primary != 0)
                    {
						primary = 0;
						button.index = 0;
                    } else {
						button.index = 1;
					}
					button.setListener(this);
                    panel.addChild(button);
                }
                button = new ButtonItem(0, 0, "look");
                button.bordered = false;
                button.userData = item.statusId;
                button.setIconImages(ImageResources.getInstance().loadImage("a6"), ImageResources.getInstance().loadImage("a7"));
                if (primary != 0) {
                    button.index = 0;
                } else {
                    button.index = 1;
                }
				button.setListener(this);
                panel.addChild(button);
                panel.setFocusButton(button);
                ButtonItem commentButton;
                (commentButton = new ButtonItem(0, 0, "comment")).bordered = false;
                commentButton.userData = item.statusId;
                commentButton.setIconImages(ImageResources.getInstance().loadImage("98"), ImageResources.getInstance().loadImage("99"));
                commentButton.index = 1;
                commentButton.setListener(this);
                panel.addChild(commentButton);
                if (item.getAllowHide()) {
                    button = new ButtonItem(0, 0, "forward");
                    button.bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("a2"), ImageResources.getInstance().loadImage("a3"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                }
                if (!item.favorited) {
                    button = new ButtonItem(0, 0, "collect");
                    button.bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("a0"), ImageResources.getInstance().loadImage("a1"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                } else {
                    button = new ButtonItem(0, 0, "cancelCollect");
                    button.bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b3"), ImageResources.getInstance().loadImage("b4"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                }
                if (item.getAllowRepost()) {
                    if (!item.hidden) {
                        button = new ButtonItem(0, 0, "hide");
                        button.bordered = false;
						button.userData = item.statusId;
						button.setIconImages(ImageResources.getInstance().loadImage("a4"), ImageResources.getInstance().loadImage("a5"));
                        button.index = 1;
                        button.setListener(this);
						panel.addChild(button);
                    } else {
                        button = new ButtonItem(0, 0, "cancelHide");
                        button.bordered = false;
                        button.userData = item.statusId;
                        button.setIconImages(ImageResources.getInstance().loadImage("b5"), ImageResources.getInstance().loadImage("b6"));
                        button.index = 1;
                        button.setListener(this);
                        panel.addChild(button);
                    }
                }
                if (item.allowDelete) {
                    button = new ButtonItem(0, 0, "del");
                    button.bordered = false;
                    button.userData = item.statusId;
                    button.setIconImages(ImageResources.getInstance().loadImage("b1"), ImageResources.getInstance().loadImage("b2"));
                    button.index = 1;
                    button.setListener(this);
                    panel.addChild(button);
                }
            }
            panel.onVisibilityChanged(true);
            result = panel;
        }
        return result;
    }

    /**
     * Only resumes MainCanvas input; no theme state is touched here.
     */
    protected final void resetTheme() {
		MainCanvas.resumeInput();
	}

    /**
     * Paints only the background, filling the whole screen with backgroundColor.
     */
    protected final void paintContent(Graphics graphics) {
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

    /**
     * Opens screen 75 for a new share with params [70, false, mode]; onInput's forward opens the
     * same screen with true in params[1] and the item in params[2].
     */
    private void startNewShare() {
        Object[] params = new Object[3];
		params[0] = new Integer(70);
		params[1] = new Boolean(false);
		params[2] = new Byte(this.mode);
		ScreenManager.getInstance().navigateTo(75, params, false);
		// Clearing currentKeys keeps isReady from acting on the same key bits again.
		MainCanvas.currentKeys = 0;
		ListMenu.visible = false;
	}

    /**
     * Returns to the top using only the cached list: it reloads the list, zeroes the position and
     * rebuilds, with no network request.
     */
    private void resetAndReload() {
        applyFilter();
        this.scrollIndex = 0;
        this.pageInfo.pageStart = this.scrollIndex;
        this.pageInfo.pageSize = this.scrollIndex;
        onFocusChanged(true, 0);
        MainCanvas.currentKeys = 0;
        ListMenu.visible = false;
    }

    /**
     * Copies ShareManager's cached list for the current mode into pageInfo. MO_INDEX and
     * MO_STORAGE use an empty key, and MO_USER uses the contact's userId as a string (userId 1234
     * gives "1234"). Any other mode leaves pageInfo's items unchanged.
     */
    private void applyFilter() {
        if (this.mode == ShareManager.MO_INDEX) {
            ShareManager.getInstance();
			this.pageInfo.setItems(ShareManager.getList(ShareManager.MO_INDEX, ""));
		} else if (this.mode == ShareManager.MO_STORAGE) {
            ShareManager.getInstance();
            this.pageInfo.setItems(ShareManager.getList(ShareManager.MO_STORAGE, ""));
        } else if (this.mode == ShareManager.MO_USER) {
            ShareManager.getInstance();
            this.pageInfo.setItems(ShareManager.getList(ShareManager.MO_USER, new StringBuffer().append(this.category.userId).toString()));
        }
    }

	/**
	 * Handles key bits in MainCanvas.currentKeys before default processing, returning false when
	 * it used a key and true to let it through. The bits are tested in a fixed order, so when
	 * several are set only the first match runs.
	 */
	protected final boolean isReady() {
        // 0x8000 opens the options menu only in MO_INDEX and MO_USER; in MO_STORAGE the key is
        // used up with nothing shown. onTouch switches on the menu's tag "normal" and on its item
        // order.
        if ((MainCanvas.currentKeys & 0x8000) != 0) {
            if (this.mode == ShareManager.MO_INDEX || this.mode == ShareManager.MO_USER) {
                String[] menuItems = new String[4];
                menuItems[0] = "回顶部(#键)";
                menuItems[1] = "去底部";
                menuItems[2] = "刷新(*键)";
                menuItems[3] = "发起MO分享(数字键)";
                showOverlay(new ListMenu("normal", menuItems, this));
            }
            return false;
        } else if ((MainCanvas.currentKeys & 0x10000) != 0) {
			this.dirty = true;
			ScreenManager.getInstance().navigateTo(this.viewOffset, null, true);
			ScreenManager.getInstance().setPendingData(null);
			ListMenu.visible = false;
			MainCanvas.currentKeys = 0;
			return false;
        } else if ((MainCanvas.currentKeys & 0x40000) != 0) {
			MessageBox.show(2, null, null, null, null, "取消");
			MessageBox.setMarquee("刷新MO分享列表");
            ShareManager.getInstance().refresh((ResponseListener) this.listener, this.mode);
			return false;
        } else if ((MainCanvas.currentKeys & 0x80000) != 0) {
			resetAndReload();
			return false;
        } else if ((MainCanvas.currentKeys & 1023) != 0) {
			startNewShare();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Receives the replies to requests started from this screen, keyed by eventType. On 200 most
	 * events reload the cache with applyFilter and call rebuildList; on failure they show body in
	 * a one-button message box. Unknown event types are ignored.
	 */
	public final void onResult(int eventType, int responseCode, String body) {
        switch (eventType) {
            case 6003:
                if (responseCode == 200) {
                    applyFilter();
                    rebuildList();
                    MessageBox.reset();
                    return;
                }
				MessageBox.show(3, body, null, null, "确定", "");
                return;
            // 6004 and 6005 treat 400 as the end of the list and show a fixed message instead of
            // body.
            case 6004:
                if (responseCode == 200) {

                    applyFilter();
                    rebuildList();
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    MessageBox.reset();
                    return;
                }
                if (responseCode == 400) {
                    MessageBox.show(3, "没有更多MO分享", null, null, "确定", "");
                    return;
                }
                MessageBox.show(3, body, null, null, "确定", "");
                return;
            case 6005:
                if (responseCode == 200) {
                    applyFilter();
                    rebuildList();
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    MessageBox.reset();
                    return;
                }
                if (responseCode == 400) {
                    MessageBox.show(3, "没有更多MO分享", null, null, "确定", "");
                    return;
                }
                MessageBox.show(3, body, null, null, "确定", "");
                return;
            // 6006 takes the list type from ShareManager.listType and rebuilds from the top
            // whether or not it succeeded. A failure also shows body, and only success sets
            // direction to 2.
            case 6006:
                if (responseCode == 200) {
                    this.mode = ShareManager.listType;
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    applyFilter();
                    this.scrollIndex = 0;
                    this.pageInfo.pageStart = this.scrollIndex;
					this.pageInfo.pageSize = this.scrollIndex;
                    onFocusChanged(true, 0);
                    this.direction = 2;
                    MessageBox.reset();
					return;
				}
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
                this.mode = ShareManager.listType;
                applyFilter();
                this.scrollIndex = 0;
                this.pageInfo.pageStart = this.scrollIndex;
                this.pageInfo.pageSize = this.scrollIndex;
                onFocusChanged(true, 0);
                MessageBox.reset();
				MessageBox.show(3, body, null, null, "确定", "");
                return;
            case 6009:
                if (responseCode == 200) {
                    applyFilter();
                    rebuildList();
                    MessageBox.reset();
                    return;
                }
                MessageBox.show(3, body, null, null, "确定", "");
                return;
            case 6010:
                if (responseCode == 200) {
                    applyFilter();
                    rebuildList();
                    MessageBox.reset();
                    return;
                }
                MessageBox.show(3, body, null, null, "确定", "");
                return;
            // On 200 or 400, 6011 opens screen 71 with currentItem, mode and viewOffset, so a 400
            // still shows the item; currentItem must still hold the item set by onInput. On the
            // way back, origin 71 keeps viewOffset, since onEnter copies only origins 1 and 12.
            case 6011:
                if (responseCode == 200 || responseCode == 400) {
                    Object[] params = new Object[4];
                    params[0] = new Integer(70);
					params[1] = this.currentItem;
					params[2] = new Byte(this.mode);
					params[3] = new Integer(this.viewOffset);
					ScreenManager.getInstance().navigateTo(71, params, false);
					MainCanvas.currentKeys = 0;
					ListMenu.visible = false;
					MessageBox.reset();
					return;
				}
				MessageBox.show(3, body, null, null, "确定", "");
				return;
            case 6015:
                if (responseCode == 200) {
                    applyFilter();
                    rebuildList();
                    MessageBox.reset();
                    return;
                }
                MessageBox.show(3, body, null, null, "确定", "");
                return;
            case 6024:
                if (responseCode == 200) {
                    applyFilter();
                    rebuildList();
                    MessageBox.reset();
                    return;
                }
                // A 6024 failure shows a fixed message rather than body.
                MessageBox.show(3, "推短信需足够的免费短信！", null, null, "确定", "");

                return;
            default:
                return;
        }
    }

    /**
     * Dispatches row button presses by the tags given in createItem; unmatched tags are ignored.
     * Tags that start a request show a cancellable loading box and pass listener, so their replies
     * arrive in onResult, while the rest navigate to another screen with 70 in params[0].
     */
    public final void onInput(String tag, int index, Object data) {

        if (tag.equals("fullnews")) {

            this.currentItem = (NewsItem) data;
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久,请刷新", null, null, "确定", "");
                return;
            } else {
                Object[] params = new Object[3];
                params[0] = new Integer(70);
				params[1] = new Boolean(false);
				params[2] = this.currentItem;
                ScreenManager.getInstance().navigateTo(32, params, false);
                MainCanvas.currentKeys = 0;
				ListMenu.visible = false;
			}
        } else if (tag.equals("download")) {
            // download only asks for confirmation; the dialog calls onAction with "download",
            // which reads the currentItem stored here.
            this.currentItem = (NewsItem) data;
            if (this.currentItem == null) {
				MessageBox.show(3, "数据过久,请刷新", null, null, "确定", "");
            } else {
                MessageBox.showWithActions(0, "下载附件需要关闭应用程序，确定下载吗？", this, "download", null, null, "确定", "取消");
            }
        } else if (tag.equals("look")) {
			System.out.println("查看详细动态,请求动态的评论列表");
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久,请刷新", null, null, "确定", "");
			} else {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("获取MO分享详细");
				this.currentItem.refreshComments((ResponseListener) this.listener);
			}
        } else if (tag.equals("lookimg")) {
            System.out.println("查看图片");
            Object[] params = new Object[3];
            params[0] = new Integer(70);
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
                return;
            } else {
                params[1] = this.currentItem;
				params[2] = new Byte(this.mode);
				ScreenManager.getInstance().navigateTo(72, params, false);
				MainCanvas.currentKeys = 0;
				ListMenu.visible = false;
			}
		} else if (tag.equals("comment")) {
			System.out.println("评论");
			Object[] params = new Object[3];
			params[0] = new Integer(70);
            ShareManager.getInstance();
            params[1] = ShareManager.findItem((String) data, this.mode);
            params[2] = new Byte(this.mode);
            if (params[1] == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
                return;
            } else {
				ScreenManager.getInstance().navigateTo(77, params, false);
				MainCanvas.currentKeys = 0;
				ListMenu.visible = false;
			}
		} else if (tag.equals("forward")) {
			Object[] params = new Object[4];
			params[0] = new Integer(70);
            params[1] = new Boolean(true);
            ShareManager.getInstance();
            params[2] = ShareManager.findItem((String) data, this.mode);
            params[3] = new Byte(this.mode);
            if (params[2] == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
                return;
            }
            ScreenManager.getInstance().navigateTo(75, params, false);
		} else if (tag.equals("agree")) {
			System.out.println("赞");
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
			} else {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("提交赞中..");
				this.currentItem.praise((ResponseListener) this.listener);
			}
        } else if (tag.equals("collect")) {
            System.out.println("收藏");
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
            } else {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("提交收藏中..");
				this.currentItem.setFavorite((ResponseListener) this.listener);
			}
		} else if (tag.equals("cancelCollect")) {
			System.out.println("取消收藏");
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
            } else {
                MessageBox.show(2, null, null, null, null, "取消");
                MessageBox.setMarquee("提交取消收藏中..");
                this.currentItem.setFavorite((ResponseListener) this.listener);
            }
        } else if (tag.equals("hide")) {
            System.out.println("隐藏");
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
            } else {
				MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("提交隐藏中..");
				this.currentItem.setHidden((ResponseListener) this.listener);
			}
		} else if (tag.equals("cancelHide")) {
			System.out.println("取消隐藏");
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
            } else {
                MessageBox.show(2, null, null, null, null, "取消");
                MessageBox.setMarquee("提交取消隐藏中..");
                this.currentItem.setHidden((ResponseListener) this.listener);
            }
        } else if (tag.equals("del")) {
			System.out.println("删除");
            ShareManager.getInstance();
            this.currentItem = ShareManager.findItem((String) data, this.mode);
            if (this.currentItem == null) {
                MessageBox.show(3, "数据过久，请刷新", null, null, "确定", "");
            } else {
                MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("删除MO分享中");
				this.currentItem.destroy((ResponseListener) this.listener);
			}
		}
	}

    /**
     * Handles picks from the options menu, whose tag is "normal"; index follows the order of
     * menuItems in isReady, and other tags are ignored.
     */
    public final void onTouch(String tag, int index) {
        if (!tag.equals("normal")) {
            return;
        }
		switch (index) {
		    case 0:
		        resetAndReload();
		        return;
            // Bottom of the list: scrollIndex becomes lastIndex, so onFocusChanged takes its
            // fill-upward branch when lastIndex is at least count - 1, and the list is then
            // scrolled by its full overflow to show the last row.
            case 1:
                applyFilter();
                this.scrollIndex = this.pageInfo.lastIndex;
                this.pageInfo.pageStart = this.scrollIndex;
                this.pageInfo.pageSize = this.scrollIndex;
                onFocusChanged(true, 0);
                this.itemList.scrollOffset = -this.itemList.overflow;
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                return;
            // The refresh goes through ShareManager, and unlike item 0 the rows are rebuilt only
            // when onResult receives the reply.
            case 2:
                MessageBox.show(2, null, null, null, null, "取消");
				MessageBox.setMarquee("刷新MO分享列表");
                ShareManager.getInstance().refresh((ResponseListener) this.listener, this.mode);
				MainCanvas.currentKeys = 0;
				ListMenu.visible = false;
				return;
			case 3:
				startNewShare();
				return;
			default:
				return;
		}
    }

    /**
     * Runs after the download confirmation. Scans currentItem's attachments for the first one with
     * type 6 and passes its url to platformRequest; with no such attachment or an empty url it
     * returns without a message.
     */
    public final void onAction(String action) {
        if (action.equals("download")) {
            try {
                String url = "";
                for (int i = 0; i < this.currentItem.images.size(); i++) {
                    Attachment record = (Attachment) this.currentItem.images.elementAt(i);
                    System.out.println(record.type);
                    if (record.type == 6) {
                        url = record.url;
                        break;
                    }
				}
				if (url == null || url.length() == 0) {
					return;
				}
				// In MIDP, platformRequest returning true means the MIDlet must exit before the
				// request can proceed, so the app shuts itself down here.
				if (MoMoMIDlet.getInstance().platformRequest(url)) {
					MoMoMIDlet.getInstance().notifyDestroyed();
					MoMoMIDlet.getInstance().exit();
				}
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
