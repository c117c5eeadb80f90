/*
 * Stand-in for the app's API server, which can't be had: each user's address book (contact cards
 * of shape V) and which users a user is linked to. A contact is linked to the user whose mobile
 * has the same digits as one of its tels, or to the user whose card was saved into it.
 */
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class Contacts {
    private static final String[] TEXT_KEYS = {
        "formatted_name", "family_name", "given_name", "prefix", "suffix", "phonetic", "nickname",
        "birthday", "organization", "department", "title", "note"
    };
    private static final String[] LIST_KEYS = {
        "emails", "tels", "addresses", "urls", "ims", "events", "relations"
    };

    private final ApiServer server;
    private final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    private int nextId = 1;

    Contacts(ApiServer server) {
        this.server = server;
    }

    // ---- links ---------------------------------------------------------------------------------

    /** Id of the user a contact stands for, 0 for none. */
    int linkedUser(Contact c) {
        if (c.savedUserId != 0 && server.accounts.user(c.savedUserId) != null) {
            return c.savedUserId;
        }
        JSONArray tels = c.card.optJSONArray("tels");
        for (int i = 0; tels != null && i < tels.length(); i++) {
            JSONObject tel = tels.optJSONObject(i);
            User u = tel == null ? null : server.accounts.byMobile(tel.optString("value"));
            if (u != null) {
                return u.id;
            }
        }
        return 0;
    }

    /** Ids of the users the owner's contacts stand for. */
    Set<Integer> linkedUsers(User owner) {
        Set<Integer> ids = new HashSet<>();
        for (Contact c : contacts.values()) {
            if (c.ownerId == owner.id) {
                ids.add(linkedUser(c));
            }
        }
        ids.remove(0);
        return ids;
    }

    boolean holds(User owner, int userId) {
        return linkedUsers(owner).contains(userId);
    }

    // ---- endpoints -----------------------------------------------------------------------------

    /** /contact.json?contact_group_id=all&info=1: the caller's contacts, shape CI. */
    Reply list(Request r) {
        JSONArray list = new JSONArray();
        for (Contact c : contacts.values()) {
            if (c.ownerId == r.caller.id) {
                String phonetic = c.card.optString("phonetic");
                list.put(new JSONObject()
                        .put("id", c.id)
                        .put("modified_at", c.modifiedAt)
                        .put("formatted_name", formattedName(c))
                        .put("telephone", preferredTel(c))
                        .put("phonetic", phonetic)
                        .put("sort", phonetic.isEmpty() ? "#" : phonetic.substring(0, 1).toUpperCase())
                        .put("user_id", linkedUser(c)));
            }
        }
        return Reply.json(list);
    }

    /** /contact/show/<id>.json: one card, shape V. */
    Reply show(Request r) {
        return Reply.json(card(owned(r.caller, r.pathId)));
    }

    /** /contact/show_batch.json {ids:"1,2,3"}: the caller's cards among those ids. */
    Reply showBatch(Request r) {
        JSONArray cards = new JSONArray();
        for (String id : r.json().optString("ids").split(",")) {
            Contact c = contacts.get(Request.toInt(id, 0));
            if (c != null && c.ownerId == r.caller.id) {
                cards.put(card(c));
            }
        }
        return Reply.json(cards);
    }

    /** /contact/update/<id>.json {V fields, modified_at, mode}: 409 when modified_at is stale. */
    Reply update(Request r) {
        Contact c = owned(r.caller, r.pathId);
        JSONObject b = r.json();
        if (b.optLong("modified_at", 0) < c.modifiedAt) {
            throw new ApiError(409, "contact changed since " + b.optLong("modified_at", 0));
        }
        c.card = cardFields(b);
        c.modifiedAt = Math.max(ApiServer.now(), c.modifiedAt + 1);
        return Reply.json(new JSONObject().put("id", c.id).put("modified_at", c.modifiedAt));
    }

    /** /contact/create_batch.json {data:{"1<i>":V,...}}: answers {"1<i>":{status:201,id,modified_at}}. */
    Reply createBatch(Request r) {
        JSONObject data = r.json().optJSONObject("data");
        JSONObject answer = new JSONObject();
        if (data != null) {
            for (String key : new TreeSet<>(data.keySet())) {
                JSONObject card = data.optJSONObject(key);
                if (card == null) {
                    answer.put(key, new JSONObject().put("status", 400));
                    continue;
                }
                Contact c = add(r.caller, cardFields(card), 0);
                answer.put(key, new JSONObject().put("status", 201).put("id", c.id).put("modified_at", c.modifiedAt));
            }
        }
        return Reply.json(answer);
    }

    /** /contact/destroy_batch.json {ids:"1,2"}. */
    Reply destroyBatch(Request r) {
        for (String id : r.json().optString("ids").split(",")) {
            Contact c = contacts.get(Request.toInt(id, 0));
            if (c != null && c.ownerId == r.caller.id) {
                contacts.remove(c.id);
            }
        }
        return Reply.ok();
    }

    /**
     * /contact/create_at.json [{name, mobile:[...]},...]: for each entry the user having one of
     * those mobiles, [{user_id, pref_mobile}] in the same order (user_id 0 when none).
     */
    Reply createAt(Request r) {
        JSONArray entries = r.jsonArray();
        JSONArray answer = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            JSONArray mobiles = entry == null ? null : entry.optJSONArray("mobile");
            int userId = 0;
            String prefMobile = "";
            for (int j = 0; mobiles != null && j < mobiles.length(); j++) {
                String mobile = mobiles.optString(j);
                User u = server.accounts.byMobile(mobile);
                if (j == 0 || u != null) {
                    prefMobile = mobile;
                }
                if (u != null) {
                    userId = u.id;
                    break;
                }
            }
            answer.put(new JSONObject().put("user_id", userId).put("pref_mobile", prefMobile));
        }
        return Reply.json(answer);
    }

    /** /contact/save.json {id}: puts that user's card into the caller's contacts (once). */
    Reply save(Request r) {
        User u = server.accounts.user(Request.toInt(r.json().optString("id"), 0));
        if (u == null || u == r.caller) {
            throw new ApiError(400, "no such other user");
        }
        if (!holds(r.caller, u.id)) {
            JSONObject card = new JSONObject()
                    .put("formatted_name", u.name)
                    .put("organization", u.organization)
                    .put("note", u.note);
            add(r.caller, card.put("tels", Accounts.tels(u)).put("emails", Accounts.emails(u)), u.id);
        }
        return Reply.ok();
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Contact add(User owner, JSONObject card, int savedUserId) {
        Contact c = new Contact(nextId++, owner.id, card, ApiServer.now(), savedUserId);
        contacts.put(c.id, c);
        return c;
    }

    private Contact owned(User owner, String id) {
        Contact c = contacts.get(Request.toInt(id, 0));
        if (c == null || c.ownerId != owner.id) {
            throw new ApiError(400, "no such contact");
        }
        return c;
    }

    /** The card fields of a V object sent by the app (other keys are the server's). */
    private static JSONObject cardFields(JSONObject v) {
        JSONObject card = new JSONObject();
        for (String key : TEXT_KEYS) {
            card.put(key, v.optString(key));
        }
        for (String key : LIST_KEYS) {
            JSONArray list = v.optJSONArray(key);
            if (list != null) {
                card.put(key, list);
            }
        }
        return card;
    }

    /** Shape V. */
    private JSONObject card(Contact c) {
        JSONObject v = new JSONObject();
        for (String key : TEXT_KEYS) {
            v.put(key, c.card.optString(key));
        }
        for (String key : LIST_KEYS) {
            v.put(key, c.card.optJSONArray(key) == null ? new JSONArray() : c.card.optJSONArray(key));
        }
        User u = server.accounts.user(linkedUser(c));
        return v.put("formatted_name", formattedName(c))
                .put("id", c.id)
                .put("modified_at", c.modifiedAt)
                .put("user_id", u == null ? 0 : u.id)
                .put("name", u == null ? "" : u.name)
                .put("user_status", u == null ? 0 : u.status)
                .put("user_link", u == null ? 0 : 1)
                .put("gender", u == null ? 0 : u.gender)
                .put("residence", u == null ? "" : u.residence)
                .put("lunar_bday", "")
                .put("is_lunar", false)
                .put("animal_sign", "")
                .put("zodiac", "")
                .put("health", "");
    }

    /** formatted_name, else family + given name, else nickname, organization or first tel. */
    private static String formattedName(Contact c) {
        JSONObject card = c.card;
        String name = card.optString("formatted_name").trim();
        if (name.isEmpty()) {
            name = (card.optString("family_name") + card.optString("given_name")).trim();
        }
        if (name.isEmpty()) {
            name = card.optString("nickname").trim();
        }
        if (name.isEmpty()) {
            name = card.optString("organization").trim();
        }
        return name.isEmpty() ? preferredTel(c) : name;
    }

    /** The tel marked pref, else the first one, else "". */
    private static String preferredTel(Contact c) {
        JSONArray tels = c.card.optJSONArray("tels");
        String first = "";
        for (int i = 0; tels != null && i < tels.length(); i++) {
            JSONObject tel = tels.optJSONObject(i);
            if (tel == null) {
                continue;
            }
            if (tel.optBoolean("pref")) {
                return tel.optString("value");
            }
            if (first.isEmpty()) {
                first = tel.optString("value");
            }
        }
        return first;
    }
}
