package unnamed;

import java.util.Vector;

/**
 * The "我MO的" list: what the user commented on or mentioned, and the detail of one of them.
 */
public final class MyMoManager implements ActionHandler {
    private static MyMoManager instance = null;
    private static Vector moList = new Vector();
    private ResponseListener listener;

    public static MyMoManager getInstance() {
        if (instance == null) {
            instance = new MyMoManager();
        }

        return instance;
    }

    public static Vector getMoList() {
        return moList;
    }

    public static void clearMoList() {
        moList.removeAllElements();
    }

    /**
     * Sends the request with code 6102; handle() routes the reply to handleMoListResponse by that
     * same code.
     */
    public final void loadMyMo(ResponseListener listener) {
        this.listener = listener;
        OAuthRequester requester = new OAuthRequester(this);
        StringBuffer url;
        (url = new StringBuffer(String.valueOf(ApiRequest.baseUrl))).append("/statuses/mine.json?page=1&pagesize=20");
        requester.send(null, "GET", url.toString(), 6102);
    }

    /**
     * On 200, the stored list is replaced only when the body has at least one line. An empty body
     * leaves the old list, reports 400 and a fixed message. On 401 the auth error is shown and the
     * listener is not called.
     */
    private void handleMoListResponse(int code, Packet packet) {
        String message = "";
        if (packet.responseCode == 200) {
            try {
                LineReader reader;
                if ((reader = new LineReader(new String(packet.body, RecordStoreManager.getEncodingName()))).count != 0) {
                    moList.removeAllElements();
                    for(int i = 1; i <= reader.count; ++i) {
                        moList.addElement(new MoStatus(new MessageEntry(reader.nextLine())));
                    }
                } else {
                    packet.responseCode = 400;
                    message = "没有我MO的信息";
                }
            } catch (DataTransferException e) {
                MessageBox.show(0, "数据传输错误", null, null, "确定", null);
                e.printStackTrace();
            } catch (Exception e) {
                MessageBox.show(0, "数据传输错误", null, null, "确定", null);
                e.printStackTrace();
            }
        } else if (packet.responseCode == 401) {
            ShareManager.showAuthError();
            return;
        } else {
            message = "没有我MO的信息";
        }

        if (this.listener != null) {
            this.listener.onResult(code, packet.responseCode, message);
        }

    }

    /** The status of the last loadMoStatus; MessageManager fetches and parses it. */
    public final NewsItem getStatusDetail() {
        return MessageManager.getInstance().getDetail();
    }

    public final void loadMoStatus(ResponseListener listener, String statusId) {
        MessageManager.getInstance().loadStatus(listener, statusId);
    }

    /**
     * For event 1, packet.requestCode carries the code that was passed to send(), and that code selects
     * the branch.
     */
    public final void handle(int event, Packet packet) {
        switch(event) {
            case 1:
                switch(packet.requestCode) {
                    case 6102:
                        this.handleMoListResponse(packet.requestCode, packet);
                        return;
                    default:
                        return;
                }
            case 3:
                return;
            case 7:
                MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
                break;
            default:
                break;
        }
    }
}
