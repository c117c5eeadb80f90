/*
 * Drives the verification-code step for the pending mobile number. onEnter builds a vertical list
 * of labels, a code input field and two buttons, and the field's input event stores the typed text
 * in verifyCode for the verify button to send. Button presses, menu options (onTouch) and dialog
 * actions (onAction) send requests through ResendRequest with the static instance as handler.
 * Replies come back to handle, which branches on the request id and packet.requestCode to persist
 * state, show dialogs or navigate. The constructor must run before any request is sent, since it
 * sets the instance that receives replies.
 */
package unnamed;

import com.jallalor.momo.MoMoMIDlet;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

public final class RegisterScreen extends PagedCanvas implements ActionHandler {
    /**
     * Set by the constructor and passed as the delegate of every ResendRequest, so replies go to
     * the most recently constructed screen.
     */
    private static RegisterScreen instance;
    /**
     * Last text delivered by the input field's event 1; it stays null until then and is put back
     * into the field when onEnter rebuilds the list.
     */
    private String verifyCode;
    private ExpVerifyRequest verifyRequest;
    private RegisterRequest jsonBody;
    /**
     * Kept so that, once a code is entered, list selection can jump straight to the verify button.
     */
    private Object sureButton;
    /**
     * Holds the most recent code-request endpoint; each resend path replaces it before sending.
     */
    private ExpCreateEndpoint request;

    public RegisterScreen() {
        instance = this;
    }

    @Override
    public final void onEnter() {
        backgroundColor = 0x8EB8E2;
        // Items are stacked top to bottom: scrollOffset starts under the title bar and grows by
        // each item's getTotalHeight after it is added.
        itemList.resetLayout();
        itemList.setViewport(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
        scrollOffset = titleBarHeight;
        marginX = 10;
        TextLabel mobileTitle = new TextLabel(marginX, scrollOffset);
        mobileTitle.setFont(MainCanvas.fontSmall, 0x0F4D8A);
        mobileTitle.setText("\u624b\u673A\u53F7");
        itemList.addItem(mobileTitle);
        scrollOffset += mobileTitle.getTotalHeight();
        TextLabel mobileLabel = new TextLabel(marginX, scrollOffset);
        mobileLabel.setFont(MainCanvas.fontSmall, 0x0F4D8A);
        mobileLabel.setText(AppConfig.pendingMobile);
        mobileLabel.extraHeight = 10;
        itemList.addItem(mobileLabel);
        scrollOffset += mobileLabel.getTotalHeight();
        TextLabel codeTitle = new TextLabel(marginX, scrollOffset);
        codeTitle.setFont(MainCanvas.fontSmall, 0x0F4D8A);
        codeTitle.setText("\u9A8C\u8BC1\u7801");
        itemList.addItem(codeTitle);
        scrollOffset += codeTitle.getTotalHeight();
        InputField field = new InputField(marginX, scrollOffset, "verifycode");
        // Full width minus both margins; with marginX 10 on a 240-pixel screen the field is 240 -
        // 20 = 220 wide.
        field.width = screenWidth - (marginX << 1);
        field.setFont(MainCanvas.fontDefault);
        field.initLayout();
        // Restores a code typed before the screen was rebuilt, so re-entering does not lose it.
        if (verifyCode != null) {
            field.label = verifyCode;
        }
        field.enabled = true;
        field.extraHeight = 10;
        field.setListener(this);
        itemList.addItem(field);
        scrollOffset += field.getTotalHeight();
        ButtonItem verifyButton = new ButtonItem(marginX, scrollOffset, "surebutton");
        verifyButton.setTextStyle(MainCanvas.fontDefault, 0xFFFFFF);
        verifyButton.setText("\u9A8C\u8BC1");
        verifyButton.bordered = true;
        verifyButton.userData = this;
        verifyButton.width = screenWidth - (marginX << 1);
        verifyButton.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbr"), ImageResources.getInstance().loadImage("bbr"));
        verifyButton.setListener(this);
        verifyButton.extraHeight = 10;
        // Stored so onInput can select this button after the code is typed.
        sureButton = verifyButton;
        itemList.addItem(verifyButton);
        scrollOffset += verifyButton.getTotalHeight();
        ButtonItem resendButton = new ButtonItem(marginX, scrollOffset, "getCretify");
        resendButton.setText("\u91CD\u65B0\u83B7\u53D6\u9A8C\u8BC1\u7801");
        resendButton.setTextStyle(MainCanvas.fontDefault, 0xFFFFFF);
        resendButton.width = screenWidth - (marginX << 1);
        resendButton.setBackgroundImages(ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbl"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbc"), ImageResources.getInstance().loadImage("bbr"), ImageResources.getInstance().loadImage("bbr"));
        resendButton.bordered = true;
        resendButton.setListener(this);
        itemList.addItem(resendButton);
        scrollOffset += resendButton.getTotalHeight();
        leftLabel = "\u7EE7\u7EED\u4F53\u9A8C";
        rightLabel = "\u9000\u51FA";
        itemList.hideFirst(false);
        // Runs after all items are added so the layout covers the whole set.
        itemList.arrange();
    }

