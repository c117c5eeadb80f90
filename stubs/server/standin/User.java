/*
 * Stand-in for the app's API server, which can't be had: one account with its card, its login
 * and its per-user marks (favourites, hidden statuses, about-me items already read).
 */
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class User {
    /** user_status values. */
    static final int TRIAL = 0;
    static final int MOBILE_VERIFIED = 1;
    static final int COMPLETE = 4;

    final int id;
    int status = TRIAL;
    String zone = "";
    /** Digits only; "" until a verification code for it was checked. */
    String mobile = "";
    String password = "";
    String name = "";
    int gender;
    String birthday = "";
    boolean hideYear;
    boolean lunar;
    String residence = "";
    String organization = "";
    String note = "";
    /** {type, value} pairs; tels never hold the mobile, which the card shows as the preferred tel. */
    List<String[]> emails = new ArrayList<>();
    List<String[]> tels = new ArrayList<>();
    /** Image id of the avatar, 0 = none. */
    int avatar;
    /** Bound Weibo user name, "" = none. */
    String weibo = "";
    int smsCount;
    final Set<Integer> stored = new HashSet<>();
    final Set<Integer> hidden = new HashSet<>();
    final Set<String> seenAboutMe = new HashSet<>();

    User(int id, int smsCount) {
        this.id = id;
        this.smsCount = smsCount;
    }
}
