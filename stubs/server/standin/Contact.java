/*
 * Stand-in for the app's API server, which can't be had: one entry of a user's address book.
 */
package standin;

import org.json.JSONObject;

final class Contact {
    final int id;
    final int ownerId;
    /** The card fields of shape V as the app sent them (names, tels, emails, ...). */
    JSONObject card;
    long modifiedAt;
    /** The user whose card was saved with /contact/save.json, else 0. */
    final int savedUserId;

    Contact(int id, int ownerId, JSONObject card, long modifiedAt, int savedUserId) {
        this.id = id;
        this.ownerId = ownerId;
        this.card = card;
        this.modifiedAt = modifiedAt;
        this.savedUserId = savedUserId;
    }
}
