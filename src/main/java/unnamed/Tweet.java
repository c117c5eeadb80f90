/*
 * Builds one post from a JSON string. Id, text, time and source come from the top level, and the
 * author fields come from the nested "user" object. Each entry of the "at" array becomes a
 * ContactRecord in mentions.
 */
package unnamed;

import java.util.Vector;

public final class Tweet {

    public String tweetId;
    public String userId;
    public String userName;
    public String avatarUrl;
    public String text;
    public String createdAt;
    public String sourceName;
    public Vector mentions;

    public Tweet(String jsonData) throws DataTransferException {
        mentions = new Vector();
        JsonObject obj = new JsonObject(jsonData);
        tweetId = obj.getString("id");
        userId = obj.getObject("user").getString("id");
        userName = obj.getObject("user").getString("name");
        avatarUrl = obj.getObject("user").getString("avatar");
        text = obj.getString("text");
        createdAt = obj.getString("created_at");
        // A created_at shorter than 12 characters gets four zeros appended, so an 8-character
        // value becomes 12 characters.
        if (createdAt.length() < 12) {
            createdAt += "0000";
        }
        sourceName = obj.getString("source_name");
        JsonArray ats = new JsonArray(obj.getString("at"));
        for (int i = 0, len = ats.length(); i < len; i++) {
            IdNamePair pair = new IdNamePair(ats.get(i));
            ContactRecord cr = new ContactRecord();
            cr.userId = pair.userId;
            cr.displayName = pair.userName;
            // The i-th "at" entry replaces the placeholder "[@i]". Example: with entry 0 named X,
            // "hi [@0]" becomes "hi @X". Mentions keep the same index order.
            text = CommonUtils.replaceAll(text, "[@" + i + "]", "@"
                    + cr.displayName);
            mentions.addElement(cr);
        }

    }
}
