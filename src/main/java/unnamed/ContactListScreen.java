/*
 * Shows the contact list filtered by digits typed on the keypad, lays it out in a paged scroll
 * list, and runs the actions offered on it. onEnter clears the pending screen data and calls
 * onFocusChanged(true, 0). That call refilters ContactManager's contacts by inputBuffer, rebuilds
 * the ScrollList and refreshes the hints. isReady reads each frame's key bits to add a digit,
 * remove one, open the options menu or leave. Taps on rows (onInput) and menu choices (onTouch)
 * start requests whose replies come back through onResult by request id. selectedContact is the
 * state these callbacks share, and it is set before each request goes out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ContactListScreen extends PagedCanvas implements ResponseListener {

    private byte mode = 0;

    /**
     * Gates the options menu in isReady. It starts true and is set true again each time a
     * non-empty list is rebuilt with clearFocus.
     */
    private boolean pendingMenu = true;

    /**
     * Result of the last filter pass. onFocusChanged replaces a null result with an empty Vector,
     * so pageInfo always gets a list.
     */
    private Vector contacts;

    /**
     * Contact the last tap or menu action worked on. onResult relies on it when a reply arrives
     * later.
     */
    private ContactInfo selectedContact;

    /**
     * Count hint shown in the bottom bar, rebuilt from pageInfo.count on every onFocusChanged.
     */
    private String countText;

    /**
     * A non-empty inputBuffer is kept, so coming back to this screen keeps the current filter
     * digits.
     */
    public final void onEnter() {
        inputActive = true;

        if (inputBuffer == null || inputBuffer.length() == 0) {
            inputBuffer = new StringBuffer();
        }

        final Object[] pendingData = (Object[]) ScreenManager.getInstance()
                .getPendingData();
        if (pendingData != null) {
            // When the first element of the pending data is 12, the data is cleared and the method
            // returns early. The list, title and focus are then left as they were instead of being
            // rebuilt.
            final int actionCode = ((Integer) pendingData[0]).intValue();
            if (actionCode == 12) {
                ScreenManager.getInstance().setPendingData(null);
                return;
            }
        }

        // The pending data is cleared on this path too, so a later entry cannot act on stale data.
        ScreenManager.getInstance().setPendingData(null);
        title = "\u8054\u7cfb\u4eba";
        onFocusChanged(true, 0);
    }

    /**
     * Only focusId 0 refilters. clearFocus true builds a fresh ScrollList and fills it from the
     * first contact. false appends to the existing itemList with appendItems. Both branches end
     * with arrange, and the hints and labels are always reset.
     */
    public final void onFocusChanged(final boolean clearFocus, final int focusId) {
        if (focusId == 0) {
            contacts = ContactManager.filterContacts(
                    ContactManager.getInstance().contacts, (byte) 0,
                    inputBuffer.toString(), false, true);
            if (contacts == null) {
                contacts = new Vector();
            }

            pageInfo.setItems(contacts);

            if (clearFocus) {
                itemList = new ScrollList(this);
                itemList.clear();
                itemList.resetLayout();
                // The viewport sits between the title bar and a bar of the same height at the
                // bottom. For example, screen height 320 and title bar 30 give a viewport 260 high
                // starting at y 30.
                itemList.setViewport(0, PagedCanvas.titleBarHeight,
                        PagedCanvas.screenWidth, PagedCanvas.screenHeight - 2
                                * PagedCanvas.titleBarHeight);

                scrollOffset = PagedCanvas.titleBarHeight;

                // Resetting the page window lets appendItemsUntilFull start again from the first
                // contact.
                pageInfo.pageSize = 0;
                pageInfo.pageStart = 0;

                // An empty list shows the placeholder only when no digits are typed. An empty
                // search result leaves the list blank.
                if (pageInfo.getCount() == 0) {
                    if (inputBuffer.length() == 0) {
                        // Centres the text horizontally as (screenWidth - textWidth) >> 1. For
                        // example, 240 wide with text 60 wide gives x 90. It is also placed at
                        // half the screen height.
                        TextLabel emptyLabel = new TextLabel(
                                (PagedCanvas.screenWidth - MainCanvas.fontSmall.stringWidth("\u5185\u5bb9\u4e3a\u7a7a")) >> 1,
                                PagedCanvas.screenHeight >> 1);
                        emptyLabel.setText("\u5185\u5bb9\u4e3a\u7a7a");
                        itemList.addItem(emptyLabel);
                    }
                } else {
                    pendingMenu = true;
                    appendItemsUntilFull(PagedCanvas.titleBarHeight);
                }

                itemList.arrange();
            } else {
                if (pageInfo.getCount() == 0) {
                    if (inputBuffer.length() == 0) {
                        PagedCanvas.addCenteredIcon(itemList);
                    }
                } else {
                    appendItems(PagedCanvas.titleBarHeight);
                }

                itemList.arrange();
            }
        }

        countText = new StringBuffer(String.valueOf(pageInfo.count)).append("\u4e2a\u8054\u7cfb\u4eba").toString();
        setHintTexts(new String[]{countText, "\u6570\u5b57\u952e\u67e5\u627e\u8054\u7cfb\u4eba"});
        // The selection range runs from focusIndex to the last item index. With no items the upper
        // bound is -1.
        selectionListener.setRange(focusIndex, itemList.getItems().size() - 1);
        leftLabel = "\u9009\u9879";
        rightLabel = "\u8fd4\u56de";
    }

    /**
     * Builds one row for the contact at listIndex in pageInfo.items. The contact is stored in
     * userData, which onInput and onTouch read back.
     */
    protected final Widget createItem(final int listIndex, final int groupId,
            final int orderId) {
        final ContactInfo contact = (ContactInfo) pageInfo.items.elementAt(listIndex);

        final ExpandablePanel panel = new ExpandablePanel(0, orderId, "contact");
        panel.width = PagedCanvas.getRightEdgeX();

        panel.setTitles(contact.formattedName, contact.firstPhone);

        // The subtitle defaults to firstPhone, and telephone replaces it whenever it is non-empty.
        if (!contact.telephone.equals("")) {
            panel.setTitles(contact.formattedName, contact.telephone);
        }

        panel.userData = contact;
        panel.onVisibilityChanged(true);

        if (contact.linked) {
            panel.arrowStyle = 1;
        }
        // flagged is tested after linked, so a contact that is both gets arrowStyle 0.
        if (contact.flagged) {
            panel.arrowStyle = 0;
        }

        panel.setListener(this);

        return panel;
    }

    public final void releaseResources() {
        super.releaseResources();
        showOverlay(null);
    }

    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    protected final void paintContent(final Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
    }

    /**
     * Returns false when this frame's keys were consumed and true otherwise. The 0x8000 bit opens
     * the menu, and the 0x10000 bit either deletes a digit or leaves the screen.
     */
    protected final boolean isReady() {
        if ((MainCanvas.currentKeys & 0x8000) != 0) {
            if (pendingMenu) {
                String[] options = {
                    "\u53d1\u8d77MO\u5206\u4eab",
                    "\u540c\u6b65\u8054\u7cfb\u4eba"};
                ListMenu menu = new ListMenu("none", options, this);
                showOverlay(menu);
            }

            return false;
        }
        if ((MainCanvas.currentKeys & 0x10000) != 0) {
            // Deleting needs both a non-empty filter and a non-zero mask. Otherwise the key saves
            // changed contacts and goes to screen 1, clearing the key state and the menu.
            if (inputBuffer.length() > 0 && mask != 0) {
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                onFocusChanged(true, 0);
            } else {
                ContactManager.getInstance().saveIfDirty();
                ScreenManager.getInstance().navigateTo(1, null);
                ListMenu.visible = false;
                MainCanvas.currentKeys = 0;
                mode = 0;
            }

            return false;
        }
        // Digits are taken only while the filter is at most 20 characters, so it can reach 21.
        // Past that, digit keys fall through and return true.
        if (inputBuffer.length() <= 20) {
            // digit keys extend the search filter
            if ((MainCanvas.currentKeys & 1) != 0) {
                inputBuffer.append(Integer.toString(0));
            } else if ((MainCanvas.currentKeys & 2) != 0) {
                inputBuffer.append(Integer.toString(1));
            } else if ((MainCanvas.currentKeys & 4) != 0) {
                inputBuffer.append(Integer.toString(2));
            } else if ((MainCanvas.currentKeys & 8) != 0) {
                inputBuffer.append(Integer.toString(3));
            } else if ((MainCanvas.currentKeys & 0x10) != 0) {
                inputBuffer.append(Integer.toString(4));
            } else if ((MainCanvas.currentKeys & 0x20) != 0) {
                inputBuffer.append(Integer.toString(5));
            } else if ((MainCanvas.currentKeys & 0x40) != 0) {
                inputBuffer.append(Integer.toString(6));
            } else if ((MainCanvas.currentKeys & 0x80) != 0) {
                inputBuffer.append(Integer.toString(7));
            } else if ((MainCanvas.currentKeys & 0x100) != 0) {
                inputBuffer.append(Integer.toString(8));
            } else if ((MainCanvas.currentKeys & 0x200) != 0) {
                inputBuffer.append(Integer.toString(9));
            }

            // 1023 covers the ten digit bits, 1 through 0x200, which map to digits 0 through 9.
            // Because of the else-if chain, only the lowest set bit is appended. Any digit key
            // rebuilds the list and consumes the frame.
            if ((MainCanvas.currentKeys & 1023) != 0) {
                onFocusChanged(true, 0);
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Opens the detail screen for selectedContact when its card loads. When loadCard returns null
     * and a sync has happened (lastSyncTime > 0), it only shows an error. With no sync yet, it
     * shows a waiting box and fetches the contact; a 200 reply for request 2023 calls this method
     * again.
     */
    private void openContactDetail() {
        VCard vcard = selectedContact.loadCard();
        if (vcard == null) {
            if (AppConfig.lastSyncTime > 0) {
                MessageBox.show(0, "\u83b7\u53d6\u8054\u7cfb\u4eba\u4fe1\u606f\u5931\u8d25", null, null, "\u786e\u5b9a", "");
                return;
            }

            selectedContact.dirty = false;
            MessageBox.showWithActions(2, null, null, null, this,
                    "getContactDetail", null, "");
            MessageBox.setMarquee("\u83b7\u53d6\u8054\u7cfb\u4eba\u8be6\u60c5");
            ContactManager.getInstance().fetchContact(this, selectedContact.id);
        } else {
            // The detail screen 12 receives [10, card, contact].
            final Object[] data = new Object[3];
            data[0] = new Integer(10);
            data[1] = vcard;
            data[2] = selectedContact;
            ScreenManager.getInstance().navigateTo(12,
                    data);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        }
    }

    public final void onInput(final String id, final int event, final Object data) {
        // Only callbacks with event 0 and non-null data open a contact.
        if (id.equals("contact") && event == 0 && data != null) {
            selectedContact = (ContactInfo) data;
            openContactDetail();
        }
    }

    /**
     * "none" is the menu id created in isReady. Index 0 shares the focused contact and index 1
     * syncs all contacts.
     */
    public final void onTouch(final String menuId, final int selectedIndex) {
        if (menuId.equals("none")) {
            switch (selectedIndex) {
                case 0:
                    if (itemList.getFocused() != null) {
                        selectedContact = (ContactInfo) itemList.getFocused().userData;
                        // Contacts with phoneCount 0 stop here with a message and are not shared.
                        if (selectedContact.phoneCount == 0) {
                            MessageBox.show(0, "\u8054\u7cfb\u4eba\u6ca1\u6709\u7535\u8bdd!", null, null, "\u786e\u5b9a", "");
                            ListMenu.visible = false;
                            MainCanvas.currentKeys = 0;
                            return;
                        }
                        // A local contact is uploaded first. A 200 reply for request 2114 then
                        // calls sendContactSms. Other contacts go straight to sendContactSms.
                        if (selectedContact.isLocal()) {
                            Vector toUpload = new Vector();
                            toUpload.addElement(selectedContact);
                            MessageBox.show(2, null, null, null, null,
                                    "取消");
                            MessageBox.setMarquee("\u786e\u8ba4\u597d\u53cb\u8eab\u4efd..");
                            ContactUploader.getInstance().createContacts(this, toUpload);
                        } else {
                            sendContactSms();
                        }
                    } else {
                        MessageBox.show(0, "\u8054\u7cfb\u4eba\u5217\u8868\u4e3a\u7a7a", null, null, "\u786e\u5b9a", "");
                        ListMenu.visible = false;
                        MainCanvas.currentKeys = 0;
                    }
                    break;
                case 1:
                    // When sexCode is "0", sync is blocked and a prompt appears. Its "tip_rejster"
                    // action leads to screen 4 through onAction.
                    if (AppConfig.sexCode.equals("0")) {
                        MessageBox.showWithActions(0, "\u9700\u8981\u6fc0\u6d3b\u624d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd\uff01",
                                this, "tip_rejster", this, "cancel", "\u6fc0\u6d3b",
                                "\u7a0d\u540e");
                        ListMenu.visible = false;
                        MainCanvas.currentKeys = 0;
                    } else {
                        // The waiting box's "sync_ok" action rebuilds the list in onAction once
                        // the sync has run.
                        MessageBox.showWithActions(2, null, null, null, this, "sync_ok", null, "");
                        MessageBox.setMarquee("\u6b63\u5728\u540c\u6b65\u8054\u7cfb\u4eba,\u8bf7\u7a0d\u5019\u2026");
                        ContactSyncManager.getInstance().startFullSync(this);
                        ListMenu.visible = false;
                        MainCanvas.currentKeys = 0;
                    }
                    break;
            }
        }
    }

    private void sendContactSms() {
        ContactRecord record = new ContactRecord(selectedContact);
        String smsTo = new StringBuffer("@").append(record.displayName).append("(").append(record.userId).append(")").toString();
        final Object[] data = new Object[2];
        data[0] = new Integer(10);
        data[1] = smsTo;
        ScreenManager.getInstance().navigateTo(75, data);
        ListMenu.visible = false;
        MainCanvas.currentKeys = 0;
    }

    public final void onAction(final String callbackId) {
        if (callbackId.equals("sync_ok")) {
            onFocusChanged(true, 0);
        } else if (callbackId.equals("tip_rejster")) {
            final Object[] data = new Object[1];
            data[0] = new Integer(10);
            ScreenManager.getInstance().navigateTo(4, data, false);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        }
    }

    /**
     * Dispatches replies by request id. 2023 retries opening the detail, 2110 reloads the contacts
     * and rebuilds the list, 2114 continues a share, and 2115 always shows its box whatever the
     * code.
     */
    public final void onResult(final int requestId, final int responseCode, final String responseData) {
        switch (requestId) {
            case 2023:
                if (responseCode == 200) {
                    MessageBox.reset();
                    openContactDetail();
                } else {
                    MessageBox.show(3, responseData, null, null, "\u786e\u5b9a", "");
                }
                break;
            case 2110:
                if (responseCode == 200) {
                    ContactManager.getInstance().load();
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    onFocusChanged(true, 0);
                    MessageBox.reset();
                } else {
                    MessageBox.show(3, responseData, null, null, "\u786e\u5b9a", "");
                }
                break;
            case 2114:
                if (responseCode == 200) {
                    MessageBox.reset();
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                    sendContactSms();
                } else {
                    // A 400 reply gets its own fixed message. Other failures show the server's
                    // response text.
                    if (responseCode == 400) {
                        ListMenu.visible = false;
                        MainCanvas.currentKeys = 0;
                        MessageBox.show(0, "\u8be5\u8054\u7cfb\u4eba\u4e0d\u662fMO\u7528\u6237", null, null, "\u786e\u5b9a", "");
                    } else {
                        MessageBox.show(3, responseData, null, null, "\u786e\u5b9a", null);
                    }
                }
                break;
            case 2115:
                MessageBox.show(3, "\u5199\u5165\u5b8c\u6210!", null, null, "\u786e\u5b9a", "");
                break;
        }
    }

    /**
     * The scroll bar starts below the title bar and matches the list viewport's height.
     */
    public ContactListScreen() {
        selectionListener = new ScrollKeyHandler(this);
        pageInfo = new ListCursor();
        needsLayout = true;
        scrollBar = new ScrollBar(titleBarHeight, titleBarHeight, screenHeight - 2
                * titleBarHeight);
        scrollBar.visible = true;
    }
}
