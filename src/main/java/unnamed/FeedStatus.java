/*
 * Turns one JSON status object into public fields that callers read directly. The constructor
 * reads identity and permission flags, the author, the text, attachments, counts and timestamps.
 * It then parses the "at" field as a separate JSON array to build the mentions and to rewrite the
 * text's mention placeholders. The second argument controls only whether the comment list is kept.
 */
package unnamed;

import java.util.Vector;

/**
 * Parsed status update / feed item.
 */
public final class FeedStatus {
    public String statusId;
    public String rawId;
    public String type;
    public boolean allowRepost;
    public boolean allowComment;
    public boolean allowPraise;
    public boolean allowAtSms;
    public boolean allowDelete;
    public boolean allowHide;
    public String repostStatusId;
    public String userId;
    public String userName;
    public String userAvatar;
    public Vector attachments;
    public String text;
    public int commentCount;
    public int likeCount;
    public String createdAt;
    public String modifiedAt;
    public String commentList;
    public String likeList;
    public boolean stored;
    public String sourceName;
    private LocationInfo locationInfo;
    public boolean longText;
    public Vector mentions;
    public boolean hasFile;

    public FeedStatus(String json) throws DataTransferException {
        // Delegates with mode 0, so the comment_list string is read.
        this(json, 0);
    }

    /**
     * Fields are filled in order. The mention loop runs last because it rewrites text, which must
     * already be set.
     */
    public FeedStatus(String json, int mode) throws DataTransferException {
        this.attachments = new Vector();
        this.mentions = new Vector();
        JsonObject root = new JsonObject(json);
        this.hasFile = false;
        this.statusId = root.getString("id");
        this.rawId = root.getString("id");
        this.type = root.getString("type");
        // A permission flag is true only when its value is exactly the string "1". Any other
        // string, such as "0" or "true", leaves it false.
        this.allowRepost = root.getString("allow_rt").equals("1");
        this.allowComment = root.getString("allow_comment").equals("1");
        this.allowPraise = root.getString("allow_praise").equals("1");
        this.allowAtSms = root.getString("allow_at_sms").equals("1");
        this.allowDelete = root.getString("allow_del").equals("1");
        this.allowHide = root.getString("allow_hide").equals("1");
        this.repostStatusId = root.getString("rt_status_id");
        this.userId = root.getObject("user").getString("id");
        this.userName = root.getObject("user").getString("name");
        this.userAvatar = root.getObject("user").getString("avatar");
        this.text = root.getString("text");
        JsonObject location;
        if ((location = root.optObject("location")) != null) {
            if (this.locationInfo == null) {
                this.locationInfo = new LocationInfo();
            }

            location.getString("longitude");
            location.getString("latitude");
            location.getString("address");
        }

        this.longText = root.getString("is_long_text").equals("1");
        root.getString("long_text_url");
        JsonArray accessories;
        int count;
        // Attachments are read only when the accessory array is present and non-empty. Null
        // entries in the array are skipped.
        if ((accessories = root.optArray("accessory")) != null && (count = accessories.size()) > 0) {
            if (this.attachments == null) {
                this.attachments = new Vector();
            }

            for(int index = 0; index < count; ++index) {
                JsonObject item;
                if ((item = accessories.getObject(index)) != null) {
                    Attachment record;
                    (record = new Attachment()).title = item.getString("title");
                    String kind;
                    // The type string maps to a code: "pic" gives 2, "file" gives 6 and also sets
                    // hasFile, "audio" gives 3, and anything else gives 0.
                    if ((kind = item.getString("type")).equals("pic")) {
                        record.type = 2;
                    } else if (kind.equals("file")) {
                        this.hasFile = true;
                        record.type = 6;
                    } else if (kind.equals("audio")) {
                        record.type = 3;
                    } else {
                        record.type = 0;
                    }

                    String url;
                    // url, size and id are copied only when present, so missing values keep
                    // whatever the new Attachment holds by default.
                    if ((url = item.getString("url")) != null) {
                        record.url = url;
                    }

                    JsonObject meta;
                    String size;
                    if ((meta = item.optObject("meta")) != null && (size = meta.getString("size")) != null) {
                        record.size = size;
                    }

                    // duration is assigned for every attachment, whether or not the item carries
                    // it.
                    record.duration = item.getLong("duration");
                    String id;
                    if ((id = item.getString("id")) != null) {
                        record.sid = id;
                    }

                    this.attachments.addElement(record);
                }
            }
        }

        JsonObject group;
        if ((group = root.optObject("group")) != null) {
            group.getString("name");
        }

        this.stored = root.getBoolean("storaged");
        this.commentCount = root.getInt("comment_count");
        this.likeCount = root.getInt("like_count");
        this.likeList = root.getString("like_list");
        this.modifiedAt = root.getString("modified_at");
        this.createdAt = root.getString("created_at");
        this.sourceName = root.getString("source_name");
        // The "at" value is itself a JSON array held as a string, so it is parsed again here.
        JsonArray atList = new JsonArray(root.getString("at"));
        int atCount = atList.size();

        // Mentions appear in the text as [@n] placeholders; replace each with @name
        for(int index = 0; index < atCount; ++index) {
            IdNamePair pair = new IdNamePair(atList.getItem(index));
            ContactRecord contact = new ContactRecord();
            contact.userId = pair.userId;
            contact.displayName = pair.userName;
            // The entry at position i replaces every "[@i]" in the text. For example, "hi [@0]"
            // with a first entry named Ann becomes "hi @Ann". Mentions keep the array's order.
            this.text = CommonUtils.replaceAll(this.text, new StringBuffer("[@").append(index).append("]").toString(), new StringBuffer("@").append(contact.displayName).toString());
            this.mentions.addElement(contact);
        }

        // Only mode 0 keeps the comment list, and any other mode leaves commentList null.
        if (mode == 0) {
            this.commentList = root.getString("comment_list");
        }

    }
}
