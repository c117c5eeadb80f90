/*
 * Shows a form where the user picks a zone and enters a mobile number, then sends an activation
 * request built from that number and device data. onEnter lays out the labels and fields from top
 * to bottom. onInput and isReady collect input and call submitRegistration, and handle takes the
 * replies and opens dialogs whose commands reach onAction. The mobile and statusText fields are
 * shared between these steps: statusText has to be set before submitRegistration shows it, and an
 * empty mobile stops the request before it is sent. A successful activation reply stores the
 * pending mobile and exits the MIDlet.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

public final class ActivationForm extends PagedCanvas implements ActionHandler {

    /**
     * Set to 3 in the static initializer. 3 is also the packet.requestCode that handle treats as
     * the activation reply.
     */
    public static int requestCode;
    /**
     * Last non-empty number accepted by the "mobile" field. It pre-fills that field in onEnter,
     * submitRegistration requires it, and onAction copies it into AppConfig.
     */
    private String mobile;
    /**
     * Set only when a "password" entry passes the length and character checks. The
     * "confirmPassword" branch compares against it.
     */
    private String password;
    /**
     * Holds the request built by the most recent submitRegistration call.
     */
    private ExpCreateEndpoint endpoint;
    private InputField mobileField;
    /**
     * Marquee text shown while a request runs. Callers set it before submitRegistration, and
     * "sureButton" reuses whatever value the previous caller left, which starts out empty.
     */
    private String statusText = "";

    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    /**
     * Only fills the screen with backgroundColor. The items in itemList are not drawn by this
     * method.
     */
    protected final void paintContent(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Polls MainCanvas.currentKeys. Bit 0x10000 returns to the screen in viewOffset and reports
     * false, and bit 0x8000 starts activation with its status text. The bits are tested in that
     * order, so when both are set only the navigation happens.
     */
    protected final boolean isReady() {
        if ((MainCanvas.currentKeys & 0x10000) != 0) {
            ScreenManager.getInstance().navigateTo(viewOffset, null, false);
            return false;
        }
        if ((MainCanvas.currentKeys & 0x8000) != 0) {
            statusText = "激活中...";
            submitRegistration();
        }
        return true;
    }

    public final void onEnter() {
        backgroundColor = 0x8eb8e2;
        itemList.resetLayout();
        // The viewport starts below the title bar. scrollOffset then tracks the y of the next item
        // and grows by each item's getTotalHeight as the items are added.
        itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight
                - titleBarHeight);
        scrollOffset = titleBarHeight;
        marginX = 10;
        // args[0], when the opener passed one, becomes the screen id that isReady navigates back
        // to. Otherwise viewOffset keeps its current value.
        Object args[] = (Object[]) ScreenManager.getInstance().getPendingData();
        if (args != null) {
            viewOffset = ((Integer) args[0]).intValue();
        }
        TextLabel line = new TextLabel(marginX, scrollOffset);
        line.setFont(MainCanvas.fontSmall, 0x0f4d8a);
        line.setText("\u9009\u62E9\u533A\u53F7");
        itemList.addItem(line);
        scrollOffset += line.getTotalHeight();
        // Selecting this row fires the "zoneid" action, which opens screen 33. Its text is
        // AppConfig.defaultCountry, and submitRegistration later cuts the zone code out of that
        // string.
        LabelItem lbl = new LabelItem(marginX, scrollOffset, "zoneid");
        lbl.setBackgroundColor(0xedf4fc);
        lbl.setShowArrow(true);
        lbl.setContent(null, AppConfig.defaultCountry, null);
        lbl.setListener(this);
        lbl.extraHeight = 10;
        itemList.addItem(lbl);
        scrollOffset += lbl.getTotalHeight();
        line = new TextLabel(marginX, scrollOffset);
        line.setFont(MainCanvas.fontSmall, 0x0f4d8a);
        line.setText("\u624B\u673A\u53F7");
        itemList.addItem(line);
        scrollOffset += line.getTotalHeight();
        InputField inputField = new InputField(marginX, scrollOffset, "mobile");
        inputField.width = screenWidth;
        inputField.setFont(MainCanvas.fontDefault);
        inputField.initLayout();
        // Pre-filled with the last accepted number, so re-entering the form keeps it. It stays
        // null until a number has been accepted.
        inputField.label = mobile;
        inputField.enabled = true;
        inputField.extraHeight = 10;
        inputField.setListener(this);
        // The "realname" action moves the selection to mobileField.
        mobileField = inputField;
        itemList.addItem(inputField);
        scrollOffset += inputField.getTotalHeight();
        // Each of the bold lines below gets one bold-font line height and the full width minus
        // both margins before layoutText is called.
        int labelHeight = MainCanvas.fontBold.getHeight();
        line = new TextLabel(marginX, scrollOffset);
        line.width = screenWidth - (marginX << 1);
        line.height = labelHeight;
        line.setFont(MainCanvas.fontBold, 0);
        line.layoutText("\u7ACB\u5373\u7ED1\u5B9A\u624B\u673A\uFF0C\u6FC0\u6D3B\u5168\u90E8\u529F\u80FD\uFF1A", true,
                0);
        line.extraHeight = 10;
        itemList.addItem(line);
        scrollOffset += line.getTotalHeight();
        line = new TextLabel(marginX, scrollOffset);
        line.height = labelHeight;
        line.width = screenWidth - (marginX << 1);
        line.setFont(MainCanvas.fontBold, 0);
        line.layoutText("1. \u514D\u8D39MO\u77ED\u4FE1\uFF0C\u8D8A\u7528\u8D8A\u591A", true, 0);
        line.extraHeight = 10;
        itemList.addItem(line);
        scrollOffset += line.getTotalHeight();
        line = new TextLabel(marginX, scrollOffset);
        line.width = screenWidth - (marginX << 1);
        line.setFont(MainCanvas.fontBold, 0);
        line.height = labelHeight;
        line.layoutText("2. \u7535\u8111\u4E5F\u80FD\u7ED9\u624B\u673A\u53D1MO\u77ED\u4FE1", true, 0);
        line.extraHeight = 10;
        itemList.addItem(line);
        scrollOffset += line.getTotalHeight();
        line = new TextLabel(marginX, scrollOffset);
        line.height = labelHeight;
        line.width = screenWidth - (marginX << 1);
        line.setFont(MainCanvas.fontBold, 0);
        line.layoutText("3. \u4E91\u901A\u8BAF\u7C3F\uFF0C\u5B89\u5168\u65B9\u4FBF\uFF0C\u6C38\u4E0D\u4E22\u5931", true, 0);
        line.extraHeight = 10;
        itemList.addItem(line);
        scrollOffset += line.getTotalHeight();
        title = "\u6FC0\u6D3B\u5168\u90E8\u529F\u80FD";
        leftLabel = "\u6FC0\u6D3B";
        rightLabel = "\u8FD4\u56DE";
        itemList.hideFirst(false);
        itemList.arrange();
    }

    /**
     * The items are cleared after the base release, so onEnter rebuilds the whole layout on every
     * entry.
     */
    public final void releaseResources() {
        super.releaseResources();
        itemList.clear();
    }

    /**
     * Dispatches on the action name. For the text-entry actions, only event 1 is treated as a
     * finished entry.
     */
    public final void onInput(String actionName, int event, Object data) {
        if (actionName.equals("getpassword")) {
            statusText = "重新获取密码中...";
            submitRegistration();
            return;
        }
        if (actionName.equals("zoneid")) {
            Object args[] = new Object[1];
            args[0] = new Integer(4);
            ScreenManager.getInstance().navigateTo(
                    33, args, false);
            return;
        }
        if (actionName.equals("sureButton")) {
            submitRegistration();
            return;
        }
        // An empty entry resets mobile to "" instead of keeping the earlier number, so
        // submitRegistration will refuse to send until a new number is given.
        if (actionName.equals("mobile")) {
            String text;
            if (event == 1 && data != null) {
                text = (String) data;
                if (text != null && text.length() != 0) {
                    mobile = text;
                } else {
                    MessageBox.show(0, "电话不能为空,请重新输入", null, null,
                            "确定", null);
                    mobile = "";
                }
            }
        } else if (actionName.equals("password")) {
            if (event == 1) {
                String text = null;
                if (data != null) {
                    text = (String) data;
                }
                // Accepts any non-empty text and then checks length and characters. Example:
                // "abc123" (6 characters) is refused for length, "abc1234" is stored, and
                // "abc-1234" is refused because it is not alphanumeric.
                if (text != null
                        && (text == null || text.length() != 0)) {
                    if (text.length() < 7 || text.length() > 12) {
                        MessageBox.show(3, "密码7-12之间,请重新输入",
                                null, null, "确定", null);
                        return;
                    }
                    if (!CommonUtils.isAlphanumeric(text)) {
                        MessageBox.show(3, "密码只能输入字母和数字,请重新输入",
                                null, null, "确定", null);
                        return;
                    }
                    password = text;
                    itemList.selectItem(null, true);
                } else {
                    MessageBox.show(3, "密码为空,请重新输入", null, null, "确定",
                            null);
                }
            }
        } else if (actionName.equals("confirmPassword")) {
            if (event == 1) {
                String text = null;
                if (data != null) {
                    text = (String) data;
                }
                // The checks run in a fixed order: first password set, then a match, then length,
                // then characters. Each failure blanks the focused field's label and stops. A null
                // text passes the match test and is then caught by the length test.
                if (password == null || password.length() == 0) {
                    MessageBox.show(3, "请输入第一个密码,请重新输入",
                            null, null, "确定", null);
                    itemList.getFocused().label = "";
                    return;
                }
                if (text != null && !text.equals(password)) {
                    MessageBox.show(3, "密码不一致,请重新输入", null, null,
                            "确定", null);
                    itemList.getFocused().label = "";
                    return;
                }
                if (text == null || text.length() < 7 || text.length() > 12) {
                    MessageBox.show(3, "密码长度7-12位,请重新输入",
                            null, null, "确定", null);
                    itemList.getFocused().label = "";
                    return;
                }
                if (!(CommonUtils.isAlphanumeric(text))) {
                    MessageBox.show(3, "密码只能输入字母和数字,请重新输入",
                            null, null, "确定", null);
                    itemList.getFocused().label = "";
                    return;
                }
                itemList.selectItem(null, true);
            }
        } else if (actionName.equals("realname")) {
            if (event == 1) {
                String text = null;
                if (data != null) {
                    text = (String) data;
                }
                // A non-empty name moves the selection to mobileField. An empty one only shows a
                // warning.
                if (text != null && text.length() != 0) {
                    itemList.selectItem(mobileField, true);
                } else {
                    MessageBox.show(3, "姓名不能为空,请重新输入", null, null,
                            "确定", null);
                }
            }
        } else {
            // Both gender actions cast the focused item to CollapsibleGroup, so a group must hold
            // the focus. The chosen code, "1" or "2", goes to AppConfig.selectedGender.
            if (actionName.equals("sex_boy")) {
                ((CollapsibleGroup) itemList.getFocused()).subtitle = "男";
                AppConfig.selectedGender = "1";
                return;
            }
            if (actionName.equals("sex_girl")) {
                ((CollapsibleGroup) itemList.getFocused()).subtitle = "女";
                AppConfig.selectedGender = "2";
                return;
            }
            // Opens screen 3 with 5 in args[0].
            if (actionName.equals("login")) {
                Object args[] = new Object[1];
                args[0] = new Integer(5);
                ScreenManager.getInstance().navigateTo(3,
                        args, false);
            }
        }
    }

    /**
     * Builds a DeviceInfo from the form and AppConfig and sends it. It stops with a warning before
     * any request is built when mobile is null or empty.
     */
    private void submitRegistration() {
        DeviceInfo info = null;
        System.out.println("发送注册信息");
        info = new DeviceInfo();
        if (mobile != null && mobile.length() != 0) {
            info.mobile = mobile;
        } else {
            MessageBox.show(3, "电话不能为空,请重新输入", null, null,
                    "确定", null);
            return;
        }
        // Takes the text between the first "(" and the last character. Example: "Name(+1)" has "("
        // at index 4, so substring(5, 7) gives "+1". Without a "(", indexOf returns -1 and the
        // whole string minus its last character is taken.
        info.zoneCode = AppConfig.defaultCountry.substring(
                AppConfig.defaultCountry.indexOf("(") + 1,
                AppConfig.defaultCountry.length() - 1);
        info.phoneModel = System.getProperty("microedition.platform");
        info.clientId = Integer.parseInt("6");
        if (AppConfig.deviceId == null || AppConfig.deviceId.length() == 0) {
            // Reuses AppConfig.deviceId as the device id when it is set. Otherwise every call
            // generates a new UUID.
            info.deviceId = CommonUtils.generateUuid();
        } else {
            info.deviceId = AppConfig.deviceId;
        }
        info.osVersion = "S40";
        // AppConfig.userId must hold a decimal integer, or parseInt throws
        // NumberFormatException. handle() stores the session uid into it.
        info.uid = Integer.parseInt(AppConfig.userId);
        // A new endpoint is made on each call. If the encoding is unsupported, the stack trace is
        // printed and the request still goes out without setBody having been called.
        endpoint = new ExpCreateEndpoint();
        try {
            endpoint.setBody(info.toParams().getBytes(
                    RecordStoreManager.getEncodingName()));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // Opens a busy dialog with a cancel button and puts statusText in its marquee. This form
        // is then handed to ResendRequest, which sends the endpoint.
        MessageBox.show(2, null, null, null, null, "取消");
        MessageBox.setMarquee(statusText);
        ResendRequest request = new ResendRequest(this);
        request.sendRequest(endpoint);
    }

    /**
     * eventType 7 reports that the network prompt was refused. eventType 1 carries a reply:
     * packet.requestCode tells which request it answers, and a responseCode of 200 marks success. Other
     * event types are ignored.
     */
    public final void handle(int eventType, Packet packet) {
        switch (eventType) {
            case 7 :
                MessageBox.show(0, "用户拒绝了联网请求", null, null,
                        "确定", null);
                break;
            case 1 :
                switch (packet.requestCode) {
                    // Login reply: the success dialog is shown before the body is parsed. If
                    // parsing fails, the method returns early and sessionId and userId keep their
                    // old values.
                    case 4 :
                        if (packet.responseCode == 200) {
                            // changingAccount is cleared so the account-change path is taken once.
                            // The command name chooses the branch in onAction.
                            if (AppConfig.changingAccount) {
                                AppConfig.changingAccount = false;
                                MessageBox.showWithActions(0, "登录成功", this,
                                        "change_account_login_ok", null, null,
                                        "确定", null);
                            } else {
                                MessageBox.showWithActions(0, "登录成功", this,
                                        "normal_login_ok", null, null, "确定",
                                        null);
                            }
                            SessionInfo session;
                            try {
                                session = new SessionInfo(new String(
                                        packet.body));
                            } catch (DataTransferException ex) {
                                MessageBox.show(0, "登录失败,数据格式错误", null, null,
                                        "确定", null);
                                return;
                            }
                            // sid goes into sessionId and uid into userId, which
                            // submitRegistration later parses as an int.
                            AppConfig.sessionId = session.sid;
                            AppConfig.userId = session.uid;
                        } else {
                            // For a non-200 login reply, ApiRequest decodes the body into the text
                            // appended to the failure message.
                            String error = ApiRequest.decodeResponse(packet.body);
                            MessageBox.show(0, "登录失败," + error, null, null, "确定",
                                    null);
                        }
                        break;
                    // Activation reply: the body is only printed. The confirm dialog carries
                    // "go_certify_account_view", which ends the app in onAction.
                    case 3 :
                        if (packet.responseCode == 200) {
                            try {
                                System.out.println(new String(packet.body,
                                        RecordStoreManager.getEncodingName()));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            MessageBox.reset();
                            MessageBox.showWithActions(0,
                                    "程序即将关闭，验证码稍后送达，请注意查收短信。", this,
                                    "go_certify_account_view", null, null, "确定",
                                    null);
                        } else {
                            MessageBox.show(0,
                                    "激活失败,请确认手机号输入正确且未注册过。（注意：验证码24小时只能发送3次）",
                                    null, null, "确定", null);
                            return;
                        }
                        break;
                }
                break;
            default :
                return;
        }
    }

    public final void onTouch(String actionName, int eventType) {
    }

    /**
     * Runs the commands attached to the dialogs opened in handle. Any other name does nothing.
     */
    public final void onAction(String commandName) {
        if (commandName.equals("change_account_login_ok")) {
            // Stored records are cleared first, and only then does mobile become the login mobile.
            RecordStoreManager.clearAllData();
            AppConfig.loginMobile = mobile;
            // Screen 2 follows an account change and screen 1 a normal login. currentKeys is
            // zeroed after navigating, so the key bits that confirmed the dialog are not seen
            // again.
            ScreenManager.getInstance().navigateTo(2);
            MainCanvas.currentKeys = 0;
        } else if (commandName.equals("normal_login_ok")) {
            AppConfig.loginMobile = mobile;
            ScreenManager.getInstance().navigateTo(1);
            MainCanvas.currentKeys = 0;
        } else if (commandName.equals("go_certify_account_view")) {
            // Marks the entered mobile as pending, blanks the pending password and mobileNumber,
            // and sets awaitingVerifyCode. These are saved through RecordStoreManager.saveSaData,
            // which must run before the MIDlet exits.
            AppConfig.pendingMobile = mobile;
            AppConfig.pendingPassword = "";
            AppConfig.mobileNumber = "";
            AppConfig.awaitingVerifyCode = true;
            RecordStoreManager.saveSaData();
            MoMoMIDlet.getInstance().exit();
        }
    }

    static {
        requestCode = 3;
    }
}
