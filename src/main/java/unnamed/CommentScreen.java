/*
 * Shows one shared news entry as a fixed header with its comments in a scrolling list below it,
 * and routes the buttons on both to navigation or to server requests. onEnter takes the entry and
 * the calling view from the screen manager's pending data, and onFocusChanged(true, 0) then builds
 * the list: the header first, then comment panels made by createItem from pageInfo, starting at
 * savedIndex. Key presses reach isReady, menu picks reach onTouch and button presses reach
 * onInput. Requests go to the NewsItem with this screen as listener, and their replies in onResult
 * either rebuild the list or leave through exitWithResult.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Implements ResponseListener so that requests started on newsItem with this screen as listener
 * report back through onResult.
 */
public final class CommentScreen extends PagedCanvas implements ResponseListener {

    /**
     * Entry whose details and comments are shown. onEnter sets it from the pending data, and every
     * server request this screen starts goes through it.
     */
    private NewsItem newsItem;
    /**
     * Opaque value kept only for the round trip to view 70. This class never reads it in any other
     * way.
     */
    private byte listMode;
    /**
     * Comment index that the next full rebuild in onFocusChanged starts pageInfo at. Each rebuild
     * resets it to pageInfo.lastIndex, so only the last-entry reload and the 'oldest' menu choice
     * decide where the next layout starts.
     */
    private int savedIndex;
    /**
     * Holds this for as long as the screen is live, and requests and refreshes use it as the
     * listener. releaseResources sets it to null only on final exit.
     */
    private CommentScreen owner;
    /**
     * Header view built from newsItem, the view that toggleExpand enables and disables. Each
     * rebuild replaces it.
     */
    private Widget currentItem;
    /**
     * Set to -1 while the comment list has focus. Otherwise it holds the list position that had
     * focus when the header was expanded, and that position is refocused on collapse.
     */
    private int expandedIndex;
    /**
     * Entry carried by the last fullnews or download button. onAction reads its attachments after
     * the download is confirmed.
     */
    private NewsItem pendingNews;
    /**
     * Set when a request succeeds and cleared on every onEnter. exitWithResult hands it to view
     * 70.
     */
    private boolean refreshed;
    /**
     * Set only by replies 6003, 6010 and 6014, which also set refreshed. exitWithResult hands it
     * to view 82.
     */
    private boolean refreshedAll;

    public CommentScreen() {
        // -1 means the header is not expanded, so the list starts out with focus.
        expandedIndex = -1;
        nDrawSpace = 3;
        currentItem = null;
        // Requests use owner as their listener, so it must point at this screen before any request
        // is made.
        owner = this;
        selectionListener = new ScrollKeyHandler(this);
        pageInfo = new ListCursor();
        needsLayout = true;
        // The selection range in onFocusChanged starts here, so list positions below 2 cannot be
        // selected. rebuildList subtracts this value to turn a list position into a comment index.
        focusIndex = 2;
        // Scrollbar first spans the whole area between the top and bottom bars. Each rebuild then
        // narrows it to the part below the header.
        scrollBar = new ScrollBar(titleBarHeight, titleBarHeight, screenHeight - 2 * titleBarHeight);
        scrollBar.visible = true;
    }

    public final void onEnter() {
        // Both flags restart on each entry, so on exit they report only what changed during this
        // visit.
        refreshed = false;
        refreshedAll = false;
        Object[] args;
        // Pending data is an Object[] whose first element is the calling view and whose second is
        // the NewsItem. Only the callers 70, 90 and 82 are acted on; any other value changes
        // nothing here.
        if ((args = (Object[]) ScreenManager.getInstance().getPendingData()) != null) {
            int from;
            if ((from = ((Integer) args[0]).intValue()) == 70) {
                // viewOffset records the caller, and exitWithResult navigates back to it.
                viewOffset = 70;
                newsItem = (NewsItem) args[1];
                // Only view 70 passes a list mode, and it is handed back to that view on exit.
                listMode = (Byte) args[2];
                if (newsItem.comments.size() > 0) {
                    // savedIndex starts at the last comment index, so the first layout normally
                    // takes the fill-upward branch in onFocusChanged.
                    pageInfo.setItems(newsItem.comments);
                    savedIndex = pageInfo.lastIndex;
                }
                title = "MO\u5206\u4eab";
                // Rebuilds the whole list for the new entry.
                onFocusChanged(true, 0);
            } else if (from == 90) {
                viewOffset = 90;
                newsItem = (NewsItem) args[1];
                // Setting fromAboutMe picks the shorter button set in createNewsItem.
                newsItem.fromAboutMe = true;
                // Clears held key bits and hides any menu, so that key state from the previous
                // view does not carry over to this one.
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                ScreenManager.getInstance().setPendingData(null);
                if (newsItem.comments.size() > 0) {
                    pageInfo.setItems(newsItem.comments);
                    savedIndex = pageInfo.lastIndex;
                }
                title = "MO\u5206\u4eab";
                onFocusChanged(true, 0);
            } else if (from == 82) {
                viewOffset = 82;
                newsItem = (NewsItem) args[1];
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                ScreenManager.getInstance().setPendingData(null);
                if (newsItem.comments.size() > 0) {
                    pageInfo.setItems(newsItem.comments);
                    savedIndex = pageInfo.lastIndex;
                }
                title = "MO\u5206\u4eab";
                onFocusChanged(true, 0);
            }
        }
        // The consumed data is cleared in every case, so a later entry that brings no new data
        // does nothing.
        ScreenManager.getInstance().setPendingData(null);
    }

