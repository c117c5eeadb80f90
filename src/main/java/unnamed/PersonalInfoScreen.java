/*
 * Builds a two-field form (a real name and a password) and submits it to the server. onEnter
 * stacks hint labels and input fields down the screen, and onInput caches each edited value in
 * realName or password once it passes validation. When the confirm key is pressed, isReady checks
 * those cached values, shows a waiting box and POSTs them as JSON with request code 8005. handle
 * matches that code in the reply, stores results in AppConfig, saves and navigates away. onEnter
 * must run before any input, since onInput uses the fields it creates.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class PersonalInfoScreen
        extends PagedCanvas
        implements ActionHandler {

    /**
     * Set only by onInput, when a "name" value passes CommonUtils.validateChineseName; it stays
     * null until then.
     */
    private String realName;
    /**
     * Set by onInput to a 6 to 20 character value, or cleared to "" when a value of the wrong
     * length is entered.
     */
    private String password;
    private InputField nameField;
    private InputField passwordField;

    public final void onEnter() {
        itemList.clear();
        backgroundColor = 0x8EB8E2;
        itemList.resetLayout();
        itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
        // scrollOffset works as a running y coordinate: it starts below the title bar and grows by
        // each item's total height, so the items stack top to bottom in the order they are added.
        scrollOffset = titleBarHeight;
        marginX = 10;
        TextLabel nameHint = new TextLabel(marginX, scrollOffset);
        nameHint.setFont(MainCanvas.fontSmall, 0x0F4D8A);
        nameHint.setText("\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d");
        itemList.addItem(nameHint);
        scrollOffset += nameHint.getTotalHeight();
        nameField = new InputField(marginX, scrollOffset, "name");
        // Leaves marginX on both sides, so on a 240-pixel screen the field is 240 - 20 = 220
        // pixels wide.
        nameField.width = screenWidth - (marginX << 1);
        nameField.setFont(MainCanvas.fontDefault);
        nameField.initLayout();
        nameField.extraHeight = 5;
        nameField.setListener(this);
        itemList.addItem(nameField);
        scrollOffset += nameField.getTotalHeight();
        TextLabel passwordHint = new TextLabel(marginX, scrollOffset);
        passwordHint.setFont(MainCanvas.fontSmall, 0x0F4D8A);
        passwordHint.setText("\u8bf7\u8f93\u51656-20\u4f4d\u65b0\u5bc6\u7801");
        itemList.addItem(passwordHint);
        scrollOffset += passwordHint.getTotalHeight();
        passwordField = new InputField(marginX, scrollOffset, "password");
        passwordField.setInputMode(1);
        passwordField.width = screenWidth - (marginX << 1);
        passwordField.setFont(MainCanvas.fontDefault);
        passwordField.initLayout();
        passwordField.extraHeight = 5;
        passwordField.setListener(this);
        itemList.addItem(passwordField);
        scrollOffset += passwordField.getTotalHeight();
        title = "\u7528\u6237\u534f\u8bae";
        leftLabel = "\u786e\u5b9a";
        rightLabel = "\u9000\u51fa";
        itemList.hideFirst(false);

        // Runs after every item has been added, so the layout covers all four items.
        itemList.arrange();
    }

    /**
     * Only fills the whole canvas with the background colour chosen in onEnter.
     */
    protected final void paintContent(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Returns false once the confirm or exit key bit has been handled. It returns true only when
     * neither of those two bits is set in MainCanvas.currentKeys.
     */
    protected final boolean isReady() {
        // confirm key: validate and submit the name and password
        if ((MainCanvas.currentKeys & 32768) != 0) {
            // These checks use the cached fields, not the fields' labels, so a value that onInput
            // rejected counts as empty here.
            if (realName == null || realName.length() == 0) {
                MessageBox.showWithActions(0, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a",
                        null, null, null, null, "\u786e\u5b9a", null);
                return false;
            }
            if ((password == null) || (password.length() == 0)) {
                MessageBox.showWithActions(0, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
                        null, null, null, null, "\u786e\u5b9a", null);
                return false;
            }
            try {
                MessageBox.showWithActions(2, null, null, null, this, "sync_ok", null, "\u53d6\u6d88");
                MessageBox.setMarquee("\u7b49\u5f85\u670d\u52a1\u7aef\u54cd\u5e94...");
                JsonObject json = new JsonObject();
                json.put("realname", realName);
                json.put("password", password);
                // The request code 8005 is what handle later matches to recognise this reply. The
                // body is encoded with the same encoding name that handle uses to decode the
                // response.
                new OAuthRequester(this).
                        send(json.toString().getBytes(RecordStoreManager.getEncodingName()),
                        "POST", new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append("/user/personal.json").toString(), 8005);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // exit key
        if ((MainCanvas.currentKeys & 65536) != 0) {
            MoMoMIDlet.getInstance().exit();
            return false;
        }
        return true;
    }

    /**
     * The physicalName argument tells which source fired: "password" and "name" are the names
     * given to the two InputFields in onEnter. For the password, the value is stored only when
     * result is 1.
     */
    public final void onInput(String physicalName, int result, Object arg) {
        if (physicalName.equals("password")) {
            if (result == 1) {
                String _password = null;
                if (arg != null) {
                    _password = (String) arg;
                }
                if (_password == null) {
                    return;
                }
                // Lengths 6 and 20 are accepted, while 5 or 21 fail. Both the cached value and the
                // visible label are then cleared, so the old text cannot be submitted.
                if ((_password.length() < 6) || (_password.length() > 20)) {
                    MessageBox.showWithActions(0, "\u5bc6\u7801\u957f\u5ea6\u4e0d\u6b63\u786e",
                            null, null, null, null, "\u786e\u5b9a", null);
                    password = "";
                    passwordField.label = "";
                    return;
                }
                password = _password;
            }
        } else if (physicalName.equals("name")) {
            String name = (String) arg;
            if (name == null) {
                return;
            }
            // A name that fails validation is dropped silently and realName keeps its previous
            // value. A name that passes also moves the selection to the password field.
            if (CommonUtils.validateChineseName(name)) {
                realName = name;
                itemList.selectItem(passwordField, true);
            }
        } else if (physicalName.equals("next")) {
            // This branch reads the fields' visible labels rather than the cached values and
            // applies the same 6 to 20 length rule before navigating to screen 31.
            String _name = nameField.label;
            String _password = passwordField.label;
            if ((_name == null) || (_name.length() == 0)) {
                MessageBox.showWithActions(0, "\u8bf7\u8f93\u5165\u59d3\u540d",
                        null, null, null, null, "\u786e\u5b9a", null);
                return;
            }
            if (_password == null) {
                MessageBox.showWithActions(0, "\u8bf7\u8f93\u5165\u5bc6\u7801",
                        null, null, null, null, "\u786e\u5b9a", null);
                return;
            }
            if ((_password.length() < 6) || (_password.length() > 20)) {
                MessageBox.showWithActions(0, "\u5bc6\u7801\u957f\u5ea6\u4e0d\u6b63\u786e",
                        null, null, null, null, "\u786e\u5b9a", null);
                return;
            }
            ScreenManager.getInstance().navigateTo(31, null, false);
        }
    }

    public final void onTouch(String physicalName, int type) {
        // Only a touch event of type 0 on "none" opens the exit confirmation. Its two buttons call
        // back into onAction as "sure" or "cancle".
        if ((physicalName.equals("none")) && (type == 0)) {
            MessageBox.showWithActions(0, "\u9000\u51fa\u8f6f\u4ef6\u4fbf\u65e0\u6cd5\u4f53\u9a8c\u53ef\u514d\u8d39\u53d1\u9001\u81f3\u5168\u7403\u7684MO\u77ed\u4fe1\u4e86\uff0c\u60a8\u786e\u5b9a\u5417\uff1f",
                    this, "sure", this, "cancle", "\u786e\u5b9a", "\u53d6\u6d88");
            return;
        }
    }

    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    /**
     * "sure" exits the MIDlet, while "cancle" only closes the message box and leaves the form as
     * it was.
     */
    public final void onAction(String physicalName) {
        if (physicalName.equals("sure")) {
            MoMoMIDlet.getInstance().exit();
        } else if (physicalName.equals("cancle")) {
            MessageBox.reset();
        }
    }

    /**
     * Only type 1 packets carrying request code 8005 are handled; any other combination returns
     * without doing anything.
     */
    public final void handle(int type, Packet packet) {
        switch (type) {
            case 1:
                switch (packet.requestCode) {
                    // response to the personal info submission
                    case 8005:
                        // Only a value of 200 in packet.responseCode counts as success; any other value
                        // just closes the waiting popup and leaves the user on this screen.
                        if (packet.responseCode == 200) {
                            try {
                                String _body = new String(packet.body, RecordStoreManager.getEncodingName());
                                JsonObject json = new JsonObject(_body);
                                // A parse failure is caught, so the steps after it still run and
                                // the user still leaves the screen.
                                AppConfig.sexCode = new StringBuffer().append(json.getString("user_status")).toString();
                            } catch (Exception _ee) {
                                _ee.printStackTrace();
                            }
                            // The name cached at submit time is stored before saveMainData, so it
                            // is included in what gets persisted.
                            AppConfig.birthdayText = realName;
                            RecordStoreManager.saveMainData();
                            MessageBox.reset();
                            RecordStoreManager.openVcardAndDraftStores();
                            ScreenManager.getInstance().navigateTo(1);
                        } else {
                            MessageBox.reset();
                        }
                        break;
                }
            default:
                return;
        }
    }
}
