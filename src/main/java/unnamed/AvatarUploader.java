/*
 * Sends the profile's content string as a POST body to the avatar-update endpoint through
 * OAuthRequester, which calls back into handle with event codes. A 200 reply stores the returned
 * image source in AppConfig, saves it, reloads the avatar for the listener and confirms with a
 * message box. Other replies either clear the session on a first 401 or report failure. statusCode
 * is shared between replies on the same instance, so the first non-200 reply is handled
 * differently from later ones.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Posts the profile's content string to /photo/update_avatar.json and reports the outcome with
 * message boxes.
 */
public final class AvatarUploader implements ActionHandler {
    private UserProfile profile;
    /**
     * Stays 0 until a reply is recorded; handle uses a nonzero value to tell a later failed reply
     * from the first one.
     */
    private int statusCode = 0;
    private ResponseListener listener;

    public AvatarUploader(UserProfile profile, int unused, ResponseListener listener) {
        super();
        this.profile = profile;
        this.listener = listener;
    }

    public final void upload() {
        // A null profile makes upload a silent no-op.
        if (this.profile == null) {
            return;
        } else {
            byte[] body = null;
            try {
                // Encodes with the same encoding name that handle uses to decode the reply body.
                body = profile.toContentString().getBytes(RecordStoreManager.getEncodingName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            new OAuthRequester(this).send(body, "POST", new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append("/photo/update_avatar.json").toString(), 0);
            return;
        }
    }

    public final void handle(int event, Packet packet) {
        // Event 1 carries a reply, 7 reports the refused network request, and 3 only hides the
        // message box; other events are ignored.
        switch (event) {
            case 1: {
                // packet.responseCode is compared as an HTTP status here.
                if (packet.responseCode == 200) {
                    this.statusCode = packet.responseCode;
                    // If parsing or saving fails, the failure box is shown, the list menu is
                    // hidden and pending keys are cleared, and the success steps below are
                    // skipped.
                    try {
                        AppConfig.avatarUrl = new JsonObject(new String(packet.body, RecordStoreManager.getEncodingName())).getString("src");
                        RecordStoreManager.saveMainData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        MessageBox.show(0, "保存用户头像信息失败", null, null, "确定", null);
                        ListMenu.visible = false;
                        MainCanvas.currentKeys = 0;
                        return;
                    }

                    AppConfig.hasPendingUpdate = true;
                    new NewsItem().loadAvatar(this.listener, true);
                    MessageBox.show(0, "成功保存用户头像", null, null, "确定", null);
                    return;
                }

                // Example: a first 401 records 401 and clears sessionId and userId without a box;
                // a 500 arriving next finds statusCode nonzero and shows the failure box.
                if (this.statusCode != 0) {
                    MessageBox.show(0, "保存用户头像信息失败", null, null, "确定", null);
                    ListMenu.visible = false;
                    MainCanvas.currentKeys = 0;
                } else {
                    this.statusCode = packet.responseCode;
                    if (packet.responseCode == 401) {
                        System.out.println("sid无效，重新登录");
                        AppConfig.sessionId = null;
                        AppConfig.userId = null;
                    } else {
                        MessageBox.show(0, "保存用户头像信息失败", null, null, "确定", null);
                    }
                }
                break;
            }
            case 7: {
                MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
                break;
            }
            case 3: {
                MessageBox.visible = false;
                break;
            }
        }

    }
}
