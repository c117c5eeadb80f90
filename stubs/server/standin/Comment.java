/*
 * Stand-in for the app's API server, which can't be had: one comment on a status.
 */
package standin;

import java.util.Map;

final class Comment {
    final int id;
    final int statusId;
    final int authorId;
    /** The comment this one replies to, 0 for none. */
    final int replyTo;
    /** Text with each @-mention replaced by [@i]. */
    final String text;
    /** Mentioned user id -> name as written; entry i fills [@i]. */
    final Map<Integer, String> at;
    /** Unix seconds, unique among comments so that it can serve as a paging cursor. */
    final long createdAt;

    Comment(int id, int statusId, int authorId, int replyTo, String text, Map<Integer, String> at,
            long createdAt) {
        this.id = id;
        this.statusId = statusId;
        this.authorId = authorId;
        this.replyTo = replyTo;
        this.text = text;
        this.at = at;
        this.createdAt = createdAt;
    }
}
