/*
 * Models one status post with its author, text, permission flags, attachments, mentions and a
 * window of loaded comments, and runs the network operations on it: posting, paging and deleting
 * comments, liking, favoriting, hiding, deleting the status, and fetching images, the user's
 * avatar and long text. writeTo and readFrom store the whole item, and writeBrief and readBrief
 * store a draft subset. In each pair the reader must take fields in exactly the order the writer
 * puts them. Every request method records the listener and requestType in instance fields and
 * hands this object to a requester; the answer comes back through handle, which dispatches on
 * packet.requestCode, updates state and reports to the listener. Because each call overwrites
 * those fields, one instance follows only its latest request, while the image cache, avatar, last
 * image and request argument list are static and shared by all instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class NewsItem implements ActionHandler {
    /**
     * Nonzero only when create was given a nonzero comment id; writeBrief stores it first, ahead
     * of key.
     */
    public int draftId;
    /**
     * Raised by one in handle on a successful like, and only while allowPraise is still set.
     */
    public int likeCount;
    /**
     * The signed-in user's avatar, shared by all instances: loadAvatar fills it from the record
     * store, handle replaces it after a download, and clearCaches drops only this in-memory copy.
     */
    private static Image defaultAvatar = null;
    /**
     * Stored by writeTo and restored by readFrom together with the other permission flags.
     */
    public boolean allowDelete;
    /**
     * Static, so every instance shares it: each request clears and refills it, so only the most
     * recent request's arguments survive until its response arrives. handleDelete reads
     * deletingId instead.
     */
    private static Vector requestArgs = new Vector();
    /** The id of the comment whose delete this instance sent last, kept until its answer. */
    private String deletingId;
    /**
     * ContactRecord entries; readFrom appends to this vector instead of replacing it, so reading
     * twice into one instance repeats them.
     */
    public Vector mentions;
    public boolean hasFile;
    /**
     * Can stay null, since the constructor leaves it unset; formatFields then leaves hasSourceName
     * alone, but writeTo stops at this field.
     */
    public String sourceName;
    /**
     * Shared image cache of ImageCacheEntry items, never more than 5, oldest at index 0.
     */
    private static Vector imageCache = new Vector();
    /**
     * Identifies the status in every request body and URL built here; defaults to an empty string.
     */
    public String statusId;
    /**
     * Upper bound on comments kept while paging; once the list reaches it, updateComments evicts
     * one comment for each item it adds.
     */
    private int maxComments;
    public boolean longText;

    /**
     * Counted up after a successful post, counted down by deleteComment before the server answers
     * and counted back on failure; updateComments clamps it at zero after a delete.
     */
    public int commentCount;
    public String authorName;
    public boolean allowAtSms;
    /**
     * Supplied by loadNextPage or loadPrevPage; updateComments shifts its pageStart and pageSize
     * as comments are removed or inserted, and it dereferences the cursor for both paging actions,
     * so it must be set before either answer arrives.
     */
    private ListCursor pager;
    /**
     * Receives onResult for this instance's most recent request; when it is null, results are
     * applied without being reported.
     */
    private ResponseListener listener;
    /**
     * One ProfileData per comment, with its fields reused: nickname holds the tweetId, account the
     * userId, mobile the userName, region the avatarUrl, birthday createdAt, city the text and
     * company the sourceName of the parsed line, and remark the display time.
     */
    public Vector comments;
    public boolean allowRepost;
    /**
     * Filled by handleLongText with the mention placeholders replaced; empty until then.
     */
    public String fullText;
    public boolean hidden;
    public String type;
    public String modifiedAt;
    /**
     * Page size for every comment list request; loadNextPage and loadPrevPage also copy it into
     * requestPageSize.
     */
    private int defaultPageSize;
    public String text;
    public String authorId;
    public boolean favorited;
    public String repostStatusId;
    public int sendState;
    public String likeList;
    /**
     * Last image downloaded by handleImage, shared by all instances; loadImage clears it, so after
     * a cache hit it stays null and the caller must use the return value instead.
     */
    private static Image cachedImage;
    public boolean fromAboutMe;
    /**
     * Name of the record store that holds the length-prefixed avatar bytes written by
     * saveAvatarToStore.
     */
    private static final String KEY_AVATAR_BLOB = "momoAvatar";
    /**
     * Count read by readFrom and readBrief or given to create; writeBrief resets it to
     * images.size() when images is not null.
     */
    public int imageCount;
    /**
     * Code of the last request sent; the same code comes back as packet.requestCode and selects
     * the branch in handle.
     */
    private int requestType;
    /**
     * Creation time as decimal seconds; an empty value makes formatFields show a fixed label.
     */
    public String timestamp;
    public String displayTime;
    public String authorAvatar;
    private int requestPageSize;
    /**
     * The "total" value from the last long text answer.
     */
    public int totalCount;
    public Vector images;
    /**
     * URL of the last image or avatar request; handleImage files the downloaded image under this
     * URL.
     */
    private String pendingUrl;
    public boolean allowHide;
    public boolean allowComment;
    /**
     * Forwarded item id for drafts; create turns a null into an empty string.
     */
    public String forwardId;
    public String key;
    /**
     * Set by formatFields: true when sourceName has non-blank text.
     */
    public boolean hasSourceName;
    public boolean allowPraise;

    /**
     * Leaves modifiedAt, sourceName, repostStatusId, likeList and forwardId null, so writeTo and
     * writeBrief depend on these being filled before writing; images, comments and mentions start
     * as empty vectors.
     */
    public NewsItem() {
        new Vector();
        images = new Vector();
        comments = new Vector();
        pager = null;
        mentions = new Vector();
        // At most thirty comments are kept, fetched ten per request.
        maxComments = 30;
        defaultPageSize = 10;
        requestPageSize = defaultPageSize;
        sendState = 0;
        draftId = 0;
        statusId = "";
        key = "";
        type = "";
        authorId = "";
        authorName = "";
        authorAvatar = "";
        text = "";
        commentCount = 0;
        likeCount = 0;
        timestamp = "";
        fullText = "";
        allowPraise = false;
        allowAtSms = false;
        favorited = false;
        hidden = false;
        imageCount = 0;
        hasFile = false;
    }

    /**
     * Field order here must match readFrom exactly. writeUTF throws NullPointerException on a null
     * string, and modifiedAt, sourceName, repostStatusId and likeList are not set by the
     * constructor. That exception is caught below and writing stops at that field.
     */
    public final void writeTo(DataOutputStream out) {
        try {
            out.writeUTF(statusId);
            out.writeUTF(type);
            out.writeUTF(authorId);
            out.writeUTF(authorName);
            out.writeUTF(authorAvatar);
            out.writeUTF(text);
            out.writeInt(commentCount);
            out.writeInt(likeCount);
            out.writeUTF(timestamp);
            out.writeUTF(modifiedAt);
            out.writeUTF(sourceName);
            out.writeBoolean(favorited);
            out.writeBoolean(hidden);
            out.writeBoolean(hasFile);
            out.writeBoolean(allowRepost);
            out.writeBoolean(allowComment);
            out.writeBoolean(allowPraise);
            out.writeBoolean(allowAtSms);
            out.writeBoolean(allowDelete);
            out.writeBoolean(allowHide);
            out.writeUTF(repostStatusId);
            out.writeBoolean(longText);
            // images can be null when create was given a null vector with a positive count; a null
            // vector is written as zero attachments.
            int imgCount = 0;
            if (images != null) {
                imgCount = images.size();
            }
            out.writeInt(imgCount);
            for (int i = 0; i < imgCount; i++) {
                ((Attachment) images.elementAt(i)).writeTo(out);
            }
            // mentions is assumed non-null; the constructor creates it and this class only appends
            // to it.
            int mentionCount = mentions.size();
            out.writeInt(mentionCount);
            for (int i = 0; i < mentionCount; i++) {
                ((ContactRecord) mentions.elementAt(i)).write(out);
            }
            out.writeUTF(likeList);
            // At most one comment is written, the last one in the list: 0 for an empty list and 1
            // otherwise, so twelve loaded comments store only the twelfth.
            int lastPageSize = Math.min(1, comments.size());
            out.writeInt(lastPageSize);
            if (lastPageSize > 0) {
                ProfileData lastComment = (ProfileData) comments.lastElement();
                // A failure inside the comment is printed and swallowed here, leaving the
                // comment's fields in the stream up to the one that failed.
                try {
                    out.writeUTF(lastComment.nickname);
                    out.writeUTF(lastComment.account);
                    out.writeUTF(lastComment.mobile);
                    out.writeUTF(lastComment.region);
                    out.writeUTF(lastComment.city);
                    out.writeUTF(lastComment.birthday);
                    out.writeUTF(lastComment.company);
                    // The comment's ContactRecord entries follow its seven strings, written as a
                    // count and then the records.
                    int entryCount = lastComment.entries.size();
                    out.writeInt(entryCount);
                    for (int i = 0; i < entryCount; i++) {
                        ((ContactRecord) lastComment.entries.elementAt(i)).write(out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of writeTo. Images, mentions and the comment are appended to the existing vectors
     * rather than replacing them. Returns false on any exception; fields read before the failure
     * keep their new values.
     */
    public final boolean readFrom(DataInputStream in) {
        try {
            statusId = in.readUTF();
            type = in.readUTF();
            authorId = in.readUTF();
            authorName = in.readUTF();
            authorAvatar = in.readUTF();
            text = in.readUTF();
            commentCount = in.readInt();
            likeCount = in.readInt();
            timestamp = in.readUTF();
            modifiedAt = in.readUTF();
            sourceName = in.readUTF();
            favorited = in.readBoolean();
            hidden = in.readBoolean();
            hasFile = in.readBoolean();
            allowRepost = in.readBoolean();
            allowComment = in.readBoolean();
            allowPraise = in.readBoolean();
            allowAtSms = in.readBoolean();
            allowDelete = in.readBoolean();
            allowHide = in.readBoolean();
            repostStatusId = in.readUTF();
            longText = in.readBoolean();
            // imageCount takes the stored count even though the attachments are appended to any
            // already in images.
            int imgCount = in.readInt();
            imageCount = imgCount;
            if (imgCount > 0) {
                if (images == null) {
                    images = new Vector();
                }
                for (int i = 0; i < imgCount; i++) {
                    Attachment attachment = new Attachment();
                    attachment.readFrom(in);
                    images.addElement(attachment);
                }
            }
            // Mentions are appended to the existing vector; a zero or negative count reads none.
            int mentionCount = in.readInt();
            if (mentionCount > 0) {
                for (int i = 0; i < mentionCount; i++) {
                    ContactRecord contactRecord = new ContactRecord();
                    contactRecord.read(in);
                    mentions.addElement(contactRecord);
                }
            }
            likeList = in.readUTF();
            // Any positive count reads exactly one comment, which matches writeTo, since writeTo
            // never writes more than one; ProfileData.readFrom has to consume the seven strings
            // and the entries that writeTo wrote for it.
            int commentsCount = in.readInt();
            if (commentsCount > 0) {
                ProfileData profileData = new ProfileData();
                profileData.readFrom(in);
                comments.addElement(profileData);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * timestamp is whole seconds as a decimal string; for example, 123456789 ms gives "123456".
     * images is kept by reference only when imageCount > 0; otherwise the constructor's empty
     * Vector stays. A null forwardId becomes "" so writeBrief can write it.
     */
    public static NewsItem create(int commentId, String text, String extra, int imageCount, Vector images) {
        NewsItem result = new NewsItem();
        if (commentId != 0) {
            result.draftId = commentId;
        }
        result.timestamp = new StringBuffer().append(System.currentTimeMillis() / 1000L).toString();
        result.text = text;
        if (extra == null) {
            result.forwardId = "";
        } else {
            result.forwardId = extra;
        }
        result.imageCount = imageCount;
        if (imageCount > 0) {
            result.images = images;
        }
        return result;
    }

    /**
     * Writes the draft form in the order readBrief reads it back: draftId, key, text, authorName,
     * forwardId, timestamp, hasFile and then the attachments. Any exception is printed and ends
     * writing, so a null string field truncates the record.
     */
    public final void writeBrief(DataOutputStream out) {
        try {
            out.writeInt(draftId);
            out.writeUTF(key);
            out.writeUTF(text);
            out.writeUTF(authorName);
            out.writeUTF(forwardId);
            out.writeUTF(timestamp);
            out.writeBoolean(hasFile);
            // The count is refreshed so the number written matches the attachments that follow;
            // when images is null, the stored imageCount is written as it is.
            if (images != null) {
                imageCount = images.size();
            }
            out.writeInt(imageCount);
            for (int i = 0; i < imageCount; i++) {
                ((Attachment) images.elementAt(i)).writeTo(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads what writeBrief wrote and appends the attachments to images. Returns true after a full
     * read whether or not there were attachments, and false on any exception, leaving the fields
     * read so far changed.
     */
    public final boolean readBrief(DataInputStream in) {
        try {
            draftId = in.readInt();
            key = in.readUTF();
            text = in.readUTF();
            authorName = in.readUTF();
            forwardId = in.readUTF();
            timestamp = in.readUTF();
            hasFile = in.readBoolean();
            int imgCount = in.readInt();
            imageCount = imgCount;
            if (imgCount > 0) {
                if (images == null) {
                    images = new Vector();
                }
                for (int i = 0; i < imgCount; i++) {
                    Attachment attachment = new Attachment();
                    attachment.readFrom(in);
                    images.addElement(attachment);
                }
                return true;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty timestamp sets a fixed label and returns before hasSourceName and the comment times are
     * computed. Long.parseLong throws NumberFormatException on non-numeric text, and it is not
     * caught here.
     */
    public final void formatFields() {
        if (timestamp.equals("")) {
            displayTime = "刚刚";
            return;
        }
        // Parsing runs before any field is assigned, so a non-numeric timestamp throws and leaves
        // displayTime as it was.
        displayTime = CommonUtils.describeTimeSinceSeconds(Long.parseLong(timestamp));
        // A null sourceName leaves hasSourceName unchanged.
        if (sourceName != null) {
            if (sourceName.trim().equals("")) {
                hasSourceName = false;
            } else {
                hasSourceName = true;
            }
        }
        // Comment times are recomputed from birthday, the stored created time, which is divided by
        // 10 before describeTimeSinceMillis; "12345678900" becomes 1234567890.
        for (int i = 0; i < comments.size(); i++) {
            ProfileData comment = (ProfileData) comments.elementAt(i);
            comment.remark = CommonUtils.describeTimeSinceMillis(Long.parseLong(comment.birthday) / 10L);
            // valid marks comments whose source name, held in company, has non-blank text.
            if (comment.company.trim().equals("")) {
                comment.valid = false;
            } else {
                comment.valid = true;
            }
        }
    }

    public final boolean getAllowRepost() {
        return allowRepost;
    }

    public final boolean getAllowHide() {
        return allowHide;
    }

    /**
     * Returns the image of the last successful download, or null while a loadImage call is
     * outstanding, after a cache hit, or after clearCaches.
     */
    public static Image getCachedImage() {
        return cachedImage;
    }

    /**
     * A new comment: the null comment id selects request code 6007.
     */
    public final void postComment(ResponseListener listener, String text) {
        postReply(listener, text, null);
    }

    /**
     * Records the text and, for a reply, the target comment id in requestArgs, then posts a JSON
     * body naming the status, the text and the comment. On a 200 answer handle only increments
     * commentCount; the comment list itself is left as it is.
     */
    public final void postReply(ResponseListener listener, String text, String commentId) {
        System.out.println("发表评论");
        this.listener = listener;
        requestArgs.removeAllElements();
        requestArgs.addElement(text);
        if (commentId == null) {
            // new comment
            requestType = 6007;
        } else {
            // reply to a comment
            requestType = 6008;
            requestArgs.addElement(commentId);
        }
        ApiRequest request = new CommentCreateRequest();
        StatusRequest statusRequest = new StatusRequest();
        statusRequest.statusId = statusId;
        statusRequest.text = text;
        statusRequest.commentId = commentId;
        try {
            // An unsupported encoding is only printed; the request is still sent with whatever
            // body the request object holds.
            request.setBody(statusRequest.toJson().getBytes(RecordStoreManager.getEncodingName()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The response returns through handle with packet.requestCode equal to requestType.
        new CommentCreateRequester(this).send(request.body, request.getMethod(), request.getUrl(), requestType);
    }

    /**
     * Requests the page after the last loaded comment, passing its created time as the pre cursor.
     * comments must not be empty, because lastElement throws NoSuchElementException on an empty
     * Vector.
     */
    public final void loadNextPage(ResponseListener listener, ListCursor pager) {
        System.out.println("请求下一页数据");
        this.listener = listener;
        requestType = 6012;
        this.pager = pager;
        String lastId = ((ProfileData) comments.lastElement()).birthday;
        requestPageSize = defaultPageSize;
        requestComments(listener, requestType, requestPageSize, lastId, "");
    }

    /**
     * Requests the page before the first loaded comment, passing its created time as the next
     * cursor; like loadNextPage, it needs at least one comment loaded.
     */
    public final void loadPrevPage(ResponseListener listener, ListCursor pager) {
        System.out.println("请求上一页数据");
        this.listener = listener;
        requestType = 6013;
        this.pager = pager;
        String firstId = ((ProfileData) comments.firstElement()).birthday;
        requestPageSize = defaultPageSize;
        requestComments(listener, requestType, requestPageSize, "", firstId);
    }

    /**
     * Reloads the first page with both cursors empty; handleCommentList clears comments before
     * adding the answer, and no pager is needed because updateComments only appends for code 6011.
     */
    public final void refreshComments(ResponseListener listener) {
        System.out.println("刷新评论列表");
        requestComments(listener, 6011, defaultPageSize, "", "");
    }

    /**
     * Builds a GET URL by appending the query to the request's URL; for statusId "42", size 10,
     * after "x" and before "" it appends "statuses_id=42&pagesize=10&pre=x&next=". The same values
     * go into requestArgs, and the answer returns to handle under the action code.
     */
    private void requestComments(ResponseListener listener, int action, int size, String after, String before) {
        this.listener = listener;
        requestType = action;
        requestArgs.removeAllElements();
        requestArgs.addElement(new Integer(size));
        requestArgs.addElement(after);
        requestArgs.addElement(before);
        ApiRequest request = new CommentRequest();
        new CommentListRequester(this).send(request.body, request.getMethod(), new StringBuffer().append(request.getUrl()).append("statuses_id=").append(statusId).append("&pagesize=").append(size).append("&pre=").append(after).append("&next=").append(before).toString(), action);
    }

    /**
     * Reads the body as lines, one comment per line, maps each line into a ProfileData and places
     * it through updateComments with its 1-based line number. A body with no lines becomes a 400
     * with a no-more-comments message, so the listener sees the same result as a server 400.
     */
    private void handleCommentList(int action, Packet packet) {
        String errorMessage = "";
        if (packet.responseCode == 200) {
            if (action == 6011) {
                comments.removeAllElements();
            }
            try {
                // A parse failure shows a message box and stops the loop. The lines already placed
                // stay, and the listener still gets the original 200 code with an empty message.
                LineReader reader = new LineReader(new String(packet.body, RecordStoreManager.getEncodingName()));
                System.out.println(new String(packet.body, RecordStoreManager.getEncodingName()));
                if (reader.count != 0) {
                    for (int i = 1; i <= reader.count; i++) {
                        Tweet tweet = new Tweet(reader.nextLine());
                        ProfileData profile = new ProfileData();
                        profile.nickname = tweet.tweetId;
                        profile.account = tweet.userId;
                        // vip is set when either authorId or the commenter's account equals
                        // AppConfig.userId. friend is false only when the commenter's account
                        // matches.
                        if (authorId.compareTo(AppConfig.userId) == 0 || profile.account.compareTo(AppConfig.userId) == 0) {
                            profile.vip = true;
                        } else {
                            profile.vip = false;
                        }
                        if (profile.account.compareTo(AppConfig.userId) == 0) {
                            profile.friend = false;
                        } else {
                            profile.friend = true;
                        }
                        profile.mobile = tweet.userName;
                        profile.region = tweet.avatarUrl;
                        profile.birthday = tweet.createdAt;
                        // remark gets the same divide-by-ten conversion that formatFields applies
                        // to birthday.
                        profile.remark = CommonUtils.describeTimeSinceMillis(Long.parseLong(tweet.createdAt) / 10L);
                        profile.entries = tweet.mentions;
                        profile.city = tweet.text;
                        profile.company = tweet.sourceName;
                        updateComments(action, profile, i);
                    }
                } else {
                    packet.responseCode = 400;
                    errorMessage = "没有更多评论";
                }
            } catch (DataTransferException e) {
                MessageBox.show(0, "评论列表数据传输错误", null, null, "确定", null);
                e.printStackTrace();
            } catch (Exception e) {
                MessageBox.show(0, "评论列表数据传输错误", null, null, "确定", null);
                e.printStackTrace();
            }
        } else if (packet.responseCode == 401) {
            // A 401 shows the auth error and returns without telling the listener.
            ShareManager.showAuthError();
            return;
        } else if (packet.responseCode == 400) {
            errorMessage = "没有更多评论";
        } else {
            new ApiRequest();
            // Any other code takes its message from the response body.
            errorMessage = ApiRequest.decodeResponse(packet.body);
        }
        if (listener != null) {
            listener.onResult(action, packet.responseCode, errorMessage);
        }
    }

    /**
     * Applies one parsed or deleted comment to comments according to the action code: an append
     * for a refresh, a merge at either end for paging, and a removal for a delete.
     */
    private void updateComments(int action, ProfileData profile, int position) {
        switch (action) {
            case 6011:
                comments.addElement(profile);
                break;
            case 6012:
            case 6013: {
                String id = profile.nickname;
                int commentCount = comments.size();
                // drop an already loaded copy of the same comment
                for (int i = commentCount - 1; i >= 0; i--) {
                    if (((ProfileData) comments.elementAt(i)).nickname.equals(id)) {
                        comments.removeElementAt(i);
                        // If the removed copy lies before pageStart, the window moves back one:
                        // for pageStart 5 and a duplicate at index 2, pageStart becomes 4 and
                        // pageSize drops by one.
                        if (pager.pageStart > i && pager.pageStart > 0) {
                            pager.pageStart--;
                            pager.pageSize--;
                        }
                        break;
                    }
                }
                // The cap is checked once per item, so a list that starts at or below maxComments
                // never grows past it: at 30, a next page drops index 0 before appending and a
                // previous page drops the last entry before inserting.
                if (comments.size() >= maxComments) {
                    if (action == 6012) {
                        comments.removeElementAt(0);
                        if (pager.pageStart > 0) {
                            pager.pageStart--;
                            pager.pageSize--;
                        }
                    } else {
                        comments.removeElementAt(comments.size() - 1);
                    }
                }
                if (action == 6012) {
                    comments.addElement(profile);
                } else {
                    // Line i of a previous-page answer goes to index i-1, so a three-line answer
                    // fills indexes 0, 1 and 2 in the server's order, ahead of the entries already
                    // loaded.
                    comments.insertElementAt(profile, position - 1);
                    // After each insert, pageStart and pageSize both grow by one while pageSize is
                    // smaller than the list size minus one.
                    if (pager.pageSize < comments.size() - 1) {
                        pager.pageStart++;
                        pager.pageSize++;
                    }
                }
                break;
            }
            case 6014:
                if (comments.contains(profile)) {
                    comments.removeElement(profile);
                }
                // commentCount here is the field, because the local of that name is scoped to the
                // braces of the paging case; this clamps deleteComment's decrement at zero.
                if (commentCount < 0) {
                    commentCount = 0;
                    break;
                }
                break;
        }
    }

    /**
     * Likes the status by posting its id; handle raises likeCount on success only while
     * allowPraise is set.
     */
    public final void praise(ResponseListener listener) {
        System.out.println("赞接口");
        this.listener = listener;
        requestType = 6015;
        ApiRequest request = new PraiseCreateRequest();
        StatusIdRequest statusIdRequest = new StatusIdRequest();
        statusIdRequest.statusId = statusId;
        try {
            request.setBody(statusIdRequest.buildBody().getBytes(RecordStoreManager.getEncodingName()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new PraiseRequester(this).send(request.body, request.getMethod(), request.getUrl(), 6015);
    }

    /**
     * Sends "del" when the status is already a favorite and "add" otherwise; favorited only flips
     * in handle after a 200, so a failed request leaves it unchanged.
     */
    public final void setFavorite(ResponseListener listener) {
        System.out.println("设置收藏状态");
        this.listener = listener;
        requestType = 6009;
        ApiRequest request = new StoreStatusRequest();
        String action = "add";
        if (favorited) {
            action = "del";
        }
        ActionRequest actionRequest = new ActionRequest();
        actionRequest.statusId = statusId;
        actionRequest.action = action;
        try {
            request.setBody(actionRequest.toQuery().getBytes(RecordStoreManager.getEncodingName()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new FavoriteTask(this).send(request.body, request.getMethod(), request.getUrl(), 6009);
    }

    /**
     * The same toggle for hiding, with a JSON body; on success handle flips hidden and clears
     * allowHide.
     */
    public final void setHidden(ResponseListener listener) {
        System.out.println("设置隐藏状态");
        this.listener = listener;
        requestType = 6010;
        ApiRequest request = new HideStatusRequest();
        String action = "add";
        if (hidden) {
            action = "del";
        }
        ActionPayload actionPayload = new ActionPayload();
        actionPayload.itemId = statusId;
        actionPayload.action = action;
        try {
            request.setBody(actionPayload.toJson().getBytes(RecordStoreManager.getEncodingName()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new CallbackRequest(this).send(request.body, request.getMethod(), request.getUrl(), 6010);
    }

    /**
     * Stores the avatar as a 4-byte length followed by the bytes, the layout loadAvatarFromStore
     * expects; a 1000-byte image becomes a 1004-byte record. Returns what
     * RecordStoreManager.writeRecordStore reports.
     */
    private static boolean saveAvatarToStore(byte[] data) {
        byte[] bytes = null;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.writeInt(data.length);
            dataOut.write(data);
            dataOut.flush();
            bytes = byteOut.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                dataOut.close();
                byteOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (RecordStoreManager.writeRecordStore(KEY_AVATAR_BLOB, bytes)) {
            return true;
        }
        return false;
    }

    /**
     * Scans from the newest entry back and returns the first index whose url matches, or -1 when
     * none does; the cache never holds more than five entries.
     */
    private static int indexOfImage(String url) {
        int index = -1;
        for (int i = imageCache.size() - 1; i >= 0; i--) {
            if (((ImageCacheEntry) imageCache.elementAt(i)).url.equals(url)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Unless forceRefresh is set, returns the avatar at once when it is in memory or in the record
     * store. Otherwise it requests AppConfig.avatarUrl and returns null; the image arrives later
     * through handle under code 6201, which sets defaultAvatar and saves the bytes.
     */
    public final Image loadAvatar(ResponseListener listener, boolean forceRefresh) {
        requestType = 6201;
        this.listener = listener;
        if (!forceRefresh) {
            if (defaultAvatar != null) {
                return defaultAvatar;
            }
            // A store hit is kept in defaultAvatar, so later calls skip the record store.
            defaultAvatar = loadAvatarFromStore();
            if (defaultAvatar != null) {
                return defaultAvatar;
            }
        }
        pendingUrl = AppConfig.avatarUrl;
        new OAuthRequester(this).send(null, "GET", pendingUrl, requestType);
        return null;
    }

    /**
     * Returns a cached image at once; otherwise it sends a request and returns null, and the
     * download reaches handleImage through code 6016.
     */
    public final Image loadImage(ResponseListener listener, String url) {
        requestType = 6016;
        int dotIndex = url.lastIndexOf('.');
        // The four characters before the last dot are taken as the size suffix; a URL with no dot,
        // or with its last dot before index 4, makes substring throw
        // StringIndexOutOfBoundsException.
        String prefix = url.substring(dotIndex - 4, dotIndex);
        System.out.println(prefix);
        // request the larger variant of a thumbnail
        if (prefix.equals("_160") || prefix.equals("_120") || prefix.equals("_130")) {
            // For example, "p/a_160.jpg" becomes "p/a_320.jpg"; the rewritten URL is used both for
            // the cache lookup and for the request.
            url = new StringBuffer().append(url.substring(0, dotIndex - 4)).append("_").append(320).append(url.substring(dotIndex)).toString();
            System.out.println(url);
        }
        this.listener = listener;
        // Cleared before the lookup, so a cache hit leaves getCachedImage returning null.
        cachedImage = null;
        int index = indexOfImage(url);
        if (index >= 0) {
            return ((ImageCacheEntry) imageCache.elementAt(index)).image;
        }
        pendingUrl = url;
        new OAuthRequester(this).send(null, "GET", pendingUrl, requestType);
        return null;
    }

    /**
     * Empties only the shared image list; defaultAvatar and cachedImage keep their values.
     */
    public static void clearImageCache() {
        if (imageCache != null) {
            imageCache.removeAllElements();
        }
    }

    /**
     * Decodes a downloaded image, makes it the cachedImage and files it under pendingUrl. The
     * cache is trimmed before the duplicate check, so with five entries and the URL already cached
     * the oldest entry is still dropped and nothing is added; for a new URL, five entries stay
     * five.
     */
    private void handleImage(int action, Packet packet) {
        String errorMessage = "";
        if (packet.responseCode == 200) {
            cachedImage = null;
            // Image.createImage throws IllegalArgumentException for bytes it cannot decode, and
            // nothing here catches it.
            cachedImage = Image.createImage(packet.body, 0, packet.body.length);
            if (imageCache.size() >= 5) {
                imageCache.removeElementAt(0);
            }
            if (indexOfImage(pendingUrl) < 0) {
                ImageCacheEntry entry = new ImageCacheEntry();
                entry.url = pendingUrl;
                entry.image = cachedImage;
                imageCache.addElement(entry);
                // Only action 6201 also saves the bytes to the record store; handle passes 6016
                // here, because avatar answers have their own branch.
                if (action == 6201) {
                    saveAvatarToStore(packet.body);
                }
            }
        } else if (packet.responseCode == 401) {
            ShareManager.showAuthError();
            return;
        } else {
            new ApiRequest();
            errorMessage = ApiRequest.decodeResponse(packet.body);
        }
        if (listener != null) {
            listener.onResult(action, packet.responseCode, errorMessage);
        }
    }

    /**
     * Reads record 1 of the avatar store and decodes the image that follows its length prefix. The
     * store is opened with create set, so a missing store is made empty rather than raising an
     * error, and the result is null when nothing was saved or the length-prefixed data cannot be
     * read.
     */
    private static Image loadAvatarFromStore() {
        Image image = null;
        RecordStore rs = null;
        byte[] bytes = null;
        try {
            rs = RecordStore.openRecordStore(KEY_AVATAR_BLOB, true);
            if (rs.getNumRecords() > 0) {
                bytes = rs.getRecord(1);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bytes != null && bytes.length > 0) {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
            DataInputStream dataIn = new DataInputStream(byteIn);
            try {
                int length = dataIn.readInt();
                System.out.println(length);
                byte[] imgBytes = new byte[length];
                dataIn.read(imgBytes);
                image = Image.createImage(imgBytes, 0, imgBytes.length);
                try {
                    dataIn.close();
                    byteIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    dataIn.close();
                    byteIn.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            } catch (Throwable thrown) {
                try {
                    dataIn.close();
                    byteIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Other throwables, such as a decode failure from createImage, are rethrown after
                // the streams are closed.
                throw thrown;
            }
        }
        return image;
    }

    /**
     * Deletes the status with a GET to baseUrl + "/statuses/destroy/" + statusId + ".json"; on a
     * 200, handle passes this item to ShareManager under code 6003.
     */
    public final void destroy(ResponseListener listener) {
        this.listener = listener;
        requestType = 6003;
        new OAuthRequester(this).send(null, "GET", new StringBuffer(ApiRequest.baseUrl).append("/statuses/destroy/").append(statusId).append(".json").toString(), requestType);
    }

    /**
     * Counts the comment as gone before the answer arrives; handleDelete removes the matching
     * entry on success and restores commentCount on any other code. The id is also kept in
     * deletingId, since requestArgs is refilled by the next request of any instance.
     */
    public final void deleteComment(ResponseListener listener, String commentId) {
        this.listener = listener;
        requestType = 6014;
        requestArgs.removeAllElements();
        requestArgs.addElement(commentId);
        deletingId = commentId;
        commentCount--;
        new OAuthRequester(this).send(null, "GET", new StringBuffer(ApiRequest.baseUrl).append("/comment/destroy/").append(commentId).append(".json").toString(), requestType);
    }

    /**
     * Finds the deleted comment by nickname, using the id saved in deletingId by
     * deleteComment. If no comment matches, null reaches updateComments, where contains(null) is
     * false and nothing is removed.
     */
    private void handleDelete(int action, Packet packet) {
        String errorMessage = "";
        if (packet.responseCode == 200) {
            String id = deletingId;
            ProfileData targetComment = null;
            for (int i = 0; i < comments.size(); i++) {
                ProfileData comment = (ProfileData) comments.elementAt(i);
                if (comment.nickname.equals(id)) {
                    targetComment = comment;
                    break;
                }
            }
            updateComments(action, targetComment, 0);
        } else if (packet.responseCode == 401) {
            ShareManager.showAuthError();
            commentCount++;
            return;
        } else {
            commentCount++;
            new ApiRequest();
            errorMessage = ApiRequest.decodeResponse(packet.body);
        }
        if (listener != null) {
            listener.onResult(action, packet.responseCode, errorMessage);
        }
    }

    /**
     * Drops every static in-memory image; the avatar record stays in the store, so the next
     * loadAvatar without forceRefresh reads it back from there.
     */
    public static void clearCaches() {
        if (imageCache != null) {
            imageCache.removeAllElements();
        }
        if (defaultAvatar != null) {
            defaultAvatar = null;
        }
        if (cachedImage != null) {
            cachedImage = null;
        }
    }

    /**
     * Fetches one page of the full text; for statusId "42", page 1 and pageSize 500, the URL ends
     * with "/statuses/long_text.json?statuses_id=42&pagesize=500&page=1".
     */
    public final void loadLongText(ResponseListener listener, int page, int pageSize) {
        this.listener = listener;
        requestType = 6202;
        new OAuthRequester(this).send(null, "GET", new StringBuffer().append(ApiRequest.baseUrl).append("/statuses/long_text.json?statuses_id=").append(statusId).append("&pagesize=").append(pageSize).append("&page=").append(page).toString(), requestType);
    }

    /**
     * Fills fullText and totalCount from the JSON answer. An encoding or parse failure turns the
     * code into 400 with an empty message, so the listener still hears of it.
     */
    private void handleLongText(int action, Packet packet) {
        String errorMessage = "";
        if (packet.responseCode == 200) {
            try {
                JsonObject json = new JsonObject(new String(packet.body, RecordStoreManager.getEncodingName()));
                fullText = json.getString("text");
                totalCount = json.getInt("total");
                JsonArray atArray = new JsonArray(json.getString("at"));
                int atCount = atArray.size();
                // replace the "[@n]" placeholders with the mentioned names
                for (int i = 0; i < atCount; i++) {
                    // Entry i of the "at" array stands for the text "[@i]", so with two names,
                    // "[@0]" becomes "@" plus the first name and "[@1]" becomes "@" plus the
                    // second.
                    IdNamePair pair = new IdNamePair(atArray.get(i));
                    ContactRecord contact = new ContactRecord();
                    contact.userId = pair.userId;
                    contact.displayName = pair.userName;
                    fullText = CommonUtils.replaceAll(fullText, new StringBuffer().append("[@").append(i).append("]").toString(), new StringBuffer().append("@").append(contact.displayName).toString());
                }
            } catch (UnsupportedEncodingException e) {
                packet.responseCode = 400;
                e.printStackTrace();
            } catch (DataTransferException e) {
                packet.responseCode = 400;
                e.printStackTrace();
            }
        } else if (packet.responseCode == 401) {
            ShareManager.showAuthError();
            return;
        } else {
            new ApiRequest();
            errorMessage = ApiRequest.decodeResponse(packet.body);
        }
        if (listener != null) {
            listener.onResult(action, packet.responseCode, errorMessage);
        }
    }

    /**
     * Action 1 is a response; packet.requestCode carries the requestType sent with it, and
     * packet.responseCode holds the status code. Every 401 shows the auth error and returns without
     * calling the listener.
     */
    public final void handle(int action, Packet packet) {
        String errorMessage = "";
        switch (action) {
            // response received
            case 1:
                switch (packet.requestCode) {
                    // post comment / reply
                    case 6007:
                    case 6008:
                        // A posted comment or reply only bumps commentCount; any code other than
                        // 200 or 401 reports a fixed failure message instead of the server's.
                        if (packet.responseCode == 200) {
                            commentCount++;
                        } else if (packet.responseCode == 401) {
                            ShareManager.showAuthError();
                            return;
                        } else {
                            errorMessage = "评论发送失败";
                        }
                        if (listener != null) {
                            listener.onResult(packet.requestCode, packet.responseCode, errorMessage);
                            return;
                        }
                        return;
                    // comment list pages
                    case 6011:
                    case 6012:
                    case 6013:
                        handleCommentList(packet.requestCode, packet);
                        return;
                    // delete status
                    case 6003:
                        if (packet.responseCode == 200) {
                            // After a delete, ShareManager receives this item under code 6003.
                            ShareManager.getInstance().insertItem(packet.requestCode, this, 0);
                        } else if (packet.responseCode == 401) {
                            ShareManager.showAuthError();
                            return;
                        } else {
                            new ApiRequest();
                            errorMessage = ApiRequest.decodeResponse(packet.body);
                        }
                        if (listener != null) {
                            listener.onResult(packet.requestCode, packet.responseCode, errorMessage);
                            return;
                        }
                        return;
                    // delete comment
                    case 6014:
                        handleDelete(packet.requestCode, packet);
                        return;
                    // toggle favorite
                    case 6009:
                        if (packet.responseCode == 200) {
                            System.out.println(favorited);
                            // favorited flips only here, after the server has confirmed, which
                            // keeps setFavorite's choice between add and del in step with the
                            // server.
                            favorited = !favorited;
                            ShareManager.getInstance().insertItem(packet.requestCode, this, 0);
                        } else if (packet.responseCode == 401) {
                            ShareManager.showAuthError();
                            return;
                        } else {
                            new ApiRequest();
                            errorMessage = ApiRequest.decodeResponse(packet.body);
                            System.out.println(new StringBuffer().append(packet.responseCode).append(": ").append(errorMessage).toString());
                        }
                        if (listener != null) {
                            listener.onResult(packet.requestCode, packet.responseCode, errorMessage);
                            return;
                        }
                        return;
                    // toggle hidden
                    case 6010:
                        if (packet.responseCode == 200) {
                            // On success hidden flips and allowHide is forced to false.
                            hidden = !hidden;
                            if (allowHide) {
                                allowHide = false;
                            }
                            ShareManager.getInstance().insertItem(packet.requestCode, this, 0);
                        } else if (packet.responseCode == 401) {
                            ShareManager.showAuthError();
                            return;
                        } else {
                            new ApiRequest();
                            errorMessage = ApiRequest.decodeResponse(packet.body);
                        }
                        if (listener != null) {
                            listener.onResult(packet.requestCode, packet.responseCode, errorMessage);
                            return;
                        }
                        return;
                    // like
                    case 6015:
                        if (packet.responseCode == 200) {
                            // likeCount rises only while allowPraise is set. Clearing it means a
                            // repeated success is not counted twice.
                            if (allowPraise) {
                                allowPraise = false;
                                likeCount++;
                            }
                        } else if (packet.responseCode == 401) {
                            ShareManager.showAuthError();
                            return;
                        } else {
                            new ApiRequest();
                            errorMessage = ApiRequest.decodeResponse(packet.body);
                        }
                        if (listener != null) {
                            listener.onResult(packet.requestCode, packet.responseCode, errorMessage);
                            return;
                        }
                        return;
                    // image download
                    case 6016:
                        handleImage(packet.requestCode, packet);
                        return;
                    // long text
                    case 6202:
                        handleLongText(packet.requestCode, packet);
                        return;
                    // avatar download
                    case 6201:
                        if (packet.responseCode == 200) {
                            // The downloaded avatar replaces defaultAvatar and is saved to the
                            // record store; it does not enter the image cache.
                            defaultAvatar = Image.createImage(packet.body, 0, packet.body.length);
                            saveAvatarToStore(packet.body);
                        } else if (packet.responseCode == 401) {
                            ShareManager.showAuthError();
                            return;
                        } else {
                            new ApiRequest();
                            errorMessage = ApiRequest.decodeResponse(packet.body);
                        }
                        if (listener != null) {
                            listener.onResult(packet.requestCode, packet.responseCode, errorMessage);
                            return;
                        }
                        return;
                    case 8003:
                        // For 8003, a 200 reports an empty message; only failures decode the body.
                        if (packet.responseCode != 200) {
                            if (packet.responseCode == 401) {
                                ShareManager.showAuthError();
                                return;
                            } else {
                                new ApiRequest();
                                errorMessage = ApiRequest.decodeResponse(packet.body);
                            }
                        }
                        if (listener != null) {
                            listener.onResult(packet.requestCode, packet.responseCode, errorMessage);
                            return;
                        }
                        return;
                    default:
                        // Unknown request codes are ignored. Every inner case returns, so control
                        // never falls through into case 7.
                        return;
                }
            // network access refused by the user
            case 7:
                MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
                return;
            // Action 3 is ignored without any message.
            case 3:
                return;
            default:
                return;
        }
    }
}
