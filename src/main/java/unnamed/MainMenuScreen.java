/*
 * Main menu screen that works through shared static state. AppConfig supplies the header text,
 * badge counts and feature flags, ScreenManager carries data between screens, and
 * MainCanvas.currentKeys holds the key bits that isReady reads. Navigation calls here pass an
 * Object array whose first entry is Integer 1, and most then clear currentKeys and hide ListMenu.
 * paintContent uses mainMenu without a null check, so onEnter must have run since the last
 * releaseResources.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu. onEnter rebuilds every row on each entry. Menu rows and buttons report by string id
 * to onInput, and dialogs report to onAction. Server replies arrive in handle and async
 * results in onResult.
 */
public final class MainMenuScreen extends PagedCanvas implements ActionHandler, ResponseListener
{
    /**
     * Parsed in handle from the body of a 200 reply to request 1999, then passed on as the second
     * navigation entry.
     */
    private VersionInfo versionInfo;
    /**
     * Built by the versionUpload branch of onInput; its body is the device info JSON in the record
     * store encoding.
     */
    private UpgradeRequest versionRequest;
    /**
     * Filled by loadUser in the mycontact branch and handed to screen 13 when onResult gets
     * request 2301 with status 200.
     */
    private UserCard contactDetail;
    /**
     * Set by every constructor call, so the version request in onInput reports to the most
     * recently created screen, which may not be this one.
     */
    private static MainMenuScreen instance;

    /**
     * Header panel built in onEnter. paintContent and onResult rewrite its header text, and
     * releaseResources sets it to null.
     */
    private CollapsibleList mainMenu;

    private LabelItem aboutMeItem;
    /**
     * paintContent highlights this row while AppConfig.myMoReloadPending is set.
     */
    private LabelItem meAboutItem;
    private LabelItem draftListItem;
    /**
     * Set only when onEnter adds the activation row, which happens when sexCode is "0";
     * paintContent checks it for null before highlighting.
     */
    private LabelItem registerItem;

    /**
     * Header style colour, used only when sexCode is "0" and freeSmsCount is zero.
     */
    private int highlightColor = 0xFF4A4A;

    public MainMenuScreen() {
        super();
        // Each new screen replaces the shared instance.
        instance = this;
    }

