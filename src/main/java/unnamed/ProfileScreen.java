/*
 * Shows one user's card as a scrolling list of rows, and turns taps, keys and server replies into
 * edits, calls and saves. onEnter reads a mode number and the card from the screen manager's
 * pending data, plus a contact in mode 12. It then decides own-card mode from the user id, and
 * buildItems lays out the rows from top to bottom. Each row's name doubles as its action key:
 * onInput, onTouch and the select key (through dispatchPending) all end in handleAction. For the
 * own card, handleAction opens editor screens; for anyone else's card it honours only "save".
 * onResult handles the replies to the main-phone and save requests and rebuilds the rows after a
 * successful main-phone change.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class ProfileScreen extends PagedCanvas implements ResponseListener {

    /**
     * The card being shown; it is kept from the earlier entry when no pending data arrives.
     */
    private UserCard profile;
    /**
     * Set only in mode 12 and null in mode 1; it drives the main-number marker and the
     * change-main-phone button on another user's card.
     */
    private ContactInfo contact;
    private boolean isSelf;
    /**
     * Created on every build even when it is not added to the list, because paintContent always
     * uses its height to place the bar.
     */
    private TextLabel completenessLabel;
    /**
     * Header row; paintContent measures up from its y to draw the bar.
     */
    private CollapsibleList contentItem;
    /**
     * Number chosen through changeMainPhone, later read by onResult for its success message.
     */
    private String pendingPhone;

    public final void onEnter() {
        // Cleared on each entry so that a number picked on an earlier visit can't appear in a
        // later message.
        this.pendingPhone = null;
        this.backgroundColor = 15594748;
        Object[] args;
        // Element 0 is the mode Integer, stored in viewOffset, which isReady later passes to
        // navigateTo as the screen to return to; other mode values leave profile and contact as
        // they were.
        if((args = (Object[])ScreenManager.getInstance().getPendingData()) != null) {
            this.viewOffset = ((Integer)args[0]).intValue();
            if(this.viewOffset == 1) {
                this.profile = (UserCard)args[1];
                this.contact = null;
            } else if(this.viewOffset == 12) {
                this.profile = (UserCard)args[1];
                this.contact = (ContactInfo)args[2];
            }
        }

        // AppConfig.userId must hold a decimal integer, or parseInt throws. It is compared
        // with the profile's userId to decide own-card mode. profile must already be set here,
        // either from the pending data or from an earlier entry.
        this.isSelf = Integer.parseInt(AppConfig.userId) == this.profile.userId;
        if(this.isSelf) {
            this.title = "我的名片";
        } else {
            this.title = this.profile.name;
        }

        this.buildItems(true);
    }

    /**
     * Fills the background, then draws a bar the height of the completeness label just above
     * contentItem: filled in proportion to completion on the own card, or full width otherwise,
     * with a full-width outline on top.
     */
    protected final void paintContent(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int barWidth;
        if(this.isSelf) {
            // bar length follows the profile completion percentage
            barWidth = this.profile.completed * (screenWidth - (this.marginX << 1)) / 100;
            g.setColor(65280);
            // The bar sits directly above contentItem with the title label's height, so it relies
            // on buildItems placing contentItem right after completenessLabel.
            g.fillRect(this.marginX, this.contentItem.y - this.completenessLabel.getTotalHeight(), barWidth, this.completenessLabel.getTotalHeight());
        } else {
            g.setColor(16711680);
            g.fillRect(this.marginX, this.contentItem.y - this.completenessLabel.getTotalHeight(), screenWidth - (this.marginX << 1), this.completenessLabel.getTotalHeight());
        }

        g.setColor(0);
        g.drawRect(this.marginX, this.contentItem.y - this.completenessLabel.getTotalHeight(), screenWidth - (this.marginX << 1) - 1, this.completenessLabel.getTotalHeight() - 1);
    }

    public final void releaseResources() {
        super.releaseResources();
        // Keeps the focused row for the next entry.
        itemList.pendingIndex = itemList.focusIndex;
        itemList.clear();
        this.showOverlay(null);
    }

    private void buildItems(boolean reset) {
        // Rows are placed at the running scrollOffset, and each one advances it by its
        // getTotalHeight, so the on-screen order equals the order of addItem calls.
        this.itemList.clear();
        this.itemList.resetLayout();
        // Viewport starts below the title bar and is two title bars shorter than the screen.
        this.itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - (titleBarHeight << 1));
        this.scrollOffset = titleBarHeight;
        // x is the screen's centre and y starts right under the title bar.
        this.completenessLabel = new TextLabel(screenWidth >> 1, this.scrollOffset);
        this.completenessLabel.setFont(MainCanvas.fontMedium, 69404);
        this.completenessLabel.setDefaultAnchor(17);
        this.completenessLabel.width = screenWidth - (this.marginX << 1);
        // The label joins the list only for the own card or when another user's name or phone list
        // is missing; otherwise contentItem takes its place at the same y.
        if(this.isSelf) {
            this.completenessLabel.setText("完善度：" + this.profile.completed + "%");
            this.completenessLabel.extraHeight = 0;
            this.itemList.addItem(this.completenessLabel);
            this.scrollOffset += this.completenessLabel.getTotalHeight();
        } else if(this.profile.name == null || this.profile.name.length() == 0 || this.profile.tels == null || this.profile.tels.size() == 0) {
            this.completenessLabel.setTextColor(0);
            this.completenessLabel.setText("联系人重要信息不齐全");
            this.completenessLabel.extraHeight = 0;
            this.itemList.addItem(this.completenessLabel);
            this.scrollOffset += this.completenessLabel.getTotalHeight();
        }

        // The header is disabled and shows only the name.
        this.contentItem = new CollapsibleList(this.marginX, this.scrollOffset);
        this.contentItem.enabled = false;
        this.contentItem.setHeaderText(this.profile.name);
        this.itemList.addItem(this.contentItem);
        this.scrollOffset += this.contentItem.getTotalHeight();
        ButtonItem button;
        // The save button appears only on another user's card that is not already in the contacts;
        // its name "save" is the one action handleAction allows for others.
        if(!this.isSelf && !this.profile.inMyContact) {
            (button = new ButtonItem(this.marginX, this.scrollOffset, "save")).setText("保存至联系人");
            button.userData = this;
            button.width = screenWidth - (this.marginX << 1);
            button.bordered = true;
            button.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbr"), ImageResources.getInstance().loadImage("bbr"));
            button.setListener(this);
            button.extraHeight = 5;
            this.itemList.addItem(button);
            this.scrollOffset += button.getTotalHeight();
        }

        LabelItem label;
        (label = new LabelItem(this.marginX, this.scrollOffset, "name")).setBackgroundColor(this.backgroundColor);
        label.setShowArrow(this.isSelf);
        label.setContent(null, "用户：" + this.profile.name, null);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        int index;
        if(this.isSelf) {
            // Own card: empty numbers are skipped, but userData keeps the tels index, so with
            // three numbers of which the second is empty the rows carry indices 0 and 2 and still
            // look up the right number in handleAction.
            for(index = 0; index < this.profile.tels.size(); ++index) {
                String phone;
                if(!(phone = ((VCardTelephone)this.profile.tels.elementAt(index)).getNumber()).equals("")) {
                    String shownPhone = phone;
                    // The main marker follows primaryTel here; an empty primaryTel marks nothing.
                    if(!this.profile.primaryTel.equals("") && phone.equals(this.profile.primaryTel)) {
                        shownPhone = new StringBuffer(String.valueOf(phone)).append("  (主)").toString();
                    }

                    (label = new LabelItem(this.marginX, this.scrollOffset, "mobile")).setBackgroundColor(this.backgroundColor);
                    label.setShowArrow(this.isSelf);
                    label.userData = new Integer(index);
                    label.setContent(null, "手机：", shownPhone);
                    label.setListener(this);
                    this.itemList.addItem(label);
                    this.scrollOffset += label.getTotalHeight();
                }
            }
        } else if(this.profile.tels.size() != 0) {
            for(index = 0; index < this.profile.tels.size(); ++index) {
                String phone = ((VCardTelephone)this.profile.tels.elementAt(index)).getNumber();
                String shownPhone = phone;
                if(this.contact != null && !this.contact.telephone.equals("") && this.contact.telephone.equals(phone)) {
                    shownPhone = new StringBuffer(String.valueOf(phone)).append("  (主)").toString();
                }

                FoldablePanel phonePanel;
                (phonePanel = new FoldablePanel(this.marginX, this.scrollOffset, ImageResources.getInstance().loadImage("2"), shownPhone)).name = "mobile";
                phonePanel.userData = phone;
                ButtonItem actionButton;
                (actionButton = new ButtonItem(0, 0, "phoning")).bordered = false;
                actionButton.setIconImages(ImageResources.getInstance().loadImage("47"), ImageResources.getInstance().loadImage("48"));
                actionButton.userData = phone;
                actionButton.index = 0;
                actionButton.setListener(this);
                phonePanel.addChild(actionButton);
                // && binds tighter than ||, so the second button appears when a contact is set and
                // either its userId is 0 or the number is non-empty and differs from the contact's
                // telephone; with no contact the panel has only the call button.
                if(this.contact != null && this.contact.userId == 0 || this.contact != null && !phone.equals("") && !this.contact.telephone.equals(phone)) {
                    (actionButton = new ButtonItem(0, 0, "changeMainPhone")).bordered = false;
                    actionButton.setIconImages(ImageResources.getInstance().loadImage("49"), ImageResources.getInstance().loadImage("50"));
                    actionButton.userData = phone;
                    actionButton.index = 1;
                    actionButton.setListener(this);
                    phonePanel.addChild(actionButton);
                }

                phonePanel.onVisibilityChanged(true);
                this.itemList.addItem(phonePanel);
                this.scrollOffset += phonePanel.getTotalHeight();
            }
        } else {
            (label = new LabelItem(this.marginX, this.scrollOffset, "mobile")).setBackgroundColor(this.backgroundColor);
            label.setShowArrow(this.isSelf);
            label.setContent(null, "手机：", null);
            label.setListener(this);
            this.itemList.addItem(label);
            this.scrollOffset += label.getTotalHeight();
        }

        // The URL from findPreferredUrl(7) fills the weibo row; when it is null the row shows an
        // empty value.
        String weiboUrl = this.profile.findPreferredUrl(7);
        (label = new LabelItem(this.marginX, this.scrollOffset, "bind")).setBackgroundColor(this.backgroundColor);
        // The arrow shows only while nothing is bound, matching handleAction, where a bound URL
        // gets a message instead of the binding screen.
        label.setShowArrow(this.isSelf && weiboUrl == null);
        label.setContent(null, "微博： ", weiboUrl == null?"":weiboUrl);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        // One row per address, each carrying its index in emails; with none, a single empty row is
        // added so the field can still be selected.
        if(this.profile.emails.size() != 0) {
            for(index = 0; index < this.profile.emails.size(); ++index) {
                (label = new LabelItem(this.marginX, this.scrollOffset, "email")).setBackgroundColor(this.backgroundColor);
                label.setShowArrow(this.isSelf);
                label.setContent(null, "邮箱：", ((Email)this.profile.emails.elementAt(index)).getPrimaryValue());
                label.setListener(this);
                label.setValue(new Integer(index));
                this.itemList.addItem(label);
                this.scrollOffset += label.getTotalHeight();
            }
        } else {
            (label = new LabelItem(this.marginX, this.scrollOffset, "email")).setBackgroundColor(this.backgroundColor);
            label.setShowArrow(this.isSelf);
            label.setContent(null, "邮箱：", null);
            label.setListener(this);
            this.itemList.addItem(label);
            this.scrollOffset += label.getTotalHeight();
        }

        String[] genderNames = new String[]{"男", "女"};
        String gender = "";
        // Gender 1 and 2 pick the first and second name, 0 or below shows nothing, and values
        // above 2 would index past the two-element array.
        if(this.profile.gender > 0) {
            gender = genderNames[this.profile.gender - 1];
        }

        (label = new LabelItem(this.marginX, this.scrollOffset, "sex")).setBackgroundColor(this.backgroundColor);
        label.setShowArrow(this.isSelf);
        label.setContent(null, "性别：" + gender, null);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        (label = new LabelItem(this.marginX, this.scrollOffset, "birthday")).setBackgroundColor(this.backgroundColor);
        label.setShowArrow(this.isSelf);
        label.setContent(null, "生日：" + (this.profile.birthday == null?"":this.profile.birthday), null);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        (label = new LabelItem(this.marginX, this.scrollOffset, "zodiac")).setBackgroundColor(this.backgroundColor);
        // Zodiac and constellation rows never show an arrow; selecting them only brings up a
        // message saying they can't be changed.
        label.setShowArrow(false);
        label.setContent(null, "生肖：" + (this.profile.animalSign == null?"":this.profile.animalSign), null);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        (label = new LabelItem(this.marginX, this.scrollOffset, "constellation")).setBackgroundColor(this.backgroundColor);
        label.setShowArrow(false);
        label.setContent(null, "星座：" + (this.profile.zodiac == null?"":this.profile.zodiac), null);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        (label = new LabelItem(this.marginX, this.scrollOffset, "location")).setBackgroundColor(this.backgroundColor);
        label.setShowArrow(this.isSelf);
        label.setContent(null, "所在地：", this.profile.residence == null?"":this.profile.residence);
        // The location row sets its own label as its value.
        label.setValue(label);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        (label = new LabelItem(this.marginX, this.scrollOffset, "company")).setBackgroundColor(this.backgroundColor);
        label.setShowArrow(this.isSelf);
        label.setContent(null, "公司/学校：", this.profile.organization == null?"":this.profile.organization);
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        (label = new LabelItem(this.marginX, this.scrollOffset, "note")).setBackgroundColor(this.backgroundColor);
        label.setShowArrow(this.isSelf);
        label.setContent(null, "简介：", this.profile.note == null?"":this.profile.note);
        label.extraHeight = 5;
        label.setListener(this);
        this.itemList.addItem(label);
        this.scrollOffset += label.getTotalHeight();
        if(this.isSelf) {
            (button = new ButtonItem(10, this.scrollOffset, "addfield")).setText("添加更多信息");
            button.userData = this;
            button.width = screenWidth - 20;
            button.bordered = true;
            button.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbr"), ImageResources.getInstance().loadImage("bbr"));
            button.setListener(this);
            button.extraHeight = 5;
            this.itemList.addItem(button);
            this.scrollOffset += button.getTotalHeight();
        }

        this.itemList.hideFirst(false);
        this.itemList.arrange();
        if(this.isSelf) {
            // The left soft key (edit) appears only on the user's own card.
            this.leftLabel = "编辑";
        }

        // The right soft key is always "back"; the back key itself is handled in isReady.
        this.rightLabel = "返回";
    }

    protected final void resetTheme() {
        // Resuming input is the only work done here.
        MainCanvas.resumeInput();
    }

    /**
     * Returns false after going back to the viewOffset screen and clearing the keys; otherwise
     * returns true, and on the own card the 0x8000 bit first runs the focused row's action.
     */
    protected final boolean isReady() {
        // key flag 0x10000 returns to the previous screen
        if((MainCanvas.currentKeys & 65536) != 0) {
            ScreenManager.getInstance().navigateTo(this.viewOffset, null);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return false;
        } else {
            if((MainCanvas.currentKeys & 0x8000) != 0 && this.isSelf) {
                this.dispatchPending();
            }

            return true;
        }
    }

    public final void onResult(int requestId, int status, String message) {
        // Only request ids 2114 and 2304 are handled; replies with any other id are ignored.
        switch(requestId) {
            case 2114:
                // For 2114, 200 rebuilds the rows so the primary marker moves. The message uses
                // pendingPhone, which was set in onInput before the request was sent.
                if(status == 200) {
                    MessageBox.reset();
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    // The success message needs a contact, but the rows are rebuilt either way; a
                    // null pendingPhone would print as "null" through string concatenation.
                    if(this.contact != null) {
                        MessageBox.show(0, "成功设置" + this.pendingPhone + "为主号码", null, null, "确定", "");
                    }

                    this.buildItems(true);
                    return;
                }

                if(status == 400) {
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    MessageBox.show(0, "设置主号码失败", null, null, "确定", "");
                    return;
                }

                // Any other status shows the server's message in a type-3 box.
                MessageBox.show(3, message, null, null, "确定", null);
                break;
            case 2304:
                if(status == 200) {
                    MessageBox.show(0, "保存成功", null, null, "确定", "");
                    return;
                }

                // Any status other than 200 counts as a failed save.
                MessageBox.show(0, "保存失败", null, null, "确定", "");
        }

    }

    /**
     * Picks the step for a row or button name. Another user's card returns at once unless the
     * action is "save". When userStatus is 4, the name, sex, birthday and mobile edits are refused
     * with a message. Each navigation sends the profile along and clears ListMenu.visible and
     * currentKeys, so the next screen starts with no menu open and no keys pressed.
     */
    private void handleAction(String action, Object data) {
        if(!this.isSelf && !action.equals("save")) {
            return;
        } else if(action.equals("zodiac")) {
            MessageBox.show(0, "生肖不可以修改", null, null, "确定", "");
        } else if(action.equals("constellation")) {
            MessageBox.show(0, "星座不可以修改", null, null, "确定", "");
        } else if(action.equals("save")) {
            // Saves with this screen as the listener, passing the user id as a decimal string.
            this.profile.saveContact(this, String.valueOf(this.profile.userId));
        } else if(action.equals("name")) {
            if(this.profile.userStatus == 4) {
                MessageBox.show(0, "姓名已通过审核，不能修改", null, null, "确定", "");
            } else {
                Object[] args;
                (args = new Object[1])[0] = this.profile;
                ScreenManager.getInstance().navigateTo(14, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            }
        } else if(action.equals("sex")) {
            if(this.profile.userStatus == 4) {
                MessageBox.show(0, "性别已通过审核，不能修改", null, null, "确定", "");
            } else {
                Object[] args;
                (args = new Object[1])[0] = this.profile;
                ScreenManager.getInstance().navigateTo(15, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            }
        } else if(action.equals("bind")) {
            // A bound weibo URL stops here with a message, so the binding screen opens only while
            // nothing is bound.
            if(this.profile.findPreferredUrl(7) != null) {
                MessageBox.show(0, "请登录contacts.example取消绑定", null, null, "确定", null);
                return;
            }

            Object[] args;
            (args = new Object[1])[0] = this.profile;
            ScreenManager.getInstance().navigateTo(34, args);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
        } else if(action.equals("unbind")) {
            (new WeiboBindTask()).unbind(null);
        } else if(action.equals("birthday")) {
            if(this.profile.userStatus == 4) {
                MessageBox.show(0, "生日已通过审核，不能修改", null, null, "确定", "");
            } else {
                Object[] args;
                (args = new Object[1])[0] = this.profile;
                ScreenManager.getInstance().navigateTo(16, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            }
        } else {
            // Rows with null data (the empty-phone row) match this branch but do nothing.
            if(action.equals("mobile")) {
                if(this.profile.userStatus == 4) {
                    MessageBox.show(0, "手机号已通过审核，不能修改", null, null, "确定", "");
                    return;
                }

                if(data != null) {
                    // data is the tels index set in buildItems; the number equal to primaryTel is
                    // refused, so only the other numbers can be edited.
                    if(((VCardTelephone)this.profile.tels.elementAt(((Integer)data).intValue())).getNumber().equals(this.profile.primaryTel)) {
                        MessageBox.show(0, "注册手机号暂时不允许修改", null, null, "确定", "");
                        return;
                    }

                    Object[] args;
                    (args = new Object[2])[0] = this.profile;
                    args[1] = data;
                    ScreenManager.getInstance().navigateTo(17, args);
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    return;
                }
            } else if(action.equals("email")) {
                Object[] args;
                (args = new Object[2])[0] = this.profile;
                args[1] = data;
                ScreenManager.getInstance().navigateTo(18, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            } else if(action.equals("location")) {
                Object[] args;
                (args = new Object[1])[0] = this.profile;
                ScreenManager.getInstance().navigateTo(19, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            } else if(action.equals("addfield")) {
                Object[] args;
                (args = new Object[2])[0] = new Integer(13);
                args[1] = this.profile;
                ScreenManager.getInstance().navigateTo(27, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            } else if(action.equals("note")) {
                Object[] args;
                (args = new Object[1])[0] = this.profile;
                ScreenManager.getInstance().navigateTo(26, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            } else if(action.equals("company")) {
                Object[] args;
                (args = new Object[1])[0] = this.profile;
                ScreenManager.getInstance().navigateTo(25, args);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
            }
        }

    }

    /**
     * Handles button events. It dials or requests a main-number change, then always passes the
     * action on to handleAction, where "phoning" and "changeMainPhone" match no branch.
     */
    public final void onInput(String action, int index, Object data) {
        if(action.equals("phoning")) {
            try {
                String phone;
                if((phone = (String)data) == null || phone.length() == 0) {
                    MessageBox.show(0, "号码为空", null, null, "确定", null);
                    return;
                }

                // platformRequest returning true means the MIDlet must exit before the call can be
                // placed, so the app destroys itself.
                if(MoMoMIDlet.getInstance().platformRequest("tel:" + phone)) {
                    MoMoMIDlet.getInstance().notifyDestroyed();
                }
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
                MessageBox.show(0, "无法拨打电话", null, null, "确定", null);
            }

            // Whether the call was placed or failed, the menu closes, the keys clear and the loop
            // is woken to repaint.
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            MainCanvas.wakeLoop();
        } else if(action.equals("changeMainPhone")) {
            // Stored before the request so that onResult can name the number in its message.
            this.pendingPhone = (String)data;
            if(this.pendingPhone == null || this.pendingPhone.length() == 0) {
                MessageBox.show(0, "号码为空", null, null, "确定", null);
                return;
            }

            // A busy box with only a cancel label and a marquee stays up while createContact runs,
            // with this screen as the listener.
            MessageBox.show(2, null, null, null, null, "取消");
            MessageBox.setMarquee("确认好友身份..");
            ContactUploader.getInstance().createContact(this, this.contact, this.pendingPhone);
        }

        this.handleAction(action, data);
    }

    /**
     * Runs the focused row's action with that row's name and userData; the menu is hidden
     * afterwards.
     */
    private void dispatchPending() {
        Widget selected = this.itemList.getFocused();
        this.handleAction(selected.name, selected.userData);
        ListMenu.visible = false;
    }

    /**
     * A touch with action "none" runs the focused row on the own card; on another user's card only
     * index 0 does anything, and it dials the first number.
     */
    public final void onTouch(String action, int index) {
        if(action.equals("none")) {
            if(this.isSelf) {
                this.dispatchPending();
            } else {
                switch(index) {
                    case 0:
                        // A null or empty phone list gets a message instead of a call.
                        if(this.profile.tels != null && this.profile.tels.size() != 0) {
                            try {
                                String phone = ((VCardTelephone)this.profile.tels.elementAt(0)).getNumber();
                                if(MoMoMIDlet.getInstance().platformRequest("tel:" + phone)) {
                                    MoMoMIDlet.getInstance().notifyDestroyed();
                                }
                            } catch (ConnectionNotFoundException e) {
                                e.printStackTrace();
                                MessageBox.show(0, "无法拨打电话", null, null, "确定", null);
                            }

                            ListMenu.visible = false;
                            MainCanvas.currentKeys = 0;
                            MainCanvas.wakeLoop();
                        } else {
                            MessageBox.show(0, "电话号码为空", null, null, "确定", null);
                        }
                }

            }
        }
    }

    /**
     * Events arriving here are ignored.
     */
    public final void onAction(String event) {
    }
}
