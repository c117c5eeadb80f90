/*
 * Stand-in for the app's API server, which can't be had: accounts and profiles. Trial accounts by
 * device id, activation of a mobile by a verification code (the SMS is simulated by printing it),
 * real name + password, login by zone + mobile + password, OAuth tokens, the profile card, avatar,
 * Weibo binding and the version check.
 */
package standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {
    /** Name of a trial account until it is given one (the app tests for this very text). */
    static final String TRIAL_NAME = "体验用户";
    private static final int FREE_SMS = 10;
    /** Where /register/smscontent.json tells the phone to text, and what. */
    private static final String REGISTER_SMS_NUMBER = "10690000";
    private static final String REGISTER_SMS_TEXT = "MO注册";

    private static final class Session {
        final int userId;
        final String secret;

        Session(int userId, String secret) {
            this.userId = userId;
            this.secret = secret;
        }
    }

    /** A verification code sent to a mobile, waiting to be checked; it proves the mobile for userId. */
    private static final class PendingCode {
        final String zone;
        final String code;
        final int userId;

        PendingCode(String zone, String code, int userId) {
            this.zone = zone;
            this.code = code;
            this.userId = userId;
        }
    }

    private final ApiServer server;
    private final String newVersion;
    private final String publishDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> trialByDevice = new HashMap<>();
    private final Map<String, PendingCode> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private int nextUserId = 1;

    Accounts(ApiServer server, String newVersion) {
        this.server = server;
        this.newVersion = newVersion;
    }

    // ---- lookups used by the other parts ----------------------------------------------------

    User user(int id) {
        return users.get(id);
    }

    /** The user whose mobile has the same digits, or null. */
    User byMobile(String mobile) {
        String key = digits(mobile);
        if (key.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.mobile.equals(key)) {
                return u;
            }
        }
        return null;
    }

    /** Phone number reduced to its digits, without a leading 0086 / 86 country code. */
    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (d.startsWith("0086")) {
            return d.substring(4);
        }
        if (d.startsWith("86") && d.length() == 13) {
            return d.substring(2);
        }
        return d;
    }

    /** Current name of a user, or the given name for an unknown id. */
    String name(int id, String fallback) {
        User u = users.get(id);
        return u == null ? fallback : u.name;
    }

    /** Shape U: {"id","name","avatar"}. */
    JSONObject brief(User u, Request r) {
        return new JSONObject().put("id", String.valueOf(u.id)).put("name", u.name).put("avatar", avatarUrl(u, r));
    }

    /** The user's phones as the card shows them: the mobile first, preferred. */
    static JSONArray tels(User u) {
        JSONArray tels = new JSONArray();
        if (!u.mobile.isEmpty()) {
            tels.put(new JSONObject().put("type", "cell").put("value", u.mobile).put("pref", true));
        }
        for (String[] tel : u.tels) {
            tels.put(new JSONObject().put("type", tel[0]).put("value", tel[1]).put("pref", false));
        }
        return tels;
    }

    static JSONArray emails(User u) {
        JSONArray emails = new JSONArray();
        for (String[] email : u.emails) {
            emails.put(new JSONObject().put("type", email[0]).put("value", email[1]));
        }
        return emails;
    }

    String avatarUrl(User u, Request r) {
        return server.images.url(u.avatar == 0 ? server.images.defaultAvatar : u.avatar, r);
    }

    String lastCode(String mobile) {
        return lastCodes.get(digits(mobile));
    }

    /** The user whose token signed the request, or ApiError 401. */
    User authenticate(Request r) {
        Map<String, String> oauth = OAuth.parseHeader(r.authorization);
        if (oauth == null) {
            throw new ApiError(401, "no OAuth Authorization header");
        }
        Session session = sessions.get(oauth.get("oauth_token"));
        if (session == null) {
            throw new ApiError(401, "unknown oauth_token");
        }
        if (!OAuth.verify(r, oauth, session.secret)) {
            throw new ApiError(401, "bad signature; base string " + OAuth.baseString(r.method, r, oauth));
        }
        return users.get(session.userId);
    }

    // ---- getting an account --------------------------------------------------------------------

    /** /user/login.json {zone_code, mobile, password, client_id, device_id}. */
    Reply login(Request r) {
        JSONObject b = r.json();
        User u = byMobile(b.optString("mobile"));
        String zone = digits(b.optString("zone_code"));
        if (u == null || u.password.isEmpty() || !u.password.equals(b.optString("password"))
                || !zone.isEmpty() && !zone.equals(u.zone)) {
            throw new ApiError(400, "wrong mobile or password");
        }
        return Reply.json(newSession(u)
                .put("name", u.name)
                .put("avatar", avatarUrl(u, r))
                .put("status", String.valueOf(u.status)));
    }

    /** /register/exp.json {device_id, source}: the trial account of that device, or a new one. */
    Reply registerTrial(Request r) {
        String device = r.json().optString("device_id");
        Integer known = trialByDevice.get(device);
        User u = known == null ? null : users.get(known);
        if (u == null || u.status != User.TRIAL) {
            u = new User(nextUserId++, FREE_SMS);
            u.name = TRIAL_NAME;
            users.put(u.id, u);
            if (!device.isEmpty()) {
                trialByDevice.put(device, u.id);
            }
        }
        return Reply.json(newSession(u));
    }

    /** /register/exp_create.json {mobile, zone_code, ...}: texts a code proving the mobile for the caller. */
    Reply expCreate(Request r) {
        JSONObject b = r.json();
        String mobile = requireMobile(b.optString("mobile"));
        User owner = byMobile(mobile);
        if (owner != null && owner != r.caller) {
            throw new ApiError(400, "mobile already registered");
        }
        sendCode(zoneOf(b), mobile, r.caller.id);
        return Reply.ok();
    }

    /** /register/init_password.json {mobile, zone_code}: texts a new code for that mobile. */
    Reply initPassword(Request r) {
        JSONObject b = r.json();
        String mobile = requireMobile(b.optString("mobile"));
        PendingCode pending = pendingCodes.get(mobile);
        User owner = byMobile(mobile);
        int userId = pending != null ? pending.userId : owner != null ? owner.id : 0;
        if (userId == 0) {
            throw new ApiError(400, "no account waits for that mobile");
        }
        sendCode(zoneOf(b), mobile, userId);
        return Reply.ok();
    }

    /**
     * /register/exp_verify.json {mobile, zone_code, password = the code}: the mobile becomes the
     * account's; a not yet complete account gets the code as its password, so it can log in.
     */
    Reply expVerify(Request r) {
        JSONObject b = r.json();
        String mobile = digits(b.optString("mobile"));
        PendingCode pending = pendingCodes.get(mobile);
        if (pending == null || !pending.code.equals(b.optString("password").trim())) {
            throw new ApiError(400, "wrong verification code");
        }
        User u = users.get(pending.userId);
        User owner = byMobile(mobile);
        if (owner != null && owner != u) {
            throw new ApiError(400, "mobile already registered");
        }
        pendingCodes.remove(mobile);
        u.mobile = mobile;
        u.zone = pending.zone;
        if (u.status < User.COMPLETE) {
            u.password = pending.code;
            u.status = User.MOBILE_VERIFIED;
        }
        return Reply.json(new JSONObject().put("user_status", String.valueOf(u.status)));
    }

    /** /register/smscontent.json: the number and text for registering by sending an SMS. */
    Reply smsContent(Request r) {
        return Reply.json(new JSONObject().put("mobile", REGISTER_SMS_NUMBER).put("message", REGISTER_SMS_TEXT));
    }

    /** /user/personal.json {realname, password}: completes an account whose mobile is verified. */
    Reply personal(Request r) {
        JSONObject b = r.json();
        String name = b.optString("realname").trim();
        String password = b.optString("password");
        if (r.caller.mobile.isEmpty() || name.isEmpty() || password.isEmpty()) {
            throw new ApiError(400, "needs a verified mobile, a real name and a password");
        }
        r.caller.name = name;
        r.caller.password = password;
        r.caller.status = User.COMPLETE;
        return Reply.json(new JSONObject().put("user_status", String.valueOf(r.caller.status)));
    }

    private JSONObject newSession(User u) {
        String token = randomHex(16);
        String secret = randomHex(16);
        sessions.put(token, new Session(u.id, secret));
        return new JSONObject()
                .put("uid", String.valueOf(u.id))
                .put("oauth_token", token)
                .put("oauth_token_secret", secret)
                .put("qname", "q" + u.id);
    }

    private void sendCode(String zone, String mobile, int userId) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(mobile, new PendingCode(zone, code, userId));
        lastCodes.put(mobile, code);
        System.out.println("SMS to " + zone + " " + mobile + ": verification code " + code);
    }

    private static String zoneOf(JSONObject body) {
        String zone = digits(body.optString("zone_code"));
        return zone.isEmpty() ? "86" : zone;
    }

    private static String requireMobile(String mobile) {
        String d = digits(mobile);
        if (d.length() < 5) {
            throw new ApiError(400, "bad mobile number");
        }
        return d;
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // ---- the profile ---------------------------------------------------------------------------

    /** /user/show/<id>.json: profile shape P as the caller sees it. */
    Reply show(Request r) {
        User u = users.get(Request.toInt(r.pathId, 0));
        if (u == null) {
            throw new ApiError(400, "no such user");
        }
        boolean inContacts = server.contacts.holds(r.caller, u.id);
        JSONArray urls = new JSONArray();
        if (!u.weibo.isEmpty()) {
            urls.put(new JSONObject().put("type", "weibo.com").put("value", "http://weibo.com/" + u.weibo));
        }
        JSONArray tels = tels(u);
        JSONArray emails = emails(u);
        return Reply.json(new JSONObject()
                .put("user_id", u.id)
                .put("name", u.name)
                .put("gender", u.gender)
                .put("animal_sign", "")
                .put("zodiac", "")
                .put("residence", u.residence)
                .put("note", u.note)
                .put("organization", u.organization)
                .put("avatar", avatarUrl(u, r))
                .put("user_link", inContacts ? 1 : 0)
                .put("in_my_contact", inContacts)
                .put("urls", urls)
                .put("birthday", u.birthday)
                .put("lunar_bday", "")
                .put("is_hide_year", u.hideYear)
                .put("is_lunar", u.lunar)
                .put("user_status", u.status)
                .put("emails", emails)
                .put("tels", tels)
                .put("completed", completed(u)));
    }

    /** Share of the ten card items that are filled, in percent. */
    private static int completed(User u) {
        boolean[] filled = {
            !u.name.isEmpty() && !u.name.equals(TRIAL_NAME), u.gender != 0, !u.birthday.isEmpty(),
            !u.residence.isEmpty(), !u.organization.isEmpty(), !u.note.isEmpty(), u.avatar != 0,
            !u.mobile.isEmpty(), !u.emails.isEmpty(), !u.weibo.isEmpty()
        };
        int count = 0;
        for (boolean f : filled) {
            if (f) {
                count++;
            }
        }
        return count * 100 / filled.length;
    }

    /**
     * /user/update.json: changes the keys present. emails and tels replace the lists (the app
     * leaves the preferred tel, the mobile, out of tels).
     */
    Reply update(Request r) {
        JSONObject b = r.json();
        User u = r.caller;
        if (!b.optString("name").trim().isEmpty()) {
            u.name = b.optString("name").trim();
        }
        u.gender = b.optInt("gender", u.gender);
        u.birthday = b.optString("birthday", u.birthday);
        u.hideYear = b.optBoolean("is_hide_year", u.hideYear);
        u.lunar = b.optBoolean("is_lunar", u.lunar);
        u.residence = b.optString("residence", u.residence);
        u.organization = b.optString("organization", u.organization);
        u.note = b.optString("note", u.note);
        if (b.has("emails")) {
            u.emails = typedValues(b.optJSONArray("emails"), "");
        }
        if (b.has("tels")) {
            u.tels = typedValues(b.optJSONArray("tels"), u.mobile);
        }
        return Reply.ok();
    }

    /** {type, value} pairs of a JSON list, leaving out empty values and the given phone number. */
    private static List<String[]> typedValues(JSONArray list, String phoneToSkip) {
        List<String[]> values = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            String value = item == null ? "" : item.optString("value").trim();
            boolean skip = !phoneToSkip.isEmpty() && digits(value).equals(phoneToSkip);
            if (!value.isEmpty() && !skip) {
                values.add(new String[] {item.optString("type"), value});
            }
        }
        return values;
    }

    /** /photo/update_avatar.json {original_content: Base64 image}: answers {"src"}. */
    Reply updateAvatar(Request r) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(r.json().optString("original_content"));
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "original_content is not Base64");
        }
        if (bytes.length == 0) {
            throw new ApiError(400, "no image");
        }
        r.caller.avatar = server.images.add(bytes);
        return Reply.json(new JSONObject().put("src", avatarUrl(r.caller, r)));
    }

    /**
     * /user/change_mobile.json {password, new_mobile}: texts a code to the new mobile; it becomes
     * the account's when the code is checked with exp_verify.
     */
    Reply changeMobile(Request r) {
        JSONObject b = r.json();
        User u = r.caller;
        if (u.password.isEmpty() || !u.password.equals(b.optString("password"))) {
            throw new ApiError(400, "wrong password");
        }
        String mobile = requireMobile(b.optString("new_mobile"));
        User owner = byMobile(mobile);
        if (owner != null && owner != u) {
            throw new ApiError(400, "mobile already registered");
        }
        sendCode(u.zone.isEmpty() ? "86" : u.zone, mobile, u.id);
        return Reply.ok();
    }

    /** /bind/create.json {username, password, site, follow}: 409 when another user bound that name. */
    Reply bind(Request r) {
        String name = r.json().optString("username").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, "no username");
        }
        for (User other : users.values()) {
            if (other != r.caller && other.weibo.equalsIgnoreCase(name)) {
                throw new ApiError(409, "that Weibo account is bound to another user");
            }
        }
        r.caller.weibo = name;
        return Reply.ok();
    }

    /** /bind/destroy.json {site}. */
    Reply unbind(Request r) {
        r.caller.weibo = "";
        return Reply.ok();
    }

    /** /upgrade.json {version, ...}: 400 unless a newer version was configured. */
    Reply upgrade(Request r) {
        String current = r.json().optString("version");
        if (newVersion == null || compareVersions(newVersion, current) <= 0) {
            throw new ApiError(400, "no newer version");
        }
        return Reply.json(new JSONObject()
                .put("current_version", newVersion)
                .put("file_size", "0")
                .put("publish_date", publishDate)
                .put("download_url", r.base() + "/download/" + newVersion + ".jad")
                .put("remark", "version " + newVersion));
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Request.toInt(x[i].replaceAll("[^0-9]", ""), 0) : 0;
            int q = i < y.length ? Request.toInt(y[i].replaceAll("[^0-9]", ""), 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