    /**
     * Direction -1 or 1 asks the server for the previous or next page under a busy dialog, and the
     * reply arrives in onResult. Direction 0 with focused true rebuilds the whole list from
     * pageInfo. Every call, whatever its arguments, then resets the selection range and the
     * labels.
     */
    public final void onFocusChanged(boolean focused, int direction) {
        if (direction == -1) {
            MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
            MessageBox.setMarquee("\u83b7\u53d6\u65e7\u8bc4\u8bba");
            // The loaded page is not applied here: onResult receives it and calls rebuildList.
            owner.newsItem.loadPrevPage(this, pageInfo);
        } else if (direction == 1) {
            MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
            MessageBox.setMarquee("\u83b7\u53d6\u65b0\u8bc4\u8bba");
            owner.newsItem.loadNextPage(this, pageInfo);
        } else if (direction == 0 && focused) {
            // A fresh ScrollList replaces the old one, so every item and every focus state is
            // rebuilt from scratch.
            itemList = new ScrollList(this);
            itemList.clear();
            itemList.resetLayout();
            // The viewport covers the space between the top and bottom bars, which is the screen
            // height minus twice titleBarHeight.
            itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
            scrollOffset = titleBarHeight;
            PlainItemView item;
            (item = createNewsItem(newsItem, marginX, scrollOffset)).offset = 2;
            // The header is disabled while the list has focus, and only toggleExpand enables it.
            item.enabled = false;
            // The header and its inner view are both stretched to the full screen width.
            item.width = screenWidth;
            item.itemView.width = item.width;
            itemList.addItem(item);
            currentItem = item;
            // scrollOffset is the y at which the next item goes, so the comments start just below
            // the header.
            scrollOffset += item.getTotalHeight();
            // The clip region and the scrollbar shrink to the part below the header, so comments
            // scroll under a fixed header. For example, with titleBarHeight 20, screenHeight 320
            // and a header 100 high, clipY is 120, clipHeight is 320-40-100=180, and the scrollbar
            // is 320-20-120=180 high.
            itemList.clipY = titleBarHeight + item.getTotalHeight();
            itemList.clipHeight = screenHeight - (titleBarHeight << 1) - item.getTotalHeight();
            scrollBar.y = itemList.clipY;
            scrollBar.positionY = itemList.clipY;
            scrollBar.height = screenHeight - titleBarHeight - itemList.clipY;
            if (pageInfo.getCount() == 0) {
                TextLabel emptyLabel;
                (emptyLabel = new TextLabel(screenWidth - MainCanvas.fontSmall.stringWidth("\u6ca1\u6709\u8bc4\u8bba") >> 1, screenHeight >> 1)).setText("\u6ca1\u6709\u8bc4\u8bba");
                itemList.addItem(emptyLabel);
            } else {
                // Both ends of the page window start at savedIndex, and the fill methods below
                // grow it from there.
                pageInfo.pageSize = savedIndex;
                pageInfo.pageStart = savedIndex;
                // A start of 0 with more than one comment fills downward from below the header.
                // Focus then goes to list position 2 if it exists, or else to position 1. Any
                // other start fills upward from the bottom bar and focuses the last list item.
                // With savedIndex 0 and 5 comments the list appends; with savedIndex 0 and a
                // single comment it takes the fill-upward branch.
                if (savedIndex == 0 && pageInfo.count > 1) {
                    // Reset before filling, so that the next rebuild without an explicit choice
                    // starts from the last index again.
                    savedIndex = pageInfo.lastIndex;
                    appendItemsUntilFull(scrollOffset);
                    if (itemList.getItems().size() > 2) {
                        itemList.pendingIndex = 2;
                    } else {
                        itemList.pendingIndex = 1;
                    }
                } else {
                    savedIndex = pageInfo.lastIndex;
                    prependItems(screenHeight - titleBarHeight);
                    itemList.pendingIndex = itemList.getItems().size() - 1;
                }
            }
            // After arranging, the content is shifted by minus the list's overflow value.
            itemList.arrange();
            itemList.scrollOffset = -itemList.overflow;
        }
        // Selectable positions run from focusIndex to the last item. This line runs for every
        // direction, so itemList must already exist when paging is requested.
        selectionListener.setRange(focusIndex, itemList.getItems().size() - 1);
        setHintText("*\u952e\u5237\u65b0");
        leftLabel = "\u9009\u9879";
        rightLabel = "\u8fd4\u56de";
    }

    /**
     * dirty is set by exitWithResult. In that case the screen is torn down completely and the
     * focus is kept as pendingIndex. Otherwise another view covered this one, so only the item
     * resources are released and the list structure stays for the return.
     */
    public final void releaseResources() {
        super.releaseResources();
        if (dirty) {
            owner = null;
            currentItem = null;
            expandedIndex = -1;
            itemList.pendingIndex = itemList.focusIndex;
            itemList.clear();
        } else {
            itemList.releaseItems();
        }
        // Removes any open menu overlay in both cases.
        showOverlay(null);
    }