    public final void onEnter() {
        // The counts reply comes back to handle under request code 1102, where its body is parsed
        // into CountsInfo and applied.
        OAuthRequester requester = new CountsRequester(this);
        requester.send(null, "GET", ApiRequest.baseUrl + "/statuses/counts.json", 1102);
        if(ScreenManager.getInstance().getPendingData() != null)
        {
            // Pending data is an Object array whose first entry is an Integer option. Only options
            // 6 and 80 are acted on, and only option 6 clears the pending data.
            Object[] data = (Object[]) ScreenManager.getInstance().getPendingData();
            Integer option = (Integer) data[0];
            if(option.intValue() == 6)
                ScreenManager.getInstance().setPendingData(null);
            else if(option.intValue() == 80 && !((Boolean) data[1]).booleanValue())
            {
                // Option 80 is the same id the modifyAvatar branch navigates to. When data[1] is
                // false, it starts an avatar upload while a kind-2 message box with marquee text
                // is shown.
                MessageBox.show(2, null, null, null, null, "");
                MessageBox.setMarquee("\u66F4\u65B0\u5934\u50CF\u5230\u670D\u52A1\u5668");
                // data[2] must be a byte array; it is Base64-encoded before being wrapped in the
                // profile's signature field.
                byte encodedImage[] = ByteCodec.encode((byte[]) data[2]);
                UserProfile profile = new UserProfile();
                profile.signature = new String(encodedImage);
                // The profile carries the encoded image in signature and is sent with code 1 and
                // this screen as listener.
                AvatarUploader uploader = new AvatarUploader(profile, 1, this);
                MainCanvas.resumeInput();
                uploader.upload();
            }
        } // end if
        // Input is resumed on every path, including right after an upload has already resumed it.
        MainCanvas.resumeInput();
        this.itemList.resetLayout();
        // The viewport starts below the title bar and loses two title bar heights (the shift by 1
        // doubles it). With screenHeight 320 and titleBarHeight 30, it spans y 30 to 290, which is
        // 260 pixels.
        this.itemList.setViewport(0, this.titleBarHeight, this.screenWidth, this.screenHeight - (this.titleBarHeight << 1));
        // scrollOffset is the running y position: each row is placed at it, and then it grows by
        // that row's total height.
        this.scrollOffset = this.titleBarHeight;
        CollapsibleList aboutPanel = new CollapsibleList(this.marginX, this.scrollOffset);
        // An empty userId falls back to the login mobile as header text.
        if(AppConfig.userId.equals(""))
            aboutPanel.setHeaderText(AppConfig.loginMobile);
        else
            aboutPanel.setHeaderText(AppConfig.userId);
        // An empty avatarUrl gets the image loaded under key "-1". A non-null avatar from
        // loadAvatar below replaces it.
        if(AppConfig.avatarUrl.equals(""))
            aboutPanel.setHeaderImage(ImageResources.getInstance().loadImage("-1"), null);
        // The same three-way choice is repeated in paintContent on every paint, so the header
        // follows later changes to sexCode and freeSmsCount.
        if(!AppConfig.sexCode.equals("0"))
            aboutPanel.setHeaderImage(null, AppConfig.freeSmsCount + "\u6761\u514D\u8D39MO\u77ED\u4FE1");
        else
        if(AppConfig.freeSmsCount == 0)
        {
            aboutPanel.setHeaderImage(null, "MO\u77ED\u4FE1\u8017\u5C3D\uFF0C\u6FC0\u6D3B\u5168\u90E8\u529F\u80FD\u83B7\u53D6\u514D\u8D39MO\u77ED\u4FE1");
            // The used-up case is the only one that applies highlightColor. The last case sets
            // 0xfffffd, and the first branch sets no style at all.
            aboutPanel.setHeaderStyle(highlightColor);
        } else
        {
            aboutPanel.setHeaderImage(null, AppConfig.freeSmsCount + "\u6761\u514D\u8D39MO\u77ED\u4FE1");
            aboutPanel.setHeaderStyle(0xfffffd);
        } // end if
        // The avatar is loaded unless hasPendingUpdate is set. In that case the flag is consumed,
        // the load is skipped for this entry, and the header image set above stays.
        if(!AppConfig.hasPendingUpdate)
        {
            NewsItem avatarLoader = new NewsItem();
            Image headerImage = avatarLoader.loadAvatar(this, false);
            if(headerImage != null)
                aboutPanel.setHeaderImage(headerImage, null);
        } else
        {
            AppConfig.hasPendingUpdate = false;
        } // end if
        // Header buttons are added in the order postNews, syncToServer, modifyAvatar, mycontact.
        // Only the first gets index 0, and mycontact leaves attached and enabled at their
        // defaults.
        ButtonItem postButton = new ButtonItem(0, 0, "postNews");
        postButton.bordered = false;
        postButton.attached = true;
        postButton.enabled = true;
        postButton.setIconImages(ImageResources.getInstance().loadImage("main_post_b"), ImageResources.getInstance().loadImage("main_post_g"));
        postButton.index = 0;
        postButton.setListener(this);
        aboutPanel.addChild(postButton);
        ButtonItem syncButton = new ButtonItem(0, 0, "syncToServer");
        syncButton.bordered = false;
        syncButton.attached = true;
        syncButton.enabled = true;
        syncButton.setIconImages(ImageResources.getInstance().loadImage("sync_to_server_b"), ImageResources.getInstance().loadImage("sync_to_server_g"));
        syncButton.index = 1;
        syncButton.setListener(this);
        aboutPanel.addChild(syncButton);
        ButtonItem uploadButton = new ButtonItem(0, 0, "modifyAvatar");
        uploadButton.bordered = false;
        uploadButton.attached = true;
        uploadButton.enabled = true;
        uploadButton.setIconImages(ImageResources.getInstance().loadImage("main_edava_b"), ImageResources.getInstance().loadImage("main_edava_g"));
        uploadButton.index = 1;
        uploadButton.setListener(this);
        aboutPanel.addChild(uploadButton);
        ButtonItem profileButton = new ButtonItem(0, 0, "mycontact");
        profileButton.bordered = false;
        profileButton.setIconImages(ImageResources.getInstance().loadImage("main_mycard_b"), ImageResources.getInstance().loadImage("main_mycard_g"));
        profileButton.index = 1;
        profileButton.setListener(this);
        aboutPanel.addChild(profileButton);
        aboutPanel.onVisibilityChanged(true);
        // mainMenu is the same object as the list entry, so later header changes through it show
        // in the list.
        mainMenu = aboutPanel;
        itemList.addItem(aboutPanel);
        scrollOffset += aboutPanel.getTotalHeight();
        LabelItem contactItem = new LabelItem(marginX, scrollOffset, "contactList");
        contactItem.setBackgroundColor(backgroundColor);
        Image contactIcon = ImageResources.getInstance().loadImage("3");
        contactItem.setContent(contactIcon, "MO\u8054\u7CFB\u4EBA", null);
        contactItem.setShowArrow(true);
        contactItem.setListener(this);
        itemList.addItem(contactItem);
        scrollOffset += contactItem.getTotalHeight();
        LabelItem feedItem = new LabelItem(marginX, scrollOffset, "newsList");
        feedItem.setBackgroundColor(backgroundColor);
        Image feedIcon = ImageResources.getInstance().loadImage("5");
        feedItem.setContent(feedIcon, "MO\u5206\u4EAB", null);
        feedItem.setShowArrow(true);
        feedItem.setListener(this);
        itemList.addItem(feedItem);
        scrollOffset += feedItem.getTotalHeight();
        LabelItem aboutMeListItem = new LabelItem(marginX, scrollOffset, "aboutMeList");
        aboutMeListItem.setBackgroundColor(backgroundColor);
        Image aboutMeListIcon = ImageResources.getInstance().loadImage("87");
        // The third argument is the badge text; paintContent rewrites it from aboutMeCount on each
        // paint.
        aboutMeListItem.setContent(aboutMeListIcon, "MO\u6211\u7684", AppConfig.aboutMeCount);
        aboutMeListItem.badge = true;
        aboutMeListItem.setShowArrow(true);
        aboutMeListItem.setListener(this);
        // Kept so paintContent can refresh its text from aboutMeCount on every paint.
        aboutMeItem = aboutMeListItem;
        itemList.addItem(aboutMeListItem);
        scrollOffset += aboutMeListItem.getTotalHeight();
        LabelItem meAboutListItem = new LabelItem(marginX, scrollOffset, "meAboutList");
        meAboutListItem.setBackgroundColor(backgroundColor);
        Image meAboutListIcon = ImageResources.getInstance().loadImage("76");
        meAboutListItem.setContent(meAboutListIcon, "\u6211MO\u7684", null);
        meAboutListItem.setShowArrow(true);
        meAboutListItem.setListener(this);
        meAboutItem = meAboutListItem;
        itemList.addItem(meAboutListItem);
        // The draft row appears only when ShareManager holds items, and it shows their count. Both
        // branches first advance past the meAbout row, so the info panel starts below whichever
        // row is last.
        if(ShareManager.getInstance().getCount() > 0)
        {
            scrollOffset += meAboutListItem.getTotalHeight();
            LabelItem draftItem = new LabelItem(marginX, scrollOffset, "newsDraftList");
            draftItem.setBackgroundColor(backgroundColor);
            Image draftIcon = ImageResources.getInstance().loadImage("86");
            draftItem.setContent(draftIcon, "\u8349\u7A3F\u7BB1", String.valueOf(ShareManager.getInstance().getCount()));
            draftItem.badge = true;
            draftItem.setShowArrow(true);
            draftItem.setListener(this);
            itemList.addItem(draftItem);
            scrollOffset += draftItem.getTotalHeight();
        } else
        {
            scrollOffset += meAboutListItem.getTotalHeight();
        } // end if
        // The foldable info panel holds the versionUpload, aboutButton, feedBack and saveToLocal
        // buttons, which all report to onInput.
        FoldablePanel infoPanel = new FoldablePanel(marginX, scrollOffset, ImageResources.getInstance().loadImage("33"), "\u5173\u4E8EMOMO");
        ButtonItem checkUpdate = new ButtonItem(0, 0, "versionUpload");
        checkUpdate.bordered = false;
        checkUpdate.setIconImages(ImageResources.getInstance().loadImage("main_update_b"), ImageResources.getInstance().loadImage("main_update_g"));
        checkUpdate.index = 0;
        checkUpdate.setListener(this);
        infoPanel.addChild(checkUpdate);
        ButtonItem aboutButton = new ButtonItem(0, 0, "aboutButton");
        aboutButton.bordered = false;
        aboutButton.setIconImages(ImageResources.getInstance().loadImage("to_about_b"), ImageResources.getInstance().loadImage("to_about_g"));
        aboutButton.index = 1;
        aboutButton.setListener(this);
        infoPanel.addChild(aboutButton);
        ButtonItem replyButton = new ButtonItem(0, 0, "feedBack");
        replyButton.bordered = false;
        replyButton.setIconImages(ImageResources.getInstance().loadImage("to_replay_b"), ImageResources.getInstance().loadImage("to_replay_g"));
        replyButton.index = 1;
        replyButton.setListener(this);
        infoPanel.addChild(replyButton);
        ButtonItem saveLocalButton = new ButtonItem(0, 0, "saveToLocal");
        saveLocalButton.bordered = false;
        saveLocalButton.attached = true;
        saveLocalButton.enabled = true;
        saveLocalButton.setIconImages(ImageResources.getInstance().loadImage("sync_to_pim_b"), ImageResources.getInstance().loadImage("sync_to_pim_g"));
        saveLocalButton.index = 1;
        saveLocalButton.setListener(this);
        infoPanel.addChild(saveLocalButton);
        infoPanel.onVisibilityChanged(true);
        itemList.addItem(infoPanel);
        scrollOffset += infoPanel.getTotalHeight();
        // The activation row exists only for sexCode "0" and is remembered in registerItem for
        // highlighting.
        if(AppConfig.sexCode.equals("0"))
        {
            LabelItem activateItem = new LabelItem(marginX, scrollOffset, "tip_rejster");
            activateItem.setBackgroundColor(backgroundColor);
            Image activateIcon = ImageResources.getInstance().loadImage("35");
            activateItem.setContent(activateIcon, "\u6FC0\u6D3B\u5168\u90E8\u529F\u80FD", null);
            activateItem.badge = false;
            activateItem.setShowArrow(true);
            activateItem.setListener(this);
            registerItem = activateItem;
            itemList.addItem(activateItem);
            scrollOffset += activateItem.getTotalHeight();
        }
        String hint[] = new String[1];
        hint[0] = "\u6570\u5B57\u952E\u53D1\u8D77\u5206\u4EAB";
        setHintTexts(hint);
        // Soft key labels and a single hint string are set after the rows; arrange then lays out
        // the whole list.
        leftLabel = "\u9009\u9879";
        rightLabel = "\u9000\u51FA";
        itemList.hideFirst(false);
        itemList.arrange();
    }