    @Override
    public final void releaseResources() {
        super.releaseResources();
        // Empties the item list after the base release, so the items built in onEnter do not
        // outlive the screen.
        itemList.clear();
    }

    @Override
    protected final void paintContent(Graphics g) {
        g.setColor(backgroundColor);
        // Only the background is painted here; the whole screen is filled with backgroundColor.
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    @Override
    protected final void resetTheme() {
        MainCanvas.resumeInput();
    }

    @Override
    protected final boolean isReady() {
        // Key bit 65536 is checked first, so when both bits are set the exit confirmation wins
        // over navigating to screen 2; false stops further processing, true only when neither bit
        // is set.
        if ((65536 & MainCanvas.currentKeys) != 0) {
            MessageBox.showWithActions(0, "\u662F\u5426\u786E\u8BA4\u9000\u51FA", this, "sure_exit", this, "cancel_exit", "\u786E\u8BA4", "\u53D6\u6D88");
            return false;
        } else if ((32768 & MainCanvas.currentKeys) == 0) {
            return true;
        } else {
            ScreenManager.getInstance().navigateTo(2, null, false);
            return false;
        }
    }

    @Override
    public final void handle(int requestId, Packet packet) {
        // Request id 1 carries a reply, split by packet.requestCode; id 7 only shows a message,
        // and every other id is ignored.
        switch (requestId) {
            case 1:
                switch (packet.requestCode) {
                    case 3:
                        // A responseCode of 200 counts as success in every status branch below.
                        if (packet.responseCode == 200) {
                            MessageBox.showWithActions(0, "\u7A0B\u5E8F\u5373\u5C06\u5173\u95ED\uFF0C\u9A8C\u8BC1\u7801\u7A0D\u540E\u9001\u8FBE\uFF0C\u8BF7\u6CE8\u610F\u67E5\u6536\u77ED\u4FE1\u3002", this, "create_new_verifycode", null, null, "\u786E\u5B9A", null);
                            return;
                        }
                        MessageBox.showWithActions(0, "\u83B7\u53D6\u9A8C\u8BC1\u7801\u5931\u8D25", null, null, null, null, "\u786E\u5B9A", null);
                        return;
                    case 4:
                        if (packet.responseCode == 200) {
                            try {
                                // The body is decoded with the same encoding used to build request
                                // bodies before being parsed as JSON.
                                String responseStr = new String(packet.body, RecordStoreManager.getEncodingName());
                                System.out.println("responseStr: " + responseStr);
                                JsonObject jsonObj = new JsonObject(responseStr);
                                // The user_status field is turned into text through a StringBuffer
                                // append before being stored.
                                AppConfig.sexCode = new StringBuffer().append(jsonObj.get("user_status")).toString();
                                AppConfig.awaitingVerifyCode = false;
                                // Both stores are saved before navigating, so the new user status
                                // and cleared verify-code flag persist even if the next screen fails.
                                RecordStoreManager.saveSaData();
                                RecordStoreManager.saveMainData();
                                // Keys are cleared both before and after navigation so a key held
                                // on this screen is not handled by screen 30.
                                MainCanvas.currentKeys = 0;
                                MessageBox.reset();
                                ScreenManager.getInstance().navigateTo(30, null, false);
                                MainCanvas.currentKeys = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            new ApiRequest();
                            // The dialog's action re-requests a code, handled by get_code_again in
                            // onAction.
                            MessageBox.showWithActions(0, "\u9A8C\u8BC1\u5931\u8D25,\u662F\u5426\u91CD\u65B0\u83B7\u53D6\u9A8C\u8BC1\u7801", this, "get_code_again", null, null, "\u786E\u5B9A", "\u53D6\u6D88");
                            return;
                        }
                        return;
                    case 5:
                        if (packet.responseCode == 200) {
                            SessionInfo sessionInfo;
                            try {
                                // If parsing fails, an error dialog is shown and the method
                                // returns before any session field is touched.
                                sessionInfo = new SessionInfo(new String(packet.body));
                            } catch (DataTransferException e) {
                                MessageBox.show(0, "\u767B\u5F55\u5931\u8D25,\u6570\u636E\u683C\u5F0F\u9519\u8BEF", null, null, "\u786E\u5B9A", null);
                                return;
                            }
                            MessageBox.show(3, "\u767B\u5F55\u6210\u529F", null, null, "\u786E\u5B9A", null);
                            // Session id and user id are stored only after a successful parse,
                            // then the app moves to screen 64.
                            AppConfig.sessionId = sessionInfo.sid;
                            AppConfig.userId = sessionInfo.uid;
                            ScreenManager.getInstance().navigateTo(64);
                            MainCanvas.currentKeys = 0;
                            ListMenu.visible = false;
                        } else {
                            new ApiRequest();
                            // Confirming this dialog triggers login_fail, which navigates to
                            // screen 3.
                            MessageBox.showWithActions(0, "\u767B\u5F55\u5931\u8D25\uFF1A\u7528\u6237\u540D\u6216\u5BC6\u7801\u9519\u8BEF", this, "login_fail", null, null, "\u786E\u5B9A", null);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 7:
                MessageBox.show(0, "\u7528\u6237\u62D2\u7EDD\u4E86\u8054\u7F51\u8BF7\u6C42", null, null, "\u786E\u5B9A", null);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onInput(String componentId, int eventCode, Object data) {
        if (componentId.equals("surebutton")) {
            // Nothing is sent until a non-empty code has arrived from the input field; otherwise a
            // prompt is shown.
            if (verifyCode == null || verifyCode.length() == 0) {
                MessageBox.show(0, "\u8BF7\u8F93\u5165\u9A8C\u8BC1\u7801", null, null, "\u786E\u5B9A", null);
                return;
            }
            verifyRequest = new ExpVerifyRequest();
            try {
                verifyRequest.methodIndex = 0;
                jsonBody = new RegisterRequest();
                jsonBody.mobile = AppConfig.pendingMobile;
                // Takes the text between the first "(" and the last character; for "Abc(+44)"
                // indexOf gives 3, so substring(4, 7) yields "+44". With no "(" the start becomes
                // 0.
                jsonBody.zoneCode = AppConfig.defaultCountry.substring(AppConfig.defaultCountry.indexOf("(") + 1, AppConfig.defaultCountry.length() - 1);
                // The entered code is sent in the password field of the request body.
                jsonBody.password = verifyCode;
                verifyRequest.setBody(jsonBody.toQuery().getBytes(RecordStoreManager.getEncodingName()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A waiting dialog with a cancel button and marquee text stays up until the reply
            // reaches handle.
            MessageBox.show(2, null, null, null, null, "\u53D6\u6D88");
            MessageBox.setMarquee("\u6B63\u5728\u9A8C\u8BC1");
            ResendRequest resend = new ResendRequest(instance);
            // Code 4 is stored on ActivationForm and passed to send; replies carrying requestCode
            // 4 are handled by case 4 in handle.
            ActivationForm.requestCode = 4;
            resend.send(verifyRequest.body, verifyRequest.getMethod(), verifyRequest.getUrl(), ActivationForm.requestCode);
            // Keys and the menu are cleared so the press that sent the request is not handled
            // again.
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } else if (componentId.equals("getCretify")) {
            MessageBox.show(2, null, null, null, null, "\u53D6\u6D88");
            MessageBox.setMarquee("\u91CD\u65B0\u83B7\u53D6\u9A8C\u8BC1\u7801");
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.mobile = AppConfig.pendingMobile;
            deviceInfo.zoneCode = AppConfig.defaultCountry.substring(AppConfig.defaultCountry.indexOf("(") + 1, AppConfig.defaultCountry.length() - 1);
            this.request = new ExpCreateEndpoint();
            this.request.path = "/register/init_password.json";
            try {
                this.request.setBody(deviceInfo.toParams().getBytes(RecordStoreManager.getEncodingName()));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            ResendRequest resend = new ResendRequest(instance);
            resend.sendRequest(this.request);
        } else if (componentId.equals("verifycode")) {
            // Only event 1 with non-null data updates the code; the data is cast to String, and
            // other event codes are ignored.
            if (eventCode == 1) {
                String inputValue = null;
                if (data != null) {
                    inputValue = (String) data;
                }
                if (inputValue != null) {
                    verifyCode = inputValue;
                    itemList.selectItem(sureButton, true);
                }
            }
        } else if (componentId.equals("reRegisterButton")) {
            // Navigates to screen 4 and clears keys so the press does not carry over.
            ScreenManager.getInstance().navigateTo(4);
            MainCanvas.currentKeys = 0;
        }
    }

    @Override
    public final void onTouch(String componentId, int option) {
        // Only menu options from the component "none" are handled. Option 0 posts just the mobile,
        // with no zone code, to the endpoint's own path, then shows a waiting dialog.
        if (componentId.equals("none")) {
            switch (option) {
                case 0:
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.mobile = AppConfig.pendingMobile;
                    this.request = new ExpCreateEndpoint();
                    try {
                        this.request.setBody(deviceInfo.toParams().getBytes(RecordStoreManager.getEncodingName()));
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                    ResendRequest resend = new ResendRequest(instance);
                    resend.sendRequest(this.request);
                    MessageBox.show(2, "\u6B63\u5728\u6CE8\u518C", null, null, "", null);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    return;
                case 1:
                    // The flag is cleared and saved to the record store before leaving for screen
                    // 4.
                    AppConfig.awaitingVerifyCode = false;
                    RecordStoreManager.saveSaData();
                    ScreenManager.getInstance().navigateTo(4);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    return;
                case 2:
                    AppConfig.awaitingVerifyCode = false;
                    RecordStoreManager.saveSaData();
                    // With no stored login mobile, a dialog is shown instead of navigating; its action
                    // goes to screen 3.
                    if (AppConfig.loginMobile == null || AppConfig.loginMobile.length() == 0) {
                        MessageBox.showWithActions(0, "\u6CA1\u6709\u5386\u53F2\u8D26\u6237,\u8FD4\u56DE\u767B\u9646\u754C\u9762", this, "no_history_account", null, null, "\u786E\u5B9A", null);
                        ListMenu.visible = false;
                        return;
                    }
                    ScreenManager.getInstance().navigateTo(6);
                    MainCanvas.currentKeys = 0;
                    ListMenu.visible = false;
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onAction(String action) {
        // Both the post-request notice and the exit confirmation end the application.
        if (action.equals("create_new_verifycode")) {
            MoMoMIDlet.getInstance().exit();
            return;
        }
        if (action.equals("sure_exit")) {
            MoMoMIDlet.getInstance().exit();
        } else if (action.equals("cancel_exit")) {
            // Cancelling only hides the menu and drops pending keys, leaving the screen as it was.
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
        } else if (action.equals("login_fail")) {
            ScreenManager.getInstance().navigateTo(3);
            MainCanvas.currentKeys = 0;
        } else if (action.equals("register_fail")) {
            System.out.println("\u8FD9\u4E2A\u72B6\u6001\u6765\u81EA\u8FD9\u4E2A\u754C\u9762\u7684\u91CD\u65B0\u83B7\u53D6\u9A8C\u8BC1\u7801");
            ScreenManager.getInstance().navigateTo(4);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
        } else if (action.equals("get_code_again")) {
            System.out.println("\u91CD\u65B0\u83B7\u53D6\u9A8C\u8BC1\u7801");
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.mobile = AppConfig.pendingMobile;
            deviceInfo.zoneCode = AppConfig.defaultCountry.substring(AppConfig.defaultCountry.indexOf("(") + 1, AppConfig.defaultCountry.length() - 1);
            this.request = new ExpCreateEndpoint();
            this.request.path = "/register/init_password.json";
            try {
                this.request.setBody(deviceInfo.toParams().getBytes(RecordStoreManager.getEncodingName()));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            ResendRequest resend = new ResendRequest(instance);
            resend.sendRequest(this.request);
            MessageBox.show(2, "\u91CD\u65B0\u83B7\u53D6\u9A8C\u8BC1\u7801", null, null, "", null);
            MainCanvas.currentKeys = 0;
            ListMenu.visible = false;
        } else if (action.equals("no_history_account")) {
            // The cleared flag is saved before moving to screen 3.
            AppConfig.awaitingVerifyCode = false;
            RecordStoreManager.saveSaData();
            System.out.println("\u6CA1\u6709\u5386\u53F2\u8D26\u6237");
            ScreenManager.getInstance().navigateTo(3);
            MainCanvas.currentKeys = 0;
        }
    }
}
