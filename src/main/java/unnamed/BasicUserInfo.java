/*
 * Parses a JSON string into profile fields, copying id, avatar and gender directly and building
 * name and birthday by joining several keys.
 */
package unnamed;

public final class BasicUserInfo {
  public String userId;
  public String name;
  public String gender;
  public String birthday;
  public String avatarUrl;

  public BasicUserInfo(String jsonStr) {
    this.userId = null;
    this.name = null;
    this.gender = null;
    this.birthday = null;
    this.avatarUrl = null;
    JsonObject json = new JsonObject(jsonStr);
    this.userId = json.getString("id");
    this.avatarUrl = json.getString("avatar");
    // Family and given names are joined with no separator between them.
    this.name = new StringBuffer(String.valueOf(json.getString("family_name"))).append(json.getString("given_name")).toString();
    this.gender = json.getString("gender");
    // The date is built as year-month-day with no padding, so values 1990, 5 and 3 give 1990-5-3.
    this.birthday = new StringBuffer(String.valueOf(json.getString("birthyear"))).append("-").append(json.getString("birthmonth")).append("-").append(json.getString("birthday")).toString();
    json.getString("sign");
  }
}