    public final void releaseResources() {
        super.releaseResources();
        mainMenu = null;
        aboutMeItem = null;
        draftListItem = null;
        leftLabel = null;
        // The focus index is copied to pendingIndex before clear() empties the list.
        itemList.pendingIndex = itemList.focusIndex;
        itemList.clear();
        // Passing null removes any overlay, such as the options ListMenu.
        showOverlay(null);
    } // end method releaseResources

    protected final boolean isReady() {
        // Key bits are tested in priority order, and a handled key returns false. For example,
        // currentKeys 0x8004 has 0x8000 set, so the options menu opens and the low bit 0x4 is not
        // acted on.
        int currentKeys = MainCanvas.currentKeys;
        if((currentKeys & 0x10000) != 0)
        {
            // The exit prompt reports sure_exit or cancel_exit to onAction.
            MessageBox.showWithActions(0, "\u662F\u5426\u786E\u8BA4\u9000\u51FA?", this, "sure_exit", this, "cancel_exit", "\u786E\u8BA4", "\u53D6\u6D88");
            return false;
        } else
        if((currentKeys & 0x8000) != 0)
        {
            // Entry order must match the buttonId cases 0 to 3 in onTouch, which handles menu id
            // "none".
            String textRes[] = {
                "\u53D1\u8D77MO\u5206\u4EAB", "\u53CD\u9988", "\u5173\u4E8E", "\u6CE8\u9500\u767B\u5F55"
            };
            showOverlay(new ListMenu("none", textRes, this));
            return false;
        } else
        if((currentKeys & 0x3FF) != 0)
        {
            // Any bit in the low ten (mask 0x3FF) opens the news post screen, and sendNewsPost
            // also clears currentKeys.
            sendNewsPost();
            return false;
        } else
        {
            // True only when none of the three masks matches.
            return true;
        } // end if
    } // end method isReady

