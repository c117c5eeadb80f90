/*
 * Lists the user's MO shares held by MyMoManager, one container per status with a details button
 * and an SMS button. onEnter either asks the server for a reload or builds the list at once
 * through onFocusChanged. Server results arrive in onResult: a 6102 result rebuilds the list, a
 * 6011 result opens screen 71 with the status detail, and a successful 6024 starts another reload.
 * pageInfo holds the items and createItem turns one of them into a widget. wordPointImage is
 * loaded in onEnter and is placed in the list when there are no items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MyMoScreen extends PagedCanvas implements ResponseListener {

    private Image wordPointImage;
    /**
     * Holds this screen itself. It is cast to ResponseListener for each MyMoManager request.
     */
    private Object listener;
    /**
     * Status detail last handed to screen 71. onEnter resets it to null.
     */
    private NewsItem selectedShare;
    private Vector shareItems;

    /**
     * The scroll bar starts below the title bar and spans the screen height minus two bar heights.
     */
    public MyMoScreen() {
        listener = this;
        selectionListener = new ScrollKeyHandler(this);
        pageInfo = new ListCursor();
        needsLayout = true;
        scrollBar = new ScrollBar(titleBarHeight, titleBarHeight, screenHeight
                - titleBarHeight * 2);
        scrollBar.visible = true;
    }

    /**
     * Rebuilds the list for index 0, the only case handled. With focusChanged, a new ScrollList is
     * made and paging restarts from 0. An empty list then either starts a reload, when selectable
     * is set, or shows wordPointImage centred. selectable is cleared after that reload, so the
     * next empty pass shows the image unless selectable is true again.
     */
    public final void onFocusChanged(boolean focusChanged, int index) {
        switch (index) {
            case 0 :
                MyMoManager.getInstance();
                shareItems = MyMoManager.getMoList();
                pageInfo.setItems(shareItems);
                if (focusChanged) {
                    itemList = new ScrollList(this);
                    itemList.clear();
                    itemList.resetLayout();
                    itemList.setViewport(0, PagedCanvas.titleBarHeight, screenWidth, screenHeight
                            - (titleBarHeight << 1));
                    scrollOffset = titleBarHeight;
                    pageInfo.pageSize = 0;
                    pageInfo.pageStart = 0;
                    if (pageInfo.getCount() == 0) {
                        if (selectable) {
                            MessageBox.show(2, null, null, null, null, "取消");
                            MessageBox.setMarquee("刷新我MO的..");
                            MyMoManager.getInstance().loadMyMo((ResponseListener) listener);
                            selectable = false;
                        } else {
                            // Subtraction binds tighter than >>, so this centres the image.
                            // Example: a screen width of 240 and an image width of 100 give x =
                            // 70.
                            TextLabel zoneLabel = new TextLabel(
                                    screenWidth
                                    - wordPointImage.getWidth() >> 1,
                                    screenHeight
                                    - wordPointImage.getHeight() >> 1,
                                    wordPointImage);
                            itemList.addItem(zoneLabel);
                        }
                    } else {
                        // Items are laid out starting at y = titleBarHeight until the viewport is
                        // filled.
                        appendItemsUntilFull(titleBarHeight);
                    }
                    itemList.arrange();
                } else {
                    // Without focusChanged, the current list is kept and new items are appended.
                    // The empty-list image is placed with its top edge at half the screen height.
                    if (pageInfo.getCount() == 0) {
                        TextLabel zoneLabel = new TextLabel(
                                screenWidth
                                - wordPointImage.getWidth() >> 1,
                                screenHeight >> 1,
                                wordPointImage);
                        itemList.addItem(zoneLabel);
                    } else {
                        appendItems(titleBarHeight);
                    }
                    itemList.arrange();
                }
                break;
        }
        // Focus may range from focusIndex to the last item index. With no items, the upper bound
        // is -1.
        selectionListener.setRange(focusIndex, itemList.getItems()
                .size()
                - 1);
        setHintText("*键刷新");
        rightLabel = "返回";
    }

    /**
     * Reads the opener's args once and then clears the pending data. Coming from screen 1 or 71,
     * the back target becomes screen 1, and from 71 args[1] can ask for a reload. Any other value
     * leaves viewOffset unchanged.
     */
    public final void onEnter() {
        try {
            // If loading fails, only a console message is printed and wordPointImage stays null.
            wordPointImage = Image.createImage("/mo_word_point.png");
        } catch (Exception ex) {
            System.out.println("载入 mo_word_point.png错误");
        }
        selectedShare = null;
        Object args[] = (Object[]) ScreenManager.getInstance().getPendingData();
        if (args != null) {
            int from = ((Integer) args[0]).intValue();
            if (from == 1) {
                viewOffset = from;
            } else if (from == 71) {
                viewOffset = 1;
                boolean needRefresh = ((Boolean) args[1])
                        .booleanValue();
                if (needRefresh) {
                    AppConfig.myMoReloadPending = true;
                }
            }
        }
        ScreenManager.getInstance().setPendingData(null);
        MyMoManager.getInstance();
        shareItems = MyMoManager.getMoList();
        title = "我MO的";
        // myMoReloadPending asks for a server reload, and otherwise the cached list is shown. It is reset
        // afterwards, so each request reloads once.
        if (AppConfig.myMoReloadPending) {
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("刷新我MO的..");
            MyMoManager.getInstance().loadMyMo((ResponseListener) listener);
        } else {
            onFocusChanged(true, 0);
        }
        AppConfig.myMoReloadPending = false;
    }

    /**
     * focusIndex is copied into pendingIndex before clear() runs. The image and the overlay are
     * dropped as well.
     */
    public final void releaseResources() {
        super.releaseResources();
        wordPointImage = null;
        itemList.pendingIndex = itemList.focusIndex;
        itemList.clear();
        showOverlay(null);
    }

    /**
     * Builds the widget for pageInfo item index at y. The header comes from titlePrefix, titleText
     * and displayTime, and the panel shows the reply user and text. Two buttons are added below
     * them.
     */
    protected final Widget createItem(int index, int direction, int y) {
        // index is the position of the MoStatus in pageInfo.items.
        MoStatus status = (MoStatus) pageInfo.items.elementAt(index);
        ScrollableContainer container = new ScrollableContainer(0, y);
        container.canScroll = true;
        container.header.viewMode = 0;
        container.updateHeader(false, "", String.valueOf(status.titlePrefix) + status.titleText,
                status.displayTime, 0, 0);
        container.header.setImageCount(0, false);
        container.header.setLayoutMode(3);
        container.panel.visible = true;
        container.updatePanel(false, status.replyUserName, status.replyText, null,
                false);
        // The look button carries statusId, which onInput passes on to loadMoStatus. The sendSms
        // button carries the whole MoStatus.
        container.userData = status.statusId;
        ButtonItem btnDetail = new ButtonItem(0, 0, "look");
        btnDetail.bordered = false;
        btnDetail.userData = status.statusId;
        btnDetail.setIconImages(ImageResources.getInstance().loadImage("a6"),
                ImageResources.getInstance().loadImage("a7"));
        btnDetail.index = 0;
        btnDetail.setListener(this);
        container.addChild(btnDetail);
        ButtonItem btnSms = new ButtonItem(0, 0, "sendSms");
        btnSms.bordered = false;
        btnSms.userData = status;
        btnSms.setIconImages(ImageResources.getInstance().loadImage("2011"),
                ImageResources.getInstance().loadImage("2012"));
        btnSms.index = 1;
        btnSms.setListener(this);
        container.addChild(btnSms);
        // The SMS button gets the initial focus inside the container.
        container.setFocusButton(btnSms);
        container.onVisibilityChanged(true);
        return container;
    }

    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    protected final void paintContent(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Bit 0x10000 goes back to viewOffset and clears the pending data, the menu and the keys. Bit
     * 0x40000 starts a reload. Both cases return false; otherwise the method returns true.
     */
    protected final boolean isReady() {
        if ((MainCanvas.currentKeys & 0x10000) != 0) {
            ScreenManager.getInstance().navigateTo(viewOffset, null);
            ScreenManager.getInstance().setPendingData(null);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return false;
        }
        if ((MainCanvas.currentKeys & 0x40000) != 0) {
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("刷新我MO的..");
            MyMoManager.getInstance().loadMyMo((ResponseListener) listener);
            return false;
        }
        return true;
    }

    /**
     * "look" casts data to String, matching the statusId that createItem stores on that button.
     * "sendSms" returns when data is null; otherwise it asks the MoStatus to send the SMS,
     * reporting back to this screen.
     */
    public final void onInput(String actionName, int event, Object data) {
        if (actionName.equals("look")) {
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("正在获取MO分享的详情");
            MyMoManager.getInstance().loadMoStatus((ResponseListener) listener, (String) data);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } else if (actionName.equals("sendSms")) {
            if (data == null) {
                return;
            }
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("推短信中..");
            ((MoStatus) data).sendAtSms(this);
        }
    }

    public final void onResult(int requestType, int resultCode, String message) {
        Object args[];
        switch (requestType) {
            case 6001 :
                if (resultCode == 200) {
                    MessageBox.show(2, null, null, null, null, "取消");
                    MessageBox.setMarquee("正在获取MO分享的详情");
                    // A successful 6001 goes straight on to loading the status's comments.
                    MyMoManager.getInstance().getStatusDetail().refreshComments(this);
                } else {
                    MessageBox.show(3, message, null, null, "确定", "");
                }
                break;
            case 6011 :
                // Both 200 and 400 are treated as a loaded detail. Any other code shows the
                // message and stays on this screen.
                if (resultCode != 200
                        && resultCode != 400) {
                    MessageBox.show(3, message, null, null, "确定", "");
                    return;
                }
                args = new Object[2];
                args[0] = new Integer(82);
                // Keeps the loaded status in selectedShare and hands it to screen 71, with 82
                // in args[0].
                selectedShare = MyMoManager.getInstance()
                        .getStatusDetail();
                args[1] = selectedShare;
                ScreenManager.getInstance().navigateTo(71, args, false);
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                MessageBox.reset();
                break;
            // After a successful SMS push the list is reloaded. A failure shows a fixed message
            // saying enough free SMS are needed.
            case 6024 :
                if (resultCode == 200) {
                    MessageBox.show(2, null, null, null, null, "取消");
                    MessageBox.setMarquee("刷新我MO的..");
                    MyMoManager.getInstance().loadMyMo((ResponseListener) listener);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                } else {
                    MessageBox.show(3, "推短信需足够的免费短信！", null, null,
                            "确定", "");
                }
                break;
            // 200 rebuilds the list and resets the message box. 400 also rebuilds it but shows the
            // message. Any other code only shows the message and keeps the current list.
            case 6102 :
                if (resultCode == 200) {
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    onFocusChanged(true, 0);
                    MessageBox.reset();
                } else if (resultCode == 400) {
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    MessageBox.show(3, message, null, null, "确定", "");
                    onFocusChanged(true, 0);
                } else {
                    MessageBox.show(3, message, null, null, "确定", "");
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                }
                break;
        }
    }

    public final void onTouch(String actionName, int eventType) {
    }

    public final void onAction(String commandName) {
    }
}
