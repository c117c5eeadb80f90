/*
 * Stand-in for the app's API server, which can't be had: shared statuses ("MO分享") and their
 * comments. Posting with @-mentions, forwards and pictures; the feeds (index = own statuses, those
 * of linked users and those mentioning the caller); praise, favourite, hide, delete; comments with
 * paging; the "about me" list, the caller's own "我MO的" list with its at-SMS, and the counts.
 *
 * Paging cursors: the app pages feeds with the modified_at of its first / last status (uptime /
 * downtime) and comments with created_at + "0000" (pre / next), so those times are unique: a
 * status or comment made in the same second as the previous one is dated one second later.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class Statuses {
    /** Longer texts are cut in lists and flagged is_long_text; /statuses/long_text.json has them whole. */
    private static final int LIST_TEXT_LIMIT = 140;
    private static final String SOURCE_NAME = "MO";
    /** An @-mention as the app writes it: @name(uid). */
    private static final Pattern MENTION = Pattern.compile("@([^@()\\s]+)\\((\\d{1,9})\\)");
    private static final String[][] ACCESSORY_GROUPS = {{"image", "pic"}, {"file", "file"}, {"audio", "audio"}};

    private final ApiServer server;
    private final Accounts accounts;
    /** By id, oldest first. */
    private final Map<Integer, Status> statuses = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private int nextStatusId = 1;
    private int nextCommentId = 1;
    /** One clock for statuses and comments, so their times are unique and in the order they were made. */
    private long lastTime;

    Statuses(ApiServer server) {
        this.server = server;
        this.accounts = server.accounts;
    }

    // ---- posting -------------------------------------------------------------------------------

    /**
     * /record/create.json {text, sync, retweet_id?, accessery:{image:[{id}],file:[..],audio:[..]}?}.
     * Answers the new status (shape S).
     */
    Reply create(Request r) {
        JSONObject b = r.json();
        int retweetId = b.optString("retweet_id").isEmpty() ? 0 : status(b.optString("retweet_id")).id;
        List<Status.Attachment> attachments = new ArrayList<>();
        JSONObject accessory = b.optJSONObject("accessery");
        for (String[] group : ACCESSORY_GROUPS) {
            JSONArray items = accessory == null ? null : accessory.optJSONArray(group[0]);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                int image = item == null ? 0 : Request.toInt(item.optString("id"), 0);
                if (!server.images.holds(image)) {
                    throw new ApiError(400, "no uploaded picture with id " + (item == null ? "" : item.optString("id")));
                }
                attachments.add(new Status.Attachment(group[1], image));
            }
        }
        String raw = b.optString("text").trim();
        if (raw.isEmpty() && attachments.isEmpty()) {
            throw new ApiError(400, "empty status");
        }
        Map<Integer, String> at = new LinkedHashMap<>();
        String text = extractMentions(raw, at);
        lastTime = Math.max(ApiServer.now(), lastTime + 1);
        Status s = new Status(nextStatusId++, r.caller.id, text, at, retweetId, attachments, lastTime);
        statuses.put(s.id, s);
        return Reply.json(json(s, r));
    }

    /** Replaces each @name(uid) by [@i] and records uid -> name in at (entry i). */
    private static String extractMentions(String raw, Map<Integer, String> at) {
        Matcher m = MENTION.matcher(raw);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            int uid = Integer.parseInt(m.group(2));
            if (!at.containsKey(uid)) {
                at.put(uid, m.group(1));
            }
            int index = new ArrayList<>(at.keySet()).indexOf(uid);
            m.appendReplacement(text, Matcher.quoteReplacement("[@" + index + "]"));
        }
        m.appendTail(text);
        return text.toString();
    }

    // ---- feeds ---------------------------------------------------------------------------------

    /**
     * /statuses/{index,storage,hidden,user,action,group}.json?pagesize=&uptime=&downtime=:
     * {"data":[S,...]} newest first; uptime = newer than that cursor (the page next to it),
     * downtime = older than it; empty -> 400. Nothing puts a status into an action or a group, so
     * those two feeds are always empty.
     */
    Reply feed(Request r, String kind) {
        User me = r.caller;
        Predicate<Status> wanted;
        if (kind.equals("index")) {
            Set<Integer> linked = server.contacts.linkedUsers(me);
            wanted = s -> !me.hidden.contains(s.id)
                    && (s.authorId == me.id || linked.contains(s.authorId) || s.at.containsKey(me.id));
        } else if (kind.equals("storage")) {
            wanted = s -> me.stored.contains(s.id);
        } else if (kind.equals("hidden")) {
            wanted = s -> me.hidden.contains(s.id);
        } else if (kind.equals("user")) {
            int userId = r.intParam("user_id", 0);
            wanted = s -> s.authorId == userId;
        } else {
            wanted = s -> false;
        }
        long newerThan = cursorTime(r.param("uptime"));
        long olderThan = cursorTime(r.param("downtime"));
        List<Status> newestFirst = new ArrayList<>();
        for (Status s : statuses.values()) {
            if (wanted.test(s) && (newerThan == 0 || s.createdAt > newerThan)
                    && (olderThan == 0 || s.createdAt < olderThan)) {
                newestFirst.add(0, s);
            }
        }
        int size = Math.max(1, r.intParam("pagesize", 20));
        boolean fromBelow = newerThan != 0 && olderThan == 0;
        List<Status> page = fromBelow
                ? newestFirst.subList(Math.max(0, newestFirst.size() - size), newestFirst.size())
                : newestFirst.subList(0, Math.min(size, newestFirst.size()));
        if (page.isEmpty()) {
            throw new ApiError(400, "no more statuses");
        }
        JSONArray data = new JSONArray();
        for (Status s : page) {
            data.put(json(s, r));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /**
     * A paging cursor as Unix seconds: the first 10 digits of a time (a comment's created_at comes
     * back with "0000" appended), or the time of the status with that id; 0 = no cursor.
     */
    private long cursorTime(String cursor) {
        if (!cursor.matches("[0-9]+")) {
            return 0;
        }
        if (cursor.length() >= 10) {
            return Long.parseLong(cursor.substring(0, 10));
        }
        Status s = statuses.get(Integer.parseInt(cursor));
        return s == null ? 0 : s.createdAt;
    }

    /** /statuses/im/<id>.json: one status. */
    Reply one(Request r) {
        return Reply.json(json(status(r.pathId), r));
    }

    /** /statuses/long_text.json?statuses_id=&pagesize=&page=: page (from 1) of the whole text, pagesize characters each; total = number of pages. */
    Reply longText(Request r) {
        Status s = status(r.param("statuses_id"));
        String text = expand(s.text, s.at);
        int size = r.intParam("pagesize", 0);
        if (size <= 0) {
            size = Math.max(1, text.length());
        }
        int pages = Math.max(1, (text.length() + size - 1) / size);
        int page = r.intParam("page", 1);
        if (page < 1 || page > pages) {
            throw new ApiError(400, "no such page");
        }
        String part = text.substring((page - 1) * size, Math.min(text.length(), page * size));
        return Reply.json(new JSONObject().put("text", part).put("total", pages).put("at", at(s.at)));
    }

    // ---- acting on a status --------------------------------------------------------------------

    /** /praise/create.json {statuses_id}: one praise per user. */
    Reply praise(Request r) {
        status(r.json().optString("statuses_id")).praisedBy.add(r.caller.id);
        return Reply.ok();
    }

    /** /statuses/store.json {act:"add"|"del", id}: favourites. */
    Reply store(Request r) {
        return mark(r, r.caller.stored);
    }

    /** /statuses/hide.json {act:"add"|"del", id}. */
    Reply hide(Request r) {
        return mark(r, r.caller.hidden);
    }

    private Reply mark(Request r, Set<Integer> marks) {
        JSONObject b = r.json();
        Status s = status(b.optString("id"));
        if (b.optString("act").equals("add")) {
            marks.add(s.id);
        } else if (b.optString("act").equals("del")) {
            marks.remove(s.id);
        } else {
            throw new ApiError(400, "act must be add or del");
        }
        return Reply.ok();
    }

    /** /statuses/destroy/<id>.json: deletes one's own status with its comments. */
    Reply destroy(Request r) {
        Status s = status(r.pathId);
        if (s.authorId != r.caller.id) {
            throw new ApiError(400, "not your status");
        }
        statuses.remove(s.id);
        for (Comment c : s.comments) {
            comments.remove(c.id);
        }
        return Reply.ok();
    }

    // ---- comments ------------------------------------------------------------------------------

    /**
     * /comment.json?statuses_id=&pagesize=&pre=&next=: [C,...] oldest first, as the app lists
     * them top to bottom. No cursor: the newest page; pre = the page just newer than that cursor;
     * next = the page just older. Empty -> 400.
     */
    Reply comments(Request r) {
        Status s = status(r.param("statuses_id"));
        int size = Math.max(1, r.intParam("pagesize", 10));
        long newerThan = cursorTime(r.param("pre"));
        long olderThan = cursorTime(r.param("next"));
        List<Comment> matching = new ArrayList<>();
        for (Comment c : s.comments) {
            if ((newerThan == 0 || c.createdAt > newerThan) && (olderThan == 0 || c.createdAt < olderThan)) {
                matching.add(c);
            }
        }
        boolean fromBelow = newerThan != 0 && olderThan == 0;
        List<Comment> page = fromBelow
                ? matching.subList(0, Math.min(size, matching.size()))
                : matching.subList(Math.max(0, matching.size() - size), matching.size());
        if (page.isEmpty()) {
            throw new ApiError(400, "no more comments");
        }
        JSONArray list = new JSONArray();
        for (Comment c : page) {
            list.put(json(c, r));
        }
        return Reply.json(list);
    }

    /** /comment/create.json {statuses_id, text, comment_id?}: answers the new comment (shape C). */
    Reply createComment(Request r) {
        JSONObject b = r.json();
        Status s = status(b.optString("statuses_id"));
        String raw = b.optString("text").trim();
        if (raw.isEmpty()) {
            throw new ApiError(400, "empty comment");
        }
        int replyTo = 0;
        if (!b.optString("comment_id").isEmpty()) {
            Comment target = comments.get(Request.toInt(b.optString("comment_id"), 0));
            if (target == null || target.statusId != s.id) {
                throw new ApiError(400, "no such comment on that status");
            }
            replyTo = target.id;
        }
        Map<Integer, String> at = new LinkedHashMap<>();
        String text = extractMentions(raw, at);
        lastTime = Math.max(ApiServer.now(), lastTime + 1);
        Comment c = new Comment(nextCommentId++, s.id, r.caller.id, replyTo, text, at, lastTime);
        s.comments.add(c);
        comments.put(c.id, c);
        return Reply.json(json(c, r));
    }

    /** /comment/destroy/<id>.json: one's own comment, or any comment on one's own status. */
    Reply destroyComment(Request r) {
        Comment c = comments.get(Request.toInt(r.pathId, 0));
        if (c == null) {
            throw new ApiError(400, "no such comment");
        }
        Status s = statuses.get(c.statusId);
        if (c.authorId != r.caller.id && s.authorId != r.caller.id) {
            throw new ApiError(400, "not your comment nor your status");
        }
        s.comments.remove(c);
        comments.remove(c.id);
        return Reply.ok();
    }

    // ---- about me, mine, counts ----------------------------------------------------------------

    /**
     * /statuses/aboutme.json?page=&pagesize=: [T,...] newest first: statuses mentioning the
     * caller, others' comments on the caller's statuses, comments mentioning the caller and replies
     * to the caller's comments. new is "1" until the item was listed once. Empty -> 400.
     */
    Reply aboutMe(Request r) {
        List<JSONObject> page = page(aboutMeItems(r.caller), r);
        if (page.isEmpty()) {
            throw new ApiError(400, "nothing about you");
        }
        for (JSONObject item : page) {
            r.caller.seenAboutMe.add(item.getString("id"));
        }
        return Reply.json(new JSONArray(page));
    }

    private List<JSONObject> aboutMeItems(User me) {
        List<JSONObject> items = new ArrayList<>();
        for (Status s : statuses.values()) {
            if (s.authorId != me.id && s.at.containsKey(me.id)) {
                items.add(aboutMeItem(me, "s" + s.id, s, s.authorId, s.text, s.at, s.createdAt,
                        new JSONObject(), new JSONArray()));
            }
            for (Comment c : s.comments) {
                if (c.authorId == me.id) {
                    continue;
                }
                Comment target = comments.get(c.replyTo);
                JSONObject source;
                if (target != null && target.authorId == me.id) {
                    source = quote(target.text, target.authorId, target.at);
                } else if (s.authorId == me.id || c.at.containsKey(me.id)) {
                    source = quote(s.text, s.authorId, s.at);
                } else {
                    continue;
                }
                items.add(aboutMeItem(me, "c" + c.id, s, c.authorId, c.text, c.at, c.createdAt,
                        source, new JSONArray().put(String.valueOf(c.id))));
            }
        }
        return newestFirst(items);
    }

    /** Shape T. */
    private JSONObject aboutMeItem(User me, String id, Status s, int authorId, String text,
            Map<Integer, String> at, long createdAt, JSONObject textReply, JSONArray commentIds) {
        return new JSONObject()
                .put("id", id)
                .put("statuses", new JSONObject().put("id", String.valueOf(s.id)))
                .put("user", person(authorId, ""))
                .put("text", text)
                .put("created_at", String.valueOf(createdAt))
                .put("new", me.seenAboutMe.contains(id) ? "0" : "1")
                .put("text_reply", textReply)
                .put("at", at(at))
                .put("comment_ids", commentIds);
    }

    /**
     * /statuses/mine.json?page=&pagesize=: [E,...] newest first, what the caller did to others:
     * kind 1 = commented on X's status, 3 = mentioned X in a comment, 5 = mentioned X in a status,
     * 6 = replied to X's comment. Empty -> 400.
     */
    Reply mine(Request r) {
        User me = r.caller;
        List<JSONObject> items = new ArrayList<>();
        for (Status s : statuses.values()) {
            JSONObject statusQuote = quote(s.text, s.authorId, s.at).put("id", String.valueOf(s.id));
            if (s.authorId == me.id) {
                for (Map.Entry<Integer, String> m : s.at.entrySet()) {
                    if (m.getKey() != me.id) {
                        items.add(mineItem("s" + s.id + "_" + m.getKey(), s, 5, person(m.getKey(), m.getValue()),
                                s.createdAt, new JSONObject().put("statuses", statusQuote)));
                    }
                }
            }
            for (Comment c : s.comments) {
                if (c.authorId != me.id) {
                    continue;
                }
                JSONObject comment = new JSONObject().put("text", c.text).put("at", at(c.at));
                JSONObject opt = new JSONObject().put("comment", comment).put("statuses", statusQuote);
                Comment target = comments.get(c.replyTo);
                if (target != null) {
                    opt.put("reply_source", quote(target.text, target.authorId, target.at));
                    items.add(mineItem("r" + c.id, s, 6, person(target.authorId, ""), c.createdAt, opt));
                } else if (s.authorId != me.id) {
                    items.add(mineItem("c" + c.id, s, 1, person(s.authorId, ""), c.createdAt, opt));
                }
                for (Map.Entry<Integer, String> m : c.at.entrySet()) {
                    if (m.getKey() != me.id) {
                        items.add(mineItem("c" + c.id + "_" + m.getKey(), s, 3, person(m.getKey(), m.getValue()),
                                c.createdAt, opt));
                    }
                }
            }
        }
        List<JSONObject> page = page(newestFirst(items), r);
        if (page.isEmpty()) {
            throw new ApiError(400, "nothing done yet");
        }
        return Reply.json(new JSONArray(page));
    }

    /** Shape E. */
    private static JSONObject mineItem(String id, Status s, int kind, JSONObject user, long createdAt, JSONObject opt) {
        return new JSONObject()
                .put("id", id)
                .put("statuses_id", String.valueOf(s.id))
                .put("user", user)
                .put("created_at", String.valueOf(createdAt))
                .put("kind", kind)
                .put("opt", opt);
    }

    /**
     * /statuses/at_sms.json {statuses_id}: texts (prints) the users mentioned in one's own
     * status, one free SMS each; 400 when there is nobody to text or too few free SMS are left.
     */
    Reply atSms(Request r) {
        User me = r.caller;
        Status s = status(r.json().optString("statuses_id"));
        if (s.authorId != me.id) {
            throw new ApiError(400, "not your status");
        }
        List<User> recipients = new ArrayList<>();
        for (int uid : s.at.keySet()) {
            User u = accounts.user(uid);
            if (u != null && u != me && !u.mobile.isEmpty()) {
                recipients.add(u);
            }
        }
        if (recipients.isEmpty() || me.smsCount < recipients.size()) {
            throw new ApiError(400, "nobody to text, or too few free SMS left (" + me.smsCount + ")");
        }
        for (User u : recipients) {
            System.out.println("SMS to " + u.zone + " " + u.mobile + ": " + me.name + " mentioned you: "
                    + expand(s.text, s.at));
        }
        me.smsCount -= recipients.size();
        return Reply.ok();
    }

    /** /statuses/counts.json: unread about-me items, free SMS left, Weibo bound. */
    Reply counts(Request r) {
        User me = r.caller;
        List<JSONObject> items = aboutMeItems(me);
        int unread = 0;
        for (JSONObject item : items) {
            if (item.getString("new").equals("1")) {
                unread++;
            }
        }
        return Reply.json(new JSONObject()
                .put("aboutme_count", unread)
                .put("message_count", items.size())
                .put("sms_count", String.valueOf(me.smsCount))
                .put("bind_weibo", !me.weibo.isEmpty()));
    }

    // ---- shapes and helpers --------------------------------------------------------------------

    private Status status(String id) {
        Status s = statuses.get(Request.toInt(id, 0));
        if (s == null) {
            throw new ApiError(400, "no such status: " + id);
        }
        return s;
    }

    /** Shape S as the caller sees it. */
    private JSONObject json(Status s, Request r) {
        User me = r.caller;
        boolean own = s.authorId == me.id;
        boolean isLong = s.text.length() > LIST_TEXT_LIMIT;
        JSONArray accessory = new JSONArray();
        for (Status.Attachment a : s.attachments) {
            accessory.put(new JSONObject()
                    .put("id", String.valueOf(a.image))
                    .put("title", "")
                    .put("type", a.type)
                    .put("url", server.images.url(a.image, r))
                    .put("meta", new JSONObject().put("size", String.valueOf(server.images.size(a.image))))
                    .put("duration", 0));
        }
        StringBuilder likeList = new StringBuilder();
        for (int uid : s.praisedBy) {
            likeList.append(likeList.length() == 0 ? "" : ",").append(accounts.name(uid, ""));
        }
        String time = String.valueOf(s.createdAt);
        return new JSONObject()
                .put("id", String.valueOf(s.id))
                .put("type", s.retweetId == 0 ? "1" : "2")
                .put("allow_rt", "1")
                .put("allow_hide", "1")
                .put("allow_comment", "1")
                .put("allow_praise", s.praisedBy.contains(me.id) ? "0" : "1")
                .put("allow_at_sms", own && !s.at.isEmpty() ? "1" : "0")
                .put("allow_del", own ? "1" : "0")
                .put("rt_status_id", s.retweetId == 0 ? "" : String.valueOf(s.retweetId))
                .put("user", accounts.brief(accounts.user(s.authorId), r))
                .put("text", isLong ? shorten(s.text) : s.text)
                .put("is_long_text", isLong ? "1" : "0")
                .put("long_text_url", "")
                .put("storaged", me.stored.contains(s.id))
                .put("comment_count", s.comments.size())
                .put("like_count", s.praisedBy.size())
                .put("like_list", likeList.toString())
                .put("modified_at", time)
                .put("created_at", time)
                .put("source_name", SOURCE_NAME)
                .put("at", at(s.at))
                .put("comment_list", s.comments.isEmpty()
                        ? new JSONObject() : json(s.comments.get(s.comments.size() - 1), r))
                .put("accessory", accessory);
    }

    /** Shape C. */
    private JSONObject json(Comment c, Request r) {
        return new JSONObject()
                .put("id", String.valueOf(c.id))
                .put("user", accounts.brief(accounts.user(c.authorId), r))
                .put("text", c.text)
                .put("created_at", String.valueOf(c.createdAt))
                .put("source_name", SOURCE_NAME)
                .put("at", at(c.at));
    }

    /** Shape AT. */
    private JSONArray at(Map<Integer, String> at) {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> m : at.entrySet()) {
            list.put(person(m.getKey(), m.getValue()));
        }
        return list;
    }

    /** {"id","name"} of a user (name as written for an unknown id). */
    private JSONObject person(int uid, String writtenName) {
        return new JSONObject().put("id", String.valueOf(uid)).put("name", accounts.name(uid, writtenName));
    }

    /** {"text","user":{"id","name"},"at"} of a quoted status or comment. */
    private JSONObject quote(String text, int authorId, Map<Integer, String> at) {
        return new JSONObject().put("text", text).put("user", person(authorId, "")).put("at", at(at));
    }

    /** Text with [@i] replaced by @name. */
    private String expand(String text, Map<Integer, String> at) {
        int i = 0;
        for (Map.Entry<Integer, String> m : at.entrySet()) {
            text = text.replace("[@" + i++ + "]", "@" + accounts.name(m.getKey(), m.getValue()));
        }
        return text;
    }

    /** The list form of a long text: its start, not cutting a [@i] placeholder in two. */
    private static String shorten(String text) {
        String cut = text.substring(0, LIST_TEXT_LIMIT);
        int open = cut.lastIndexOf('[');
        return open > cut.lastIndexOf(']') ? cut.substring(0, open) : cut;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items) {
        items.sort((a, b) -> Long.compare(Long.parseLong(b.getString("created_at")),
                Long.parseLong(a.getString("created_at"))));
        return items;
    }

    private static List<JSONObject> page(List<JSONObject> items, Request r) {
        int size = Math.max(1, r.intParam("pagesize", 20));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * size;
        if (from >= items.size()) {
            return Collections.emptyList();
        }
        return items.subList(from, Math.min(items.size(), from + size));
    }
}