    protected final void paintContent(Graphics g) {
        // Rows are refreshed from AppConfig before the full-screen fill, so values changed since
        // onEnter show on the next paint.
        g.setColor(backgroundColor);
        // meAboutItem gets 0xfbe7d0 while myMoReloadPending is set, and the plain background
        // colour otherwise.
        if(meAboutItem != null)
            if(AppConfig.myMoReloadPending)
                meAboutItem.setHighlightColor(0xfbe7d0);
            else
                meAboutItem.setHighlightColor(backgroundColor);
        if(!AppConfig.sexCode.equals("0"))
            mainMenu.setHeaderImage(null, AppConfig.freeSmsCount + "\u6761\u514D\u8D39MO\u77ED\u4FE1");
        else
        if(AppConfig.freeSmsCount == 0)
        {
            mainMenu.setHeaderImage(null, "MO\u77ED\u4FE1\u8017\u5C3D\uFF0C\u6FC0\u6D3B\u5168\u90E8\u529F\u80FD\u83B7\u53D6\u514D\u8D39MO\u77ED\u4FE1");
            mainMenu.setHeaderStyle(highlightColor);
            // The activation row takes the same 0xfbe7d0 only while sexCode is "0" and
            // freeSmsCount is zero.
            if(registerItem != null)
                registerItem.setHighlightColor(0xfbe7d0);
        } else
        {
            mainMenu.setHeaderImage(null, AppConfig.freeSmsCount + "\u6761\u514D\u8D39MO\u77ED\u4FE1");
            mainMenu.setHeaderStyle(0xfffffd);
            if(registerItem != null)
                registerItem.setHighlightColor(backgroundColor);
        } // end if
        // Concatenating with an empty string turns aboutMeCount into text whatever its type.
        if(aboutMeItem != null)
            aboutMeItem.setContent(null, null, AppConfig.aboutMeCount + "");
        g.fillRect(0, 0, screenWidth, screenHeight);
    } // end method paintContent

