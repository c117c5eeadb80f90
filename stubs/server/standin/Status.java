/*
 * Stand-in for the app's API server, which can't be had: one shared status ("MO分享") with its
 * comments and praises.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Status {
    /** An attached image: type "pic", "file" or "audio" and the id of the held bytes. */
    static final class Attachment {
        final String type;
        final int image;

        Attachment(String type, int image) {
            this.type = type;
            this.image = image;
        }
    }

    final int id;
    final int authorId;
    /** Text with each @-mention replaced by [@i]. */
    final String text;
    /** Mentioned user id -> name as written; entry i fills [@i]. */
    final Map<Integer, String> at;
    /** The forwarded status, 0 for an original one. */
    final int retweetId;
    final List<Attachment> attachments;
    /** Unix seconds, unique among statuses so that it can serve as a paging cursor. */
    final long createdAt;
    /** Oldest first. */
    final List<Comment> comments = new ArrayList<>();
    final Set<Integer> praisedBy = new LinkedHashSet<>();

    Status(int id, int authorId, String text, Map<Integer, String> at, int retweetId,
            List<Attachment> attachments, long createdAt) {
        this.id = id;
        this.authorId = authorId;
        this.text = text;
        this.at = at;
        this.retweetId = retweetId;
        this.attachments = attachments;
        this.createdAt = createdAt;
    }
}
