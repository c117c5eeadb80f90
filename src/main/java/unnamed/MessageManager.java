/*
 * Requests about-me entries and single statuses through OAuthRequester, then parses the replies in
 * handle. A 6101 reply replaces the static conversations vector, and a 6001 reply builds the
 * NewsItem returned by getDetail. Each result goes through onResult, with the request code, HTTP
 * status and a message, to the ResponseListener from the latest load call. Because listener is a
 * single field, a second request made before the first reply sends both results to the second
 * caller's listener. A 401 on either load shows the auth error instead of notifying the listener.
 */
package unnamed;

import java.util.Vector;

public final class MessageManager implements ActionHandler {
    private static MessageManager instance = null;
    /**
     * Static, so all callers share one list; a nonempty 6101 reply replaces its contents and
     * clearConversations empties it.
     */
    private static Vector conversations = new Vector();
    private ResponseListener listener;
    private int requestCode;
    /**
     * Created only in getInstance, so loadAboutMe and loadConversation rely on getInstance having
     * run first.
     */
    private static Vector pendingArgs = null;
    /**
     * Null until a 6001 reply parses, and reset to null at the start of each 6001 parse.
     */
    private NewsItem detail = null;

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
            pendingArgs = new Vector();
        }

        return instance;
    }

    /**
     * Recomputes each timeText from its createdAt on every call, so the text reflects the time of the
     * call. Each createdAt must parse as a decimal long, or Long.parseLong throws
     * NumberFormatException.
     */
    public static Vector getConversations() {
        int count = conversations.size();

        for(int j = 0; j < count; ++j) {
            ((AboutMeEntry)conversations.elementAt(j)).timeText = CommonUtils.describeTimeSinceSeconds(Long.parseLong(((AboutMeEntry)conversations.elementAt(j)).createdAt));
        }

        return conversations;
    }

    /**
     * Linear search for the first entry whose id equals name; returns null when the list is empty
     * or nothing matches.
     */
    public static AboutMeEntry findConversation(String name) {
        AboutMeEntry found = null;
        if (conversations == null || conversations.size() == 0) {
            return null;
        }

        for(int i = 0; i < conversations.size(); ++i) {
            AboutMeEntry conversation;
            if ((conversation = (AboutMeEntry)conversations.elementAt(i)).id.equals(name)) {
                found = conversation;
                break;
            }
        }

        return found;
    }

    /**
     * Resets pendingArgs to 0 and two empty strings and asks for page 1 with a page size of 20.
     * The reply arrives in handle under request code 6101.
     */
    public final void loadAboutMe(ResponseListener listener) {
        this.listener = listener;
        this.requestCode = 6101;
        pendingArgs.removeAllElements();
        pendingArgs.addElement(new Integer(0));
        pendingArgs.addElement("");
        pendingArgs.addElement("");
        OAuthRequester requester = new OAuthRequester(this);
        StringBuffer url;
        (url = new StringBuffer(String.valueOf(ApiRequest.baseUrl))).append("/statuses/aboutme.json?new=1&page=1&pagesize=20");
        requester.send(null, "GET", url.toString(), 6101);
    }

    private void handleAboutMeResponse(int code, Packet packet) {
        String message = "";
        if (packet.responseCode == 200) {
            try {
                LineReader reader;
                // The body is decoded with the record-store encoding before being split into
                // lines.
                if ((reader = new LineReader(new String(packet.body, RecordStoreManager.getEncodingName()))).count != 0) {
                    // Existing entries are dropped only when the reply has at least one line; if a
                    // later line fails to parse, the list keeps only the entries built before it.
                    conversations.removeAllElements();
                    AboutMeEntry conversation;
                    AboutMeTweet tweet;
                    // LineReader counts from 1 here; each line gives one AboutMeTweet and one
                    // conversation.
                    for(int i = 1; i <= reader.count; ++i) {
                        tweet = new AboutMeTweet(reader.nextLine());
                        conversation = new AboutMeEntry();
                        conversation.id = tweet.id;
                        conversation.statusId = tweet.statusId;
                        conversation.favoriteId = tweet.favoriteId;
                        conversation.userId = tweet.userId;
                        conversation.userName = tweet.userName;
                        conversation.address = null;
                        conversation.text = tweet.text;
                        conversation.commentIds = tweet.commentIds;
                        conversation.createdAt = tweet.createdAt;
                        conversation.replyText = tweet.replyText;
                        conversation.replyUserName = tweet.replyUserName;
                        conversations.addElement(conversation);
                    }

                    // The count is stored as a string, for example "7" for seven entries.
                    AppConfig.aboutMeCount = String.valueOf(conversations.size());
                } else {
                    // An empty reply is rewritten to 400 so the listener sees a failure, and the
                    // stored count is cleared.
                    packet.responseCode = 400;
                    AppConfig.aboutMeCount = "";
                    message = "没有新的关于我的信息";
                }
            } catch (DataTransferException e) {
                // After a parse error the listener is still called with status 200 and an empty
                // message.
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
            message = "没有新的关于我的信息";
        }

        if (this.listener != null) {
            this.listener.onResult(code, packet.responseCode, message);
        }

    }

    /**
     * Requires detail from a parsed 6001 reply. displayTime is recomputed from timestamp on each
     * call, and timestamp must parse as a decimal long.
     */
    public final NewsItem getDetail() {
        this.detail.displayTime = CommonUtils.describeTimeSinceSeconds(Long.parseLong(this.detail.timestamp));
        return this.detail;
    }

    /**
     * Records name in pendingArgs, then fetches the matching conversation's status through
     * loadStatus. If no conversation has that id, the method returns without sending a request and
     * never calls the listener.
     */
    public final void loadConversation(ResponseListener listener, String name) {
        this.listener = listener;
        this.requestCode = 6001;
        pendingArgs.removeAllElements();
        pendingArgs.addElement(name);
        AboutMeEntry conversation;
        if ((conversation = findConversation(name)) == null) {
            return;
        }

        loadStatus(listener, conversation.statusId);
    }

    /** Fetches one status (6001) into the detail that getDetail returns. */
    public final void loadStatus(ResponseListener listener, String statusId) {
        this.listener = listener;
        this.requestCode = 6001;
        OAuthRequester requester = new OAuthRequester(this);
        StringBuffer url;
        (url = new StringBuffer(String.valueOf(ApiRequest.baseUrl))).append("/statuses/im/" + statusId + ".json");
        requester.send(null, "GET", url.toString(), this.requestCode);
    }

    public static void clearConversations() {
        conversations.removeAllElements();
    }

    /**
     * For event 1, packet.requestCode carries the code that was passed to send(), and that code selects
     * the branch.
     */
    public final void handle(int event, Packet packet) {
        switch(event) {
            case 1:
                switch(packet.requestCode) {
                    case 6001: {
                        String message = "";
                        if (packet.responseCode == 200) {
                            try {
                                // Cleared first, so a failed parse leaves detail null rather than
                                // holding the previous item.
                                this.detail = null;
                                FeedStatus feed = new FeedStatus(new String(packet.body, RecordStoreManager.getEncodingName()), 1);
                                this.detail = new NewsItem();
                                this.detail.images = feed.attachments;
                                // hasFile and imageCount are set only when there are attachments;
                                // otherwise they keep their NewsItem defaults.
                                if (this.detail.images != null) {
                                    this.detail.hasFile = feed.hasFile;
                                    this.detail.imageCount = this.detail.images.size();
                                }

                                this.detail.key = feed.statusId;
                                this.detail.statusId = feed.rawId;
                                this.detail.type = feed.type;
                                this.detail.authorId = feed.userId;
                                this.detail.allowRepost = feed.allowRepost;
                                this.detail.allowComment = feed.allowComment;
                                this.detail.allowPraise = feed.allowPraise;
                                this.detail.allowDelete = feed.allowDelete;
                                this.detail.allowHide = feed.allowHide;
                                this.detail.allowAtSms = feed.allowAtSms;
                                this.detail.repostStatusId = feed.repostStatusId;
                                this.detail.authorName = feed.userName;
                                this.detail.authorAvatar = feed.userAvatar;
                                this.detail.text = feed.text;
                                this.detail.commentCount = feed.commentCount;
                                this.detail.likeCount = feed.likeCount;
                                this.detail.timestamp = feed.createdAt;
                                this.detail.modifiedAt = feed.modifiedAt;
                                this.detail.likeList = feed.likeList;
                                this.detail.mentions = feed.mentions;
                                this.detail.favorited = feed.stored;
                                this.detail.sourceName = feed.sourceName;
                                this.detail.longText = feed.longText;
                            } catch (DataTransferException e) {
                                MessageBox.show(0, "数据传输错误", null, null, "确定", null);
                                e.printStackTrace();
                            } catch (Exception e) {
                                MessageBox.show(0, "数据传输错误", null, null, "确定", null);
                                e.printStackTrace();
                            }
                        } else {
                            if (packet.responseCode == 401) {
                                ShareManager.showAuthError();
                                return;
                            }

                            new ApiRequest();
                            // For any other status, the message comes from the decoded response
                            // body.
                            message = ApiRequest.decodeResponse(packet.body);
                        }

                        if (this.listener != null) {
                            // The listener receives packet.requestCode, which separates a status
                            // reply from an about-me reply.
                            this.listener.onResult(packet.requestCode, packet.responseCode, message);
                        }
                        return;
                    }
                    case 6101:
                        this.handleAboutMeResponse(packet.requestCode, packet);
                        return;
                    case 8004: {
                        String message;
                        // Only 200 counts as success here; a 401 gets the failure message without
                        // the auth error.
                        if (packet.responseCode == 200) {
                            message = "消息设置为已读";
                        } else {
                            message = "设置已读失败";
                        }

                        if (this.listener != null) {
                            this.listener.onResult(packet.requestCode, packet.responseCode, message);
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 3:
                return;
            case 7:
                // A refused network request shows a message box, and the listener is not called.
                MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
                break;
            default:
                break;
        }
    }
}