    protected final void resetTheme() {
        MainCanvas.resumeInput();
    } // end method resetTheme

    /**
     * Only kind 1 (a response, dispatched on requestCode) and kind 7 are acted on; every other
     * kind is ignored.
     */
    public final void handle(int kind, Packet response) {
        switch(kind)
        {
        default:
            break;

        case 1: // '\001'
            switch(response.requestCode)
            {
            default:
                break;

            case 1999:
                if(response.responseCode == 200)
                {
                    try
                    {
                        // The body is decoded in the record store encoding. If that encoding is
                        // unsupported, versionInfo keeps its earlier value, possibly null, and
                        // navigation still goes ahead.
                        versionInfo = new VersionInfo(new String(response.body, RecordStoreManager.getEncodingName()));
                    }
                    catch(UnsupportedEncodingException uee)
                    {
                        uee.printStackTrace();
                    } // end try
                    Object data[] = new Object[2];
                    data[0] = new Integer(1);
                    data[1] = versionInfo;
                    // Screen 62 receives Integer 1 and the version info, and the progress box is
                    // reset afterwards.
                    ScreenManager.getInstance().navigateTo(62, data, false);
                    MessageBox.reset();
                } else
                if(response.responseCode == 400)
                    MessageBox.show(0, "\u6CA1\u6709\u65B0\u7248\u672C", null, null, "\u786E\u5B9A", null);
                else
                    MessageBox.show(0, "\u7248\u672C\u66F4\u65B0\u9519\u8BEF,"+ApiRequest.decodeResponse(response.body), null, null, "\u786E\u5B9A", null);
                break;

            case 1102:
                // Non-200 replies and parse failures leave the counts untouched, and a
                // DataTransferException is dropped without any message.
                if(response.responseCode == 200)
                    try
                    {
                        // Unlike request 1999, this body is decoded with the platform default
                        // encoding.
                        CountsInfo counts = new CountsInfo(new String(response.body));
                        counts.applyCounts();
                    }
                    catch(DataTransferException e)
                    {
                        // do nothing
                    } // end try
                break;
            }
            break;

        case 7: // '\007'
            // Kind 7 shows a single-button message box.
            MessageBox.show(0, "\u8054\u7F51\u88AB\u62D2\uFF0C\u91CD\u8054\u8BF7\u91CD\u542F", null, null, "\u786E\u5B9A", null);
            break;
        } // end switch
    } // end method handle

