/*
 * Holds profile fields and turns them into JSON text. toQueryString writes sex and birth year,
 * month and day under the keys in profileKeys. toContentString writes only signature, under
 * original_content. A failed put is printed, and whatever was built so far is still returned.
 */
package unnamed;

public final class UserProfile {
	public String sex;
	public String birthYear;
	public String birthMonth;
	public String birthDay;
	public String signature;
	private String[] profileKeys;

	public UserProfile() {
		this.profileKeys = new String[] { "sex", "birthyear", "birthmonth",
				"birthday", "sign" };
	}

	public final String toQueryString() {
		JsonObject json = new JsonObject();

		try {
			json.put(this.profileKeys[0], this.sex);
			json.put(this.profileKeys[1], this.birthYear);
			json.put(this.profileKeys[2], this.birthMonth);
			json.put(this.profileKeys[3], this.birthDay);
		} catch (DataTransferException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	public final String toContentString() {
		JsonObject json = new JsonObject();

		try {
			json.put("original_content", this.signature);
		} catch (DataTransferException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
