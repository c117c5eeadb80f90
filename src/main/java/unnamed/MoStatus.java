package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * One row of the "我MO的" list, built from a MessageEntry.
 */
public final class MoStatus implements ActionHandler {
    public String titlePrefix;
    public String titleText;
    public String displayTime;
    public String replyUserName;
    public String replyText;
    public String statusId;
    private ResponseListener listener;

    /**
     * The title is shown as titlePrefix followed by titleText; the whole title goes to titleText.
     * createdAt must parse as a decimal long.
     */
    public MoStatus(MessageEntry entry) {
        this.titlePrefix = "";
        this.titleText = entry.title;
        this.displayTime = CommonUtils.describeTimeSinceSeconds(Long.parseLong(entry.createdAt));
        this.replyUserName = entry.replyUserName;
        this.replyText = entry.replyText;
        this.statusId = entry.statusId;
    }

    /**
     * Sends request 6024; the reply reaches the listener through handle.
     */
    public final void sendAtSms(ResponseListener listener) {
        this.listener = listener;
        StatusIdRequest request = new StatusIdRequest();
        request.statusId = this.statusId;
        byte[] body = null;
        try {
            body = request.buildBody().getBytes(RecordStoreManager.getEncodingName());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuffer url;
        (url = new StringBuffer(String.valueOf(ApiRequest.baseUrl))).append("/statuses/at_sms.json");
        new OAuthRequester(this).send(body, "POST", url.toString(), 6024);
    }

    /**
     * On 401 the auth error is shown and the listener is not called.
     */
    public final void handle(int event, Packet packet) {
        switch(event) {
            case 1:
                if (packet.requestCode != 6024) {
                    return;
                }
                String message = "";
                if (packet.responseCode == 401) {
                    ShareManager.showAuthError();
                    return;
                } else if (packet.responseCode != 200) {
                    new ApiRequest();
                    message = ApiRequest.decodeResponse(packet.body);
                }

                if (this.listener != null) {
                    this.listener.onResult(packet.requestCode, packet.responseCode, message);
                }
                return;
            case 7:
                MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
                break;
            default:
                break;
        }
    }
}