    /**
     * statusCode 200 marks success where it is checked. Unlisted request ids and 7201 do nothing.
     */
    public final void onResult(int requestId, int statusCode, String returnValue) {
        switch(requestId)
        {
        default:
            break;

        case 6201:
            if(statusCode == 200)
            {
                // On 200 the avatar is reloaded and set even if loadAvatar returns null, whereas
                // onEnter keeps the old image in that case.
                NewsItem avatarLoader = new NewsItem();
                Image headerImage = avatarLoader.loadAvatar(this, false);
                mainMenu.setHeaderImage(headerImage, null);
            } // end if
            break;

        case 2025: 
            // Screen 10 opens whatever statusCode is; contactList opens the same screen directly
            // when contacts are already loaded.
            ScreenManager.getInstance().navigateTo(10, null, false);
            MainCanvas.currentKeys = 0;
            MessageBox.reset();
            break;

        case 2301:
            if(statusCode == 200)
            {
                Object data[] = new Object[2];
                data[0] = new Integer(1);
                data[1] = contactDetail;
                // Uses the two-argument navigateTo, unlike most calls here, which pass false as a
                // third argument.
                ScreenManager.getInstance().navigateTo(13, data);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
                MessageBox.reset();
            } else
            {
                MessageBox.show(0, "\u83B7\u53D6\u8054\u7CFB\u4EBA\u4FE1\u606F\u5931\u8D25", null, null, "\u786E\u5B9A", "");
            } // end if
            break;

        case 2110:
            // When lastSyncTime is positive, the header shows the time elapsed since it; otherwise
            // it shows a fixed text.
            if(AppConfig.lastSyncTime > 0L)
                mainMenu.setHeaderImage(null, "\u4E0A\u6B21\u540C\u6B65 " + CommonUtils.describeTimeSinceMillis(AppConfig.lastSyncTime));
            else
                mainMenu.setHeaderImage(null, "\u4F60\u8FD8\u6CA1\u6709\u540C\u6B65\u8FC7\u901A\u8BAF\u7C3F");
            break;

        case 2115:
            // Result 2115 shows a kind-3 message box whatever the status.
            MessageBox.show(3, "\u5199\u5165\u5B8C\u6210!", null, null, "\u786E\u5B9A", "");
            break;

        case 7201:
            break;
        } // end switch
    } // end method onResult

