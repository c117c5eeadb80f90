/*
 * Runs a login through the OAuth requesters and stores the outcome in AppConfig. login snapshots
 * the current token and secret and posts a JSON body of credentials and device id. handle then
 * either sends the next request in the chain or reports to the listener. A successful 1001 or 1101
 * reply copies user fields and persists them with saveMainData, and a failed 1002 or 1003 reply
 * restores the snapshot.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Login chain, keyed by packet.requestCode: 1001 is the direct login, 1002 leads to the access-token
 * request 1003, 1003 leads to the profile request 1101, and 1102 applies counts.
 */
public final class LoginTask implements ActionHandler {

	private ResponseListener listener;
	private String zoneCode;
	private String mobile;
	private String password;
	private String deviceId;
	private int requestCode;
	/**
	 * These are static, so every instance shares the snapshot from the latest login call; the
	 * static block starts both empty.
	 */
	private static String savedToken;
	private static String savedSecret;

	static {
		LoginTask.savedToken = "";
		LoginTask.savedSecret = "";
	}

	private String buildLoginBody() {
		final JsonObject json = new JsonObject();
		try {
			// Reuses the stored id when one is present. On a successful 1001 it is written back to
			// AppConfig.deviceId, so later logins send the same id.
			this.deviceId = (AppConfig.deviceId.equals("") ? CommonUtils.generateUuid() : AppConfig.deviceId);
			json.put("zone_code", this.zoneCode);
			json.put("mobile", this.mobile);
			json.put("password", this.password);
			json.put("client_id", "6");
			json.put("device_id", this.deviceId);
		}
		catch (final JsonException ex) {
			ex.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Skips the key and one following character, then takes the text up to the next ampersand or
	 * the end. Example: key oauth_token in oauth_token=abc&x=1 gives abc. A missing key gives an
	 * empty string.
	 */
	private static String extractParam(final String text, final String key) {
		String value = "";
		int start;
		if ((start = text.indexOf(key)) >= 0) {
			final int end = text.indexOf("&", start);
			if (end >= 0) {
				value = text.substring(text.indexOf(key) + key.length() + 1, end);
			}
			else {
				value = text.substring(text.indexOf(key) + key.length() + 1);
			}
		}
		System.out.println(value);
		return value;
	}

	public final void login(final ResponseListener listener, final String mobile, final String password, final String zoneCode) {
		this.listener = listener;
		this.requestCode = 1001;
		LoginTask.savedToken = AppConfig.oauthToken;
		LoginTask.savedSecret = AppConfig.oauthTokenSecret;
		this.zoneCode = zoneCode;
		this.mobile = mobile;
		this.password = password;
		// If the encoding is unsupported, bytes stays null and the request is still sent.
		byte[] bytes = null;
		try {
			bytes = this.buildLoginBody().getBytes(RecordStoreManager.getEncodingName());
		}
		catch (final UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		new OAuthRequester(this).sendRequest(bytes, "POST", ApiRequest.baseUrl + "/user/login.json", this.requestCode, false, false);
	}

	@Override
	public final void handle(final int kind, final Packet packet) {
		// Only event 1 carries a response. Its packet.responseCode is compared with 200 and passed on
		// as the result code.
		switch (kind) {
		case 1:
			switch (packet.requestCode) {
			case 1002: {
				if (packet.responseCode == 200) {
					// Parsing starts at the first brace, so any text before the JSON is skipped.
					// The verifier is stored before the access-token request goes out.
					try {
						final String s = new String(packet.body, RecordStoreManager.getEncodingName());
						System.out.println(s);
						AppConfig.oauthVerifier = new JsonObject(s.substring(s.indexOf("{"))).getString("verifier");
						this.requestCode = 1003;
						new OAuthRequester(this).send(null, "POST", ApiRequest.baseUrl + "/oauth/access_token", this.requestCode);
						return;
					}
					catch (final Exception ex) {
						// The error is only printed, and the listener gets no result for this
						// attempt.
						ex.printStackTrace();
						return;
					}
				}
				// A non-200 reply restores the token and secret captured by login and reports with
				// the packet's own request code.
				AppConfig.oauthToken = LoginTask.savedToken;
				AppConfig.oauthTokenSecret = LoginTask.savedSecret;
				if (this.listener != null) {
					this.listener.onResult(packet.requestCode, packet.responseCode, "\u767b\u5f55\u9a8c\u8bc1\u5931\u8d25");
					return;
				}
				break;
			}
			case 1101: {
				if (packet.responseCode == 200) {
					try {
						final BasicUserInfo profile = new BasicUserInfo(new String(packet.body));
						// The body is decoded with the platform default encoding. A non-empty
						// stored user id causes all stored data to be cleared before the profile
						// fields are written.
						if (!AppConfig.userId.equals("")) {
							RecordStoreManager.clearAllData();
						}
						AppConfig.userId = profile.userId;
						AppConfig.birthdayText = profile.name;
						AppConfig.gender = profile.gender;
						AppConfig.birthday = profile.birthday;
						AppConfig.avatarUrl = profile.avatarUrl;
						RecordStoreManager.saveMainData();
					}
					catch (final JsonException ex) {}
					// A JSON error above is ignored: the listener still receives result code 1003
					// with status 200 and an empty message.
					if (this.listener != null) {
						this.listener.onResult(1003, packet.responseCode, "");
						return;
					}
					break;
				}
				else {
					if (this.listener != null) {
						this.listener.onResult(1003, packet.responseCode, "\u767b\u5f55\u9a8c\u8bc1\u5931\u8d25");
						return;
					}
					break;
				}
			}
			case 1001: {
				String message = "";
				if (packet.responseCode == 200) {
					try {
						if (!AppConfig.userId.equals("")) {
							RecordStoreManager.clearAllData();
						}
						// Any failure in this block, from decoding through saving, is caught
						// below.
						final String body = new String(packet.body, RecordStoreManager.getEncodingName());
						final JsonObject json;
						AppConfig.userId = (json = new JsonObject(body)).getString("uid");
						AppConfig.birthdayText = json.optString("name");
						AppConfig.avatarUrl = json.optString("avatar");
						AppConfig.oauthTokenSecret = json.optString("oauth_token_secret");
						AppConfig.oauthToken = json.optString("oauth_token");
						AppConfig.qname = json.optString("qname");
						AppConfig.deviceId = this.deviceId;
						AppConfig.sexCode = json.optString("status");
						RecordStoreManager.saveMainData();
					}
					catch (final Exception ex) {
						ex.printStackTrace();
						// Setting responseCode to 400 makes the listener see a failure even though
						// the server answered 200.
						packet.responseCode = 400;
						message = "\u6570\u636e\u89e3\u6790\u9519\u8bef";
					}
				}
				else {
					message = "\u767b\u5f55\u9a8c\u8bc1\u5931\u8d25";
				}
				// Both outcomes of the direct login are reported as 1003, the same code the
				// chained path uses after its profile request.
				if (this.listener != null) {
					this.listener.onResult(1003, packet.responseCode, message);
					return;
				}
				break;
			}
			case 1003: {
				if (packet.responseCode == 200) {
					try {
						// Both values are read from the body as key=value pairs, and then the
						// profile is requested as 1101.
						final String body = new String(packet.body, RecordStoreManager.getEncodingName());
						AppConfig.oauthTokenSecret = LoginTask.extractParam(body, "oauth_token_secret");
						AppConfig.oauthToken = LoginTask.extractParam(body, "oauth_token");
						new UserShowRequester(this).send(null, "GET", ApiRequest.baseUrl + "/user/show.json", 1101);
						return;
					}
					catch (final Exception ex) {
						ex.printStackTrace();
						return;
					}
				}
				AppConfig.oauthToken = LoginTask.savedToken;
				AppConfig.oauthTokenSecret = LoginTask.savedSecret;
				if (this.listener != null) {
					this.listener.onResult(packet.requestCode, packet.responseCode, "\u767b\u5f55\u9a8c\u8bc1\u5931\u8d25");
					return;
				}
				break;
			}
			// Counts are applied on success; the listener is not called on either outcome.
			case 1102: {
				if (packet.responseCode == 200) {
					try {
						new CountsInfo(new String(packet.body)).applyCounts();
						return;
					}
					catch (final JsonException ex) {}
				}
				break;
			}
			}
			break;
		// Event 7 shows a message box with fixed text and one button. Event 3 and any other event
		// are ignored.
		case 7:
			MessageBox.show(0, "\u7528\u6237\u62d2\u7edd\u4e86\u8054\u7f51\u8bf7\u6c42", null, null, "\u786e\u5b9a", null);
			break;
		case 3:
			break;
		}
	}
}
