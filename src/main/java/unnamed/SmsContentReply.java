package unnamed;

/**
 * Reply of /register/smscontent.json: the number to text and the text to send it.
 */
public final class SmsContentReply {
	public String mobile;
	public String message;

	public SmsContentReply(EntryScreen owner, String json) {
		JsonObject data = new JsonObject(json);
		this.mobile = data.getString("mobile");
		this.message = data.getString("message");
	}
}
