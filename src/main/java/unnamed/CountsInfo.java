/*
 * Reads counters and a binding flag from JSON; applyCounts then copies the counts into AppConfig.
 */
package unnamed;

public final class CountsInfo {
  private String summary = null;
  private String aboutMe = null;
  private int smsCount;
  private String[] countKeys = new String[]{"message_count", "aboutme_count"};

  public CountsInfo(String data) {
    JsonObject json = new JsonObject(data);
    this.aboutMe = json.optString(this.countKeys[1]);
    // A non-numeric sms_count throws NumberFormatException. bind_weibo goes to AppConfig right
    // away, not in applyCounts.
    this.smsCount = Integer.valueOf(json.optString("sms_count"));
    AppConfig.weiboBound = json.optBoolean("bind_weibo", true);
  }

  /**
   * aboutMeCount is overwritten only by a non-null value, while freeSmsCount is always overwritten.
   */
  public final void applyCounts() {
    if (this.aboutMe != null) {
      AppConfig.aboutMeCount = this.aboutMe;
    }

    AppConfig.freeSmsCount = this.smsCount;
  }
}