    public final void onInput(String menuId, int eventId, Object data) {
        // Ids are matched in turn, and an id not listed does nothing.
        if(menuId.equals("meAboutList"))
        {
            Object info[] = new Object[1];
            info[0] = new Integer(1);
            ScreenManager.getInstance().navigateTo(82, info, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } else
        if(menuId.equals("tip_rejster"))
        {
            Object info[] = new Object[1];
            info[0] = new Integer(1);
            ScreenManager.getInstance().navigateTo(4, info, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } else
        if(menuId.equals("postNews"))
            sendNewsPost();
        else
        if(menuId.equals("modifyAvatar"))
            if(!ContactUploader.isLoggedIn())
            {
                // If ContactUploader.isLoggedIn is false, a prompt is shown whose confirm button
                // reports ask_name to onAction, which opens screen 21.
                MessageBox.showWithActions(0, "\u4F53\u9A8C\u8D26\u6237\u4F7F\u7528\u8BE5\u529F\u80FD\uFF0C\u9700\u8981\u8F93\u5165\u8D44\u6599\uFF01", this, "ask_name", this, "cancel", "\u786E\u8BA4", "\u53D6\u6D88");
                return;
            } else
            {
                // With a file connection, screen 80 opens and the method returns right away.
                if(AppConfig.hasFileConnection)
                {
                    Object info[] = new Object[1];
                    info[0] = new Integer(1);
                    ScreenManager.getInstance().navigateTo(80, info, false);
                    MainCanvas.currentKeys = 0;
                    return;
                }
                // Without a file connection or video capture, a message box is shown and the input
                // state is reset.
                if(!AppConfig.hasVideoCapture)
                {
                    MessageBox.show(0, "\u8BE5\u624B\u673A\u4E0D\u652F\u6301\u4FEE\u6539\u5934\u50CF", null, null, "\u786E\u5B9A", null);
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    return;
                } // end if
            } // end if
        else
        if(menuId.equals("syncToServer"))
        {
            // For sexCode "0" the sync is refused with a prompt whose first button reports
            // tip_rejster to onAction; onAction has no case for cancel.
            if(AppConfig.sexCode.equals("0"))
            {
                MessageBox.showWithActions(0, "\u9700\u8981\u6FC0\u6D3B\u624D\u80FD\u4F7F\u7528\u8BE5\u529F\u80FD\uFF01", this, "tip_rejster", this, "cancel", "\u6FC0\u6D3B", "\u7A0D\u540E");
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
                return;
            }
            // Otherwise a kind-2 progress box with action sync_ok is shown, and then the full sync
            // starts with this screen as listener.
            MessageBox.showWithActions(2, null, null, null, this, "sync_ok", null, "");
            MessageBox.setMarquee("\u6B63\u5728\u540C\u6B65\u8054\u7CFB\u4EBA\uFF0C\u8BF7\u7A0D\u5019\u2026");
            ContactSyncManager.getInstance().startFullSync(this);
        } else
        if(menuId.equals("saveToLocal"))
        {
            if(AppConfig.sexCode.equals("0"))
            {
                MessageBox.showWithActions(0, "\u9700\u8981\u6FC0\u6D3B\u624D\u80FD\u4F7F\u7528\u8BE5\u529F\u80FD\uFF01", this, "tip_rejster", this, "cancel", "\u6FC0\u6D3B", "\u7A0D\u540E");
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
                return;
            }
            // saveToLocal follows the same steps as syncToServer, but starts a download sync and
            // resets the input state afterwards.
            MessageBox.showWithActions(2, null, null, null, this, "sync_ok", null, "");
            MessageBox.setMarquee("\u5B58\u81F3\u672C\u5730\u901A\u8BAF\u5F55..");
            ContactSyncManager.getInstance().startDownloadSync(this);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return;
        } else
        if(menuId.equals("versionUpload"))
        {
            MessageBox.show(2, null, null, null, null, "\u53D6\u6D88");
            MessageBox.setMarquee("\u5F00\u59CB\u67E5\u8BE2\u7248\u672C\u4FE1\u606F");
            MainCanvas.resumeInput();
            // The request body is the device info JSON. If the encoding is unsupported, the body
            // is left unset and the request is still submitted with code 1999, which handle
            // answers.
            versionRequest = new UpgradeRequest();
            try
            {
                versionRequest.setBody(AppVersionInfo.buildDeviceInfoJson().getBytes(RecordStoreManager.getEncodingName()));
            }
            catch(UnsupportedEncodingException uee)
            {
                uee.printStackTrace();
            } // end try
            // The listener is the static instance, not necessarily this object.
            SubmitRequest submit = new SubmitRequest(instance);
            submit.submitRequest(versionRequest, 1999);
        } else
        if(menuId.equals("feedBack"))
        {
            Object info[] = new Object[1];
            info[0] = new Integer(1);
            ScreenManager.getInstance().navigateTo(8, info, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } else
        if(menuId.equals("aboutButton"))
        {
            Object info[] = new Object[1];
            info[0] = new Integer(1);
            ScreenManager.getInstance().navigateTo(9, info, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } else
        if(menuId.equals("contactList"))
        {
            // Contacts are loaded first. An empty list starts an ActionThread reload behind a
            // progress box that reports getContactDetail; otherwise screen 10 opens.
            ContactManager.getInstance().load();
            if(ContactManager.getInstance().contacts.size() == 0)
            {
                MessageBox.showWithActions(2, null, null, null, this, "getContactDetail", null, null);
                MessageBox.setMarquee("\u5237\u65B0\u8054\u7CFB\u4EBA");
                ActionThread reloadThread = new ActionThread(this);
                reloadThread.start();
            } else
            {
                ScreenManager.getInstance().navigateTo(10, null, false);
                MainCanvas.currentKeys = 0;
            } // end if
        } else
        if(menuId.equals("newsList"))
        {
            // This is the only navigation here that gets a second entry, Integer 0.
            Object info[] = new Object[2];
            info[0] = new Integer(1);
            info[1] = new Integer(0);
            ScreenManager.getInstance().navigateTo(70, info, false);
            MainCanvas.currentKeys = 0;
        } else
        if(menuId.equals("aboutMeList"))
        {
            Object info[] = new Object[1];
            info[0] = new Integer(1);
            ScreenManager.getInstance().navigateTo(90, info, false);
            MainCanvas.currentKeys = 0;
        } else
        if(!menuId.equals("noticeList"))
            if(menuId.equals("newsDraftList"))
            {
                // noticeList is caught by the enclosing test and ignored, so newsDraftList and
                // mycontact are checked only inside it.
                Object info[] = new Object[1];
                info[0] = new Integer(1);
                ScreenManager.getInstance().navigateTo(78, info, false);
                MainCanvas.currentKeys = 0;
            } else
            if(menuId.equals("mycontact"))
            {
                MessageBox.show(2, null, null, null, null, "\u53D6\u6D88");
                MessageBox.setMarquee("\u83B7\u53D6\u8054\u7CFB\u4EBA\u4FE1\u606F...");
                contactDetail = new UserCard();
                // AppConfig.userId must hold a decimal integer here; Integer.parseInt throws
                // NumberFormatException for an empty or non-numeric id.
                contactDetail.userId = Integer.parseInt(AppConfig.userId);
                // onResult case 2301 is where the loaded contactDetail is passed on to screen 13.
                contactDetail.loadUser(this, AppConfig.userId);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            } // end if
    } // end method onInput

    public final void onTouch(String menuId, int buttonId) {
        // Only the none menu opened by isReady is handled. buttonId follows the order of its text
        // array, and ids outside 0 to 3 do nothing.
        if(menuId.equals("none"))
        {
            switch(buttonId)
            {
            case 0: // '\0'
                sendNewsPost();
                break;

            case 1: // '\001'
                // Entries 1 and 2 open screens 8 and 9, the same targets as the feedBack and
                // aboutButton rows in onInput.
                Object info[] = new Object[1];
                info[0] = new Integer(1);
                ScreenManager.getInstance().navigateTo(8, info, false);
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                break;

            case 2: // '\002'
                Object aboutInfo[] = new Object[1];
                aboutInfo[0] = new Integer(1);
                ScreenManager.getInstance().navigateTo(9, aboutInfo, false);
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                break;

            case 3: // '\003'
                Object logoutInfo[] = new Object[1];
                logoutInfo[0] = new Integer(1);
                // Entry 3 opens screen 6.
                ScreenManager.getInstance().navigateTo(6, logoutInfo, false);
                MainCanvas.currentKeys = 0;
                ListMenu.visible = false;
                break;
            } // end switch
        } // end if
    } // end method onTouch

    /**
     * Shared by the postNews button, the low key bits in isReady and entry 0 of the options menu.
     * Screen 75 receives Integer 1 and Boolean false.
     */
    private static void sendNewsPost() {
        Object info[] = new Object[2];
        info[0] = new Integer(1);
        info[1] = new Boolean(false);
        ScreenManager.getInstance().navigateTo(75, info, false);
        MainCanvas.currentKeys = 0;
        ListMenu.visible = false;
    } // end method sendNewsPost

    public final void onAction(String menuId) {
        // Dialog ids are matched in turn, and unmatched ids such as cancel, sync_ok and
        // getContactDetail do nothing.
        if(menuId.equals("ask_name"))
        {
            Object info[] = new Object[1];
            info[0] = new Integer(1);
            // ask_name opens screen 21 through the two-argument navigateTo.
            ScreenManager.getInstance().navigateTo(21, info);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
        } else
        if(menuId.equals("sure_exit"))
        {
            // sure_exit leaves through the MIDlet singleton, while cancel_exit only resets the
            // input state.
            MoMoMIDlet.getInstance().exit();
        } else
        if(menuId.equals("cancel_exit"))
        {
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
        } else
        if(menuId.equals("tip_rejster"))
        {
            // Same target as the activation row in onInput: screen 4.
            Object info[] = new Object[1];
            info[0] = new Integer(1);
            ScreenManager.getInstance().navigateTo(4, info, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } // end if
    } // end method onAction
} // end class MainMenuScreen