    /**
     * Builds the panel for the comment at index in pageInfo.items, placed at y and as high as its
     * text. A comment flagged friend gets a reply button carrying its index. A comment flagged vip
     * gets a delete button carrying its nickname string, which onInput passes to deleteComment.
     */
    protected final Widget createItem(int index, int extra, int y) {
        ProfileData item = (ProfileData) pageInfo.items.elementAt(index);
        ScrollPanel panel = new ScrollPanel(0, y, true);
        panel.content.setTexts(item.valid, item.mobile, item.city, item.remark);
        // Panel height is taken from the text content alone.
        panel.basePosition = panel.content.getTotalHeight();
        panel.height = panel.basePosition;
        if (item.friend) {
            ButtonItem replyButton;
            (replyButton = new ButtonItem(0, 0, "replay")).bordered = false;
            // onInput passes this Integer on to the reply view as the fourth argument.
            replyButton.userData = new Integer(index);
            replyButton.setIconImages(ImageResources.getInstance().loadImage("a8"), ImageResources.getInstance().loadImage("a9"));
            replyButton.index = 0;
            replyButton.setListener(this);
            panel.addChild(replyButton);
            panel.setFocusButton(replyButton);
        }
        if (item.vip) {
            ButtonItem deleteCommentButton;
            (deleteCommentButton = new ButtonItem(0, 0, "deleteComment")).bordered = false;
            deleteCommentButton.userData = item.nickname;
            deleteCommentButton.setIconImages(ImageResources.getInstance().loadImage("b1"), ImageResources.getInstance().loadImage("b2"));
            if (item.friend) {
                deleteCommentButton.index = 1;
            }
            else {
                deleteCommentButton.index = 0;
            }
            deleteCommentButton.setListener(this);
            panel.addChild(deleteCommentButton);
        }
        panel.onVisibilityChanged(true);
        return panel;
    }

    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    /**
     * Clears the whole screen to backgroundColor.
     */
    protected final void paintContent(Graphics graphics) {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * While the header is expanded, tiles image 18 over the region from the bottom of the header
     * to the bottom bar, which is where the comment list sits.
     */
    protected final void paintExtra(Graphics graphics) {
        if (expandedIndex != -1) {
            ImageUtil.tileFill(graphics, ImageResources.getInstance().loadImage("18"), 0, titleBarHeight + currentItem.getTotalHeight(), screenWidth, screenHeight - (titleBarHeight << 1) - currentItem.getTotalHeight());
        }
    }

    /**
     * Builds the header view for news at (x, y) and attaches its action buttons. The local
     * variable primary stays 1 until a button takes index 0, and every later optional button gets
     * index 1. The comment button is always added, and it takes index 0 only when no earlier
     * button did, so each header has exactly one button with index 0.
     */
    private PlainItemView createNewsItem(NewsItem news, int x, int y) {
        int primary = 1;
        PlainItemView item;
        (item = new PlainItemView(x, y, true)).itemView.viewMode = 1;
        item.setContent(news.hasSourceName, news.authorName, news.text, news.displayTime, news.commentCount, news.likeCount);
        item.itemView.setImageCount(news.imageCount, news.hasFile);
        item.dark = false;
        // Entries marked fromAboutMe get only agree, comment and collect/uncollect buttons. All
        // others get the full button set.
        if (news.fromAboutMe) {
            // In the shorter set, agree is the only button that can come before comment, so when
            // praise is allowed it takes index 0.
            if (news.allowPraise) {
                ButtonItem agreeButton;
                (agreeButton = new ButtonItem(0, 0, "agree")).bordered = false;
                // Most buttons carry statusId as userData. The download and fullnews buttons carry
                // the NewsItem itself, which onInput casts back.
                agreeButton.userData = news.statusId;
                agreeButton.setIconImages(ImageResources.getInstance().loadImage("b7"), ImageResources.getInstance().loadImage("b8"));
                agreeButton.index = 0;
                primary = 0;
                agreeButton.setListener(this);
                item.addChild(agreeButton);
            }
            ButtonItem commentButton;
            (commentButton = new ButtonItem(0, 0, "comment")).bordered = false;
            commentButton.userData = news.statusId;
            commentButton.setIconImages(ImageResources.getInstance().loadImage("98"), ImageResources.getInstance().loadImage("99"));
            if (primary != 0) {
                commentButton.index = 0;
            }
            else {
                commentButton.index = 1;
            }
            commentButton.setListener(this);
            item.addChild(commentButton);
            // The comment button is the focus button in both button sets.
            item.setFocusButton(commentButton);
            // Exactly one of collect and cancelCollect is added, chosen by favorited. onInput
            // sends both to setFavorite.
            if (!news.favorited) {
                ButtonItem collectButton;
                (collectButton = new ButtonItem(0, 0, "collect")).bordered = false;
                collectButton.userData = news.statusId;
                collectButton.setIconImages(ImageResources.getInstance().loadImage("a0"), ImageResources.getInstance().loadImage("a1"));
                collectButton.index = 1;
                collectButton.setListener(this);
                item.addChild(collectButton);
            }
            else {
                ButtonItem cancelCollectButton;
                (cancelCollectButton = new ButtonItem(0, 0, "cancelCollect")).bordered = false;
                cancelCollectButton.userData = news.statusId;
                cancelCollectButton.setIconImages(ImageResources.getInstance().loadImage("b3"), ImageResources.getInstance().loadImage("b4"));
                cancelCollectButton.index = 1;
                cancelCollectButton.setListener(this);
                item.addChild(cancelCollectButton);
            }
        }
        else {
            // The download button is offered only for entries with a file, and it always takes
            // index 0.
            if (news.hasFile) {
                ButtonItem downloadButton;
                (downloadButton = new ButtonItem(0, 0, "download")).bordered = false;
                downloadButton.userData = news;
                downloadButton.setIconImages(ImageResources.getInstance().loadImage("c7"), ImageResources.getInstance().loadImage("c8"));
                downloadButton.index = 0;
                primary = 0;
                downloadButton.setListener(this);
                item.addChild(downloadButton);
            }
            // lookImg carries no userData, because onInput passes newsItem directly to the image
            // view.
            ButtonItem lookImgButton = new ButtonItem(0, 0, "lookImg");
            // Added only when the entry has images and no file, so download and lookImg never
            // appear together.
            if (newsItem.imageCount > 0 && !news.hasFile) {
                lookImgButton.bordered = false;
                lookImgButton.setIconImages(ImageResources.getInstance().loadImage("b9"), ImageResources.getInstance().loadImage("b0"));
                if (primary != 0) {
                    lookImgButton.index = 0;
                    primary = 0;
                }
                else {
                    lookImgButton.index = 1;
                }
                lookImgButton.setListener(this);
                item.addChild(lookImgButton);
            }
            // longText adds fullnews, which opens the entry in view 32.
            if (news.longText) {
                ButtonItem fullNewsButton;
                (fullNewsButton = new ButtonItem(0, 0, "fullnews")).bordered = false;
                fullNewsButton.userData = news;
                fullNewsButton.setIconImages(ImageResources.getInstance().loadImage("c5"), ImageResources.getInstance().loadImage("c6"));
                if (primary != 0) {
                    fullNewsButton.index = 0;
                    primary = 0;
                }
                else {
                    fullNewsButton.index = 1;
                }
                fullNewsButton.setListener(this);
                item.addChild(fullNewsButton);
            }
            if (news.allowPraise) {
                ButtonItem agreeButton;
                (agreeButton = new ButtonItem(0, 0, "agree")).bordered = false;
                agreeButton.userData = news.statusId;
                agreeButton.setIconImages(ImageResources.getInstance().loadImage("b7"), ImageResources.getInstance().loadImage("b8"));
                if (primary != 0) {
                    agreeButton.index = 0;
                    primary = 0;
                }
                else {
                    agreeButton.index = 1;
                }
                agreeButton.setListener(this);
                item.addChild(agreeButton);
            }
            ButtonItem commentButton;
            (commentButton = new ButtonItem(0, 0, "comment")).bordered = false;
            commentButton.userData = news.statusId;
            commentButton.setIconImages(ImageResources.getInstance().loadImage("98"), ImageResources.getInstance().loadImage("99"));
            if (primary != 0) {
                commentButton.index = 0;
            }
            else {
                commentButton.index = 1;
            }
            commentButton.setListener(this);
            item.addChild(commentButton);
            item.setFocusButton(commentButton);
            // The forward button appears when getAllowHide() returns true.
            if (news.getAllowHide()) {
                ButtonItem forwardButton;
                (forwardButton = new ButtonItem(0, 0, "forward")).bordered = false;
                forwardButton.userData = news.statusId;
                forwardButton.setIconImages(ImageResources.getInstance().loadImage("a2"), ImageResources.getInstance().loadImage("a3"));
                forwardButton.index = 1;
                forwardButton.setListener(this);
                item.addChild(forwardButton);
            }
            if (!news.favorited) {
                ButtonItem collectButton;
                (collectButton = new ButtonItem(0, 0, "collect")).bordered = false;
                collectButton.userData = news.statusId;
                collectButton.setIconImages(ImageResources.getInstance().loadImage("a0"), ImageResources.getInstance().loadImage("a1"));
                collectButton.index = 1;
                collectButton.setListener(this);
                item.addChild(collectButton);
            }
            else {
                ButtonItem cancelCollectButton;
                (cancelCollectButton = new ButtonItem(0, 0, "cancelCollect")).bordered = false;
                cancelCollectButton.userData = news.statusId;
                cancelCollectButton.setIconImages(ImageResources.getInstance().loadImage("b3"), ImageResources.getInstance().loadImage("b4"));
                cancelCollectButton.index = 1;
                cancelCollectButton.setListener(this);
                item.addChild(cancelCollectButton);
            }
            // When getAllowRepost() returns true, hide or cancelHide is added, chosen by hidden.
            // onInput sends both to setHidden.
            if (news.getAllowRepost()) {
                if (!news.hidden) {
                    ButtonItem hideButton;
                    (hideButton = new ButtonItem(0, 0, "hide")).bordered = false;
                    hideButton.userData = news.statusId;
                    hideButton.setIconImages(ImageResources.getInstance().loadImage("a4"), ImageResources.getInstance().loadImage("a5"));
                    hideButton.index = 1;
                    hideButton.setListener(this);
                    item.addChild(hideButton);
                }
                else {
                    ButtonItem cancelHideButton;
                    (cancelHideButton = new ButtonItem(0, 0, "cancelHide")).bordered = false;
                    cancelHideButton.userData = news.statusId;
                    cancelHideButton.setIconImages(ImageResources.getInstance().loadImage("b5"), ImageResources.getInstance().loadImage("b6"));
                    cancelHideButton.index = 1;
                    cancelHideButton.setListener(this);
                    item.addChild(cancelHideButton);
                }
            }
            // deleteNews uses the same icon pair as the comment delete button, but it carries
            // statusId and removes the whole entry.
            if (news.allowDelete) {
                ButtonItem deleteButton;
                (deleteButton = new ButtonItem(0, 0, "deleteNews")).bordered = false;
                deleteButton.userData = news.statusId;
                deleteButton.setIconImages(ImageResources.getInstance().loadImage("b1"), ImageResources.getInstance().loadImage("b2"));
                deleteButton.index = 1;
                deleteButton.setListener(this);
                item.addChild(deleteButton);
            }
        }
        item.onVisibilityChanged(true);
        return item;
    }

    /**
     * Handles soft keys and shortcuts read as bit flags from MainCanvas.currentKeys. Bit 32768
     * opens the options menu, bit 65536 leaves the screen, bit 262144 refreshes the comments, and
     * bit 524288 toggles the header. Returns false after opening the menu, exiting or starting a
     * refresh, and true in every other case, including a refresh key pressed while the header is
     * expanded.
     */
    protected final boolean isReady() {
        if ((MainCanvas.currentKeys & 32768) != 0) {
            String[] choices;
            // The four choice positions match onTouch cases 0 to 3. The single choice shown while
            // expanded is case 0, which collapses the header again.
            if (expandedIndex == -1) {
                choices = new String[]{"\u67e5\u770bMO\u5206\u4eab(#\u952e)", "\u5237\u65b0\u8bc4\u8bba(*)", "\u5230\u6700\u65b0\u8bc4\u8bba", "\u5230\u6700\u65e7\u8bc4\u8bba"};
            } else {
                choices = new String[]{"\u67e5\u770b\u8bc4\u8bba(#\u952e)"};
            }
            showOverlay(new ListMenu("none", choices, this));
            return false;
        } else if ((MainCanvas.currentKeys & 65536) != 0) {
            exitWithResult();
            return false;
        } else if ((MainCanvas.currentKeys & 262144) != 0) {
            if (expandedIndex == -1) {
                MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u5237\u65b0MO\u5206\u4eab\u8be6\u7ec6");
                // The reply for this refresh comes back to onResult through owner.
                owner.newsItem.refreshComments(owner);
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                return false;
            }
        } else if ((MainCanvas.currentKeys & 524288) != 0) {
            toggleExpand();
        }
        return true;
    }

    /**
     * Switches between the comment list and an expanded header. Expanding hides the focused
     * comment, stores its position, freezes the list, and gives selection and layout mode 0 to the
     * header while the scrollbar is hidden. Collapsing undoes each of these steps and refocuses
     * the stored position.
     */
    private void toggleExpand() {
        if (expandedIndex == -1) {
            // -1 means nothing has focus, so position 0 is used to give the collapse a position to
            // restore.
            if (itemList.focusIndex == -1) {
                itemList.focusIndex = 0;
            }
            itemList.getItem(itemList.focusIndex).hide();
            expandedIndex = itemList.focusIndex;
            itemList.setActive(false);
            // The list is made inactive and settled, so it neither scrolls nor takes keys while
            // the header is expanded.
            itemList.setSettled(true);
            currentItem.enabled = true;
            ((PlainItemView) currentItem).setLayoutMode(0);
            currentItem.show();
            itemList.selectItem(currentItem, false);
            currentItem.animState = 3;
            scrollBar.visible = false;
            scrollBar.scrollable = false;
            setActive(false);
            return;
        }
        ((PlainItemView) currentItem).setLayoutMode(1);
        currentItem.setSelected(false);
        currentItem.hide();
        itemList.setActive(true);
        currentItem.enabled = false;
        itemList.setSettled(false);
        // Focus is restored before expandedIndex is cleared, because that field holds the position
        // to restore.
        itemList.focusItem(expandedIndex, false);
        expandedIndex = -1;
        scrollBar.visible = true;
        scrollBar.scrollable = true;
        setActive(true);
    }

    /**
     * Rebuilds the list after a page of comments has loaded, keeping the focused comment at about
     * the same height on screen. With comments present, it creates only the header and the one
     * comment panel that matches the old focus.
     */
    public final void rebuildList() {
        Widget.pendingScroll = 0;
        // With no comments, it builds the same header-plus-label layout as onFocusChanged, with a
        // new scrollbar sized to the area below the header.
        if (pageInfo.items.size() == 0) {
            itemList = null;
            itemList = new ScrollList(this);
            itemList.resetLayout();
            itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
            scrollOffset = titleBarHeight;
            PlainItemView item;
            (item = createNewsItem(newsItem, marginX, scrollOffset)).offset = 2;
            item.enabled = false;
            currentItem = item;
            item.width = screenWidth;
            item.itemView.width = item.width;
            itemList.addItem(item);
            scrollOffset += item.getTotalHeight();
            itemList.clipY = titleBarHeight + item.getTotalHeight();
            itemList.clipHeight = screenHeight - (titleBarHeight << 1) - item.getTotalHeight();
            scrollBar = new ScrollBar(itemList.clipY, itemList.clipY, screenHeight - titleBarHeight - itemList.clipY);
            scrollBar.visible = true;
            TextLabel emptyLabel;
            (emptyLabel = new TextLabel(screenWidth - MainCanvas.fontSmall.stringWidth("\u6ca1\u6709\u8bc4\u8bba") >> 1, screenHeight >> 1)).setText("\u6ca1\u6709\u8bc4\u8bba");
            itemList.addItem(emptyLabel);
            itemList.arrange();
        } else {
            // The focus position and its y are read from the old list before that list is
            // replaced. The y is clamped to clipY so the new panel does not start under the
            // header.
            int savedFocus = itemList.focusIndex;
            int focusY;
            if ((focusY = itemList.getFocused().y) < itemList.clipY) {
                focusY = itemList.clipY;
            }
            // Converts the old list position into a comment index, treating position focusIndex as
            // pageStart. For example, pageStart 10 with focus at position 4 and focusIndex 2 gives
            // 10+4-2=12. An index past lastIndex is clamped below.
            int newIndex = pageInfo.pageStart + savedFocus - focusIndex;
            itemList = null;
            itemList = new ScrollList(this);
            itemList.resetLayout();
            itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
            scrollOffset = titleBarHeight;
            PlainItemView item;
            (item = createNewsItem(newsItem, marginX, scrollOffset)).offset = 2;
            item.enabled = false;
            item.width = screenWidth;
            item.itemView.width = item.width;
            currentItem = item;
            scrollOffset += item.getTotalHeight();
            itemList.clipY = titleBarHeight + item.getTotalHeight();
            itemList.clipHeight = screenHeight - (titleBarHeight << 1) - item.getTotalHeight();
            scrollBar = new ScrollBar(itemList.clipY, itemList.clipY, screenHeight - titleBarHeight - itemList.clipY);
            scrollBar.visible = true;
            if (newIndex > pageInfo.lastIndex) {
                System.out.println("\u51fa\u73b0\u4f4d\u79fb:");
                newIndex = pageInfo.lastIndex;
            }
            // Only the kept comment is created, at its old y, and it becomes lastSelectedItem.
            Widget pendingWidget = createItem(newIndex, 0, focusY);
            itemList.addItem(pendingWidget);
            itemList.arrange();
            lastSelectedItem = pendingWidget;
            // The header is inserted at list position 1 after the comment has been arranged.
            itemList.insertItem(item, 1);
            // Both ends of the page window start at the kept index, the same way onFocusChanged
            // does with savedIndex.
            pageInfo.pageStart = newIndex;
            pageInfo.pageSize = newIndex;
            direction = 2;
        }
        setHintText("*\u952e\u5237\u65b0");
        leftLabel = "\u9009\u9879";
        rightLabel = "\u8fd4\u56de";
    }

    /**
     * Receives replies to requests this screen started, keyed by request type, with status 200
     * meaning success. On failure, most types show message in a one-button dialog. 6003 and 6010
     * set both flags and leave. 6009, 6015 and 6024 reload, rebuild and toggle the header. 6012
     * and 6013 rebuild around the focus and show fixed text for status 400. 6014 sets both flags
     * and rebuilds, and 6011 rebuilds on 200 or 400.
     */
    public final void onResult(int requestType, int status, String message) {
        switch (requestType) {
            case 6003:
                if (status == 200) {
                    refreshed = true;
                    refreshedAll = true;
                    exitWithResult();
                    return;
                }
                MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                return;
            case 6009:
                if (status == 200) {
                    refreshed = true;
                    if (newsItem.comments.size() > 0) {
                        pageInfo.setItems(newsItem.comments);
                        savedIndex = pageInfo.lastIndex;
                    }
                    onFocusChanged(true, 0);
                    // onFocusChanged does not reset expandedIndex, so this toggleExpand flips the
                    // expanded state that was in place before the reply.
                    toggleExpand();
                    MessageBox.reset();
                    return;
                }
                MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                return;
            case 6010:
                if (status == 200) {
                    refreshed = true;
                    refreshedAll = true;
                    exitWithResult();
                    return;
                }
                MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                return;
            case 6011:
                // Status 400 is handled the same way as 200 here.
                if (status != 200 && status != 400) {
                    MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                    return;
                }
                ListMenu.visible = false;
                if (newsItem.comments.size() > 0) {
                    pageInfo.setItems(newsItem.comments);
                    savedIndex = pageInfo.lastIndex;
                }
                onFocusChanged(true, 0);
                MessageBox.reset();
                return;
            case 6012:
                if (status == 200) {
                    // 6012 reloads pageInfo even when there are no comments, while 6013 reloads it
                    // only when some exist. Both then call rebuildList.
                    pageInfo.setItems(newsItem.comments);
                    rebuildList();
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    MessageBox.reset();
                    return;
                }
                if (status == 400) {
                    // 400 shows a fixed text instead of the server's message.
                    MessageBox.show(3, "\u6ca1\u6709\u66f4\u591a\u8bc4\u8bba", null, null, "\u786e\u5b9a", "");
                    return;
                }
                MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                break;
            case 6013:
                if (status == 200) {
                    if (newsItem.comments.size() > 0) {
                        pageInfo.setItems(newsItem.comments);
                    }
                    rebuildList();
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    MessageBox.reset();
                    return;
                }
                if (status == 400) {
                    MessageBox.show(3, "\u6ca1\u6709\u66f4\u591a\u8bc4\u8bba", null, null, "\u786e\u5b9a", "");
                    return;
                }
                MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                return;
            case 6014:
                if (status == 200) {
                    refreshed = true;
                    refreshedAll = true;
                    // 6014 reloads unconditionally, so rebuildList takes its empty-list branch
                    // when no comments remain.
                    pageInfo.setItems(newsItem.comments);
                    rebuildList();
                    MessageBox.reset();
                    return;
                }
                MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                return;
            case 6015:
                if (status == 200) {
                    refreshed = true;
                    if (newsItem.comments.size() > 0) {
                        pageInfo.setItems(newsItem.comments);
                        savedIndex = pageInfo.lastIndex;
                    }
                    onFocusChanged(true, 0);
                    toggleExpand();
                    MessageBox.reset();
                    return;
                }
                MessageBox.show(3, message, null, null, "\u786e\u5b9a", "");
                return;
            case 6024:
                if (status == 200) {
                    refreshed = true;
                    if (newsItem.comments.size() > 0) {
                        pageInfo.setItems(newsItem.comments);
                        savedIndex = pageInfo.lastIndex;
                    }
                    onFocusChanged(true, 0);
                    toggleExpand();
                    MessageBox.reset();
                    return;
                }
                // On failure, 6024 shows a fixed text instead of the server's message.
                MessageBox.show(3, "\u63a8\u77ed\u4fe1\u9700\u8db3\u591f\u7684\u514d\u8d39\u77ed\u4fe1\uff01", null, null, "\u786e\u5b9a", "");
                return;
            default:
                break;
        }
    }

    /**
     * Runs button actions, matched by the action name given to each ButtonItem. Navigations pass
     * 71 first, the same value exitWithResult sends, and call navigateTo with false. Because dirty
     * stays false, releaseResources keeps the list for the return. Server actions show a busy
     * dialog with a marquee and call newsItem with owner as listener, and their replies arrive in
     * onResult.
     */
    public final void onInput(String action, int code, Object data) {
        // fullcomment expects a ProfileData and passes its city field to view 32.
        if (action.equals("fullcomment")) {
            Object[] args;
            (args = new Object[3])[0] = new Integer(71);
            args[1] = new Boolean(true);
            args[2] = ((ProfileData) data).city;
            ScreenManager.getInstance().navigateTo(32, args, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
            return;
        }
        if (action.equals("fullnews")) {
            pendingNews = (NewsItem) data;
            // A null entry shows a message instead of navigating.
            if (pendingNews == null) {
                MessageBox.show(3, "\u6570\u636e\u8fc7\u4e45,\u8bf7\u5237\u65b0", null, null, "\u786e\u5b9a", "");
                return;
            }
            Object[] args;
            (args = new Object[3])[0] = new Integer(71);
            args[1] = new Boolean(false);
            args[2] = pendingNews;
            ScreenManager.getInstance().navigateTo(32, args, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
            return;
        }
        if (action.equals("download")) {
            pendingNews = (NewsItem) data;
            if (pendingNews == null) {
                MessageBox.show(3, "\u6570\u636e\u8fc7\u4e45,\u8bf7\u5237\u65b0", null, null, "\u786e\u5b9a", "");
                return;
            }
            // Download first asks for confirmation. The dialog is given this screen and the action
            // 'download', which onAction handles by reading pendingNews.
            MessageBox.showWithActions(0, "\u4e0b\u8f7d\u9644\u4ef6\u9700\u8981\u5173\u95ed\u5e94\u7528\u7a0b\u5e8f\uff0c\u786e\u5b9a\u4e0b\u8f7d\u5417\uff1f", this, "download", null, null, "\u786e\u5b9a", "\u53d6\u6d88");
            return;
        }
        if (action.equals("replay")) {
            System.out.println("\u56de\u590d");
            Object[] args;
            (args = new Object[4])[0] = new Integer(71);
            args[1] = new Boolean(false);
            args[2] = newsItem;
            // data is the Integer comment index set on the reply button in createItem.
            args[3] = data;
            ScreenManager.getInstance().navigateTo(77, args, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
            return;
        }
        if (action.equals("deleteComment")) {
            System.out.println("\u5220\u9664\u8bc4\u8bba");
            MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
            MessageBox.setMarquee("\u63d0\u5220\u9664\u4e2d..");
            // data is the nickname string set on the comment delete button in createItem.
            newsItem.deleteComment(owner, (String) data);
            return;
        }
        if (action.equals("lookImg")) {
            System.out.println("\u67e5\u770b\u56fe\u7247");
            Object[] args;
            (args = new Object[2])[0] = new Integer(71);
            args[1] = newsItem;
            ScreenManager.getInstance().navigateTo(72, args, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
            return;
        }
        if (action.equals("comment")) {
            System.out.println("\u8bc4\u8bba");
            Object[] args;
            (args = new Object[3])[0] = new Integer(71);
            args[1] = Boolean.TRUE;
            args[2] = newsItem;
            ScreenManager.getInstance().navigateTo(77, args, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
            return;
        }
        if (action.equals("forward")) {
            Object[] args;
            (args = new Object[3])[0] = new Integer(71);
            args[1] = new Boolean(true);
            args[2] = newsItem;
            // Unlike the other navigations, forward leaves the key state and the menu flag
            // unchanged.
            ScreenManager.getInstance().navigateTo(75, args, false);
            return;
        }
        if (action.equals("agree")) {
            System.out.println("\u8d5e");
            // agree checks allowPraise again, and when it is false nothing happens.
            if (newsItem.allowPraise) {
                MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u63d0\u4ea4\u8d5e\u4e2d..");
                newsItem.praise(owner);
                return;
            }
        } else {
            if (action.equals("collect")) {
                System.out.println("\u6536\u85cf");
                MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u63d0\u4ea4\u6536\u85cf\u4e2d..");
                // collect and cancelCollect both call setFavorite, and NewsItem decides the
                // resulting state.
                newsItem.setFavorite(owner);
                return;
            }
            if (action.equals("cancelCollect")) {
                System.out.println("\u53d6\u6d88\u6536\u85cf");
                MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u63d0\u4ea4\u53d6\u6d88\u6536\u85cf\u4e2d..");
                newsItem.setFavorite(owner);
                return;
            }
            if (action.equals("hide")) {
                System.out.println("\u9690\u85cf");
                MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u63d0\u4ea4\u9690\u85cf\u4e2d..");
                // hide and cancelHide both call setHidden, in the same way as the favorite pair.
                newsItem.setHidden(owner);
                return;
            }
            if (action.equals("cancelHide")) {
                System.out.println("\u53d6\u6d88\u9690\u85cf");
                MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u63d0\u4ea4\u53d6\u6d88\u9690\u85cf\u4e2d..");
                newsItem.setHidden(owner);
                return;
            }
            if (action.equals("deleteNews")) {
                System.out.println("\u5220\u9664");
                MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u5220\u9664MO\u5206\u4eab\u4e2d");
                newsItem.destroy(owner);
            }
        }
    }

    /**
     * Handles picks from the options menu opened in isReady, and only menu id 'none' is served.
     * Choice 0 toggles the header. Choice 1 asks the server to refresh the comments. Choices 2 and
     * 3 rebuild from the comments already loaded, starting from the last index or from 0.
     */
    public final void onTouch(String menu, int choice) {
        if (menu.equals("none")) {
            switch (choice) {
                case 0:
                    toggleExpand();
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    return;
                case 1:
                    MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
                    MessageBox.setMarquee("\u5237\u65b0MO\u5206\u4eab\u8be6\u7ec6");
                    owner.newsItem.refreshComments(owner);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    return;
                case 2:
                    if (newsItem.comments.size() > 0) {
                        pageInfo.setItems(newsItem.comments);
                        savedIndex = pageInfo.lastIndex;
                    }
                    onFocusChanged(true, 0);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    return;
                case 3:
                    if (newsItem.comments.size() > 0) {
                        pageInfo.setItems(newsItem.comments);
                        // savedIndex 0 makes onFocusChanged fill downward from the first comment
                        // when there is more than one. With a single comment the fill-upward
                        // branch still shows it.
                        savedIndex = 0;
                    }
                    onFocusChanged(true, 0);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns to the view given at entry. View 70 receives the list mode and refreshed, view 82
     * receives refreshedAll, and any other view receives no arguments.
     */
    private void exitWithResult() {
        MessageBox.reset();
        if (viewOffset == 70) {
            Object[] args;
            (args = new Object[3])[0] = new Integer(71);
            args[1] = new Byte(listMode);
            args[2] = new Boolean(refreshed);
            // Arguments begin with 71, the same first value used by every navigation in onInput.
            ScreenManager.getInstance().navigateTo(viewOffset, args);
        }
        else if (viewOffset == 82) {
            Object[] args;
            (args = new Object[2])[0] = new Integer(71);
            args[1] = new Boolean(refreshedAll);
            ScreenManager.getInstance().navigateTo(viewOffset, args);
        }
        else {
            ScreenManager.getInstance().navigateTo(viewOffset, null);
        }
        // dirty makes the next releaseResources tear the screen down completely.
        dirty = true;
        ListMenu.visible = false;
        MainCanvas.currentKeys = 0;
    }

    /**
     * Handles the confirmed download. It takes the url of the first attachment in
     * pendingNews.images whose type is 6 and hands it to platformRequest. That call returns true
     * when the MIDlet must exit before the request can be served, and the app then closes itself.
     * With no matching attachment or an empty url, nothing happens.
     */
    public final void onAction(String action) {
        if (action.equals("download")) {
            try {
                String url = "";
                for (int index = 0; index < pendingNews.images.size(); index++) {
                    Attachment record;
                    if ((record = (Attachment) pendingNews.images.elementAt(index)).type == 6) {
                        url = record.url;
                        break;
                    }
                }
                if (url != null && url.length() != 0) {
                    if (MoMoMIDlet.getInstance().platformRequest(url)) {
                        MoMoMIDlet.getInstance().notifyDestroyed();
                        MoMoMIDlet.getInstance().exit();
                        return;
                    }
                    return;
                }
                return;
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
                return;
            }
        }
    }
}
