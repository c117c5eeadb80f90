/*
 * Holds one user's profile and exchanges it with the profile endpoints through OAuthRequester,
 * passing itself as the handler whose handle method receives the replies. loadUser, saveProfile,
 * saveContact and changeMobile each store the caller as listener and send a request tagged 2301,
 * 2302, 2304 or 2305. handle reads the tag: 2301 fills the fields from JSON and syncs AppConfig
 * for the signed-in user, 2302 syncs the saved name, and each handled tag ends by calling
 * listener.onResult. Because listener is a single field, the most recent request decides who
 * receives every later reply.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class UserCard implements ActionHandler {

	public int userId;
	public String name;
	public int gender;
	public String animalSign;
	public String zodiac;
	public String residence;
	public String note;
	public String organization;
	/**
	 * handle copies this into AppConfig.avatarUrl after a fetch of the signed-in user.
	 */
	private String avatarUrl;
	public boolean inMyContact;
	public Vector urls;
	/**
	 * Starts as an empty string and is set only from a tel entry flagged pref.
	 */
	public String primaryTel = "";
	public String birthday;
	/**
	 * Set by each request method and read in handle; when it is null, replies are not forwarded.
	 */
	private ResponseListener listener;
	public boolean isHideYear;
	public boolean isLunar;
	public int userStatus;
	public Vector tels;
	public Vector emails;
	public int completed;

	public UserCard() {
		this.urls = new Vector();
		this.tels = new Vector();
		this.emails = new Vector();
	}

	/**
	 * Returns the value of the first url whose typeFlags[7] is set, or null when none is,
	 * including when urls is empty.
	 */
	public final String findPreferredUrl(int index) {
		for (int i = 0; i < this.urls.size(); i++) {
			Url url;
			if ((url = (Url) this.urls.elementAt(i)).typeFlags[7]) {
				return url.getValue();
			}
		}
		return null;
	}

	private void parseJson(String text) throws DataTransferException {
		JsonObject json = new JsonObject(text);
		// Each getter reads one key of the reply; server keys are snake_case, e.g. "animal_sign"
		// fills animalSign.
		this.userId = json.getInt("user_id");
		this.name = json.getString("name");
		this.gender = json.getInt("gender");
		this.animalSign = json.getString("animal_sign");
		this.zodiac = json.getString("zodiac");
		this.residence = json.getString("residence");
		this.note = json.getString("note");
		this.organization = json.getString("organization");
		this.avatarUrl = json.getString("avatar");
		json.getInt("user_link");
		this.inMyContact = json.getBoolean("in_my_contact");
		JsonArray jsonArray;
		if ((jsonArray = json.getArray("urls")) != null) {
			for (int i = 0; i < jsonArray.size(); i++) {
				Url url = new Url();
				// Array items are read as JSON text and parsed again into objects holding "type"
				// and "value".
				JsonObject item = new JsonObject(jsonArray.getString(i));
				url.parseTypes(item.getStringValue("type"));
				url.unescape(item.getStringValue("value"));
				this.urls.addElement(url);
			}
		}
		this.birthday = json.getString("birthday");
		// Sign and constellation are derived from the birthday when it is valid
		if (CommonUtils.validateDate(this.birthday, false)) {
			// The birthday is read by position as yyyy-MM-dd, e.g. "1990-05-17" gives year 1990,
			// month 5 and day 17; the results replace the animal_sign and zodiac values read
			// above.
			int year = Integer.parseInt(this.birthday.substring(0, 4));
			int month = Integer.parseInt(this.birthday.substring(5, 7));
			int day = Integer.parseInt(this.birthday.substring(8, 10));
			this.animalSign = CommonUtils.getChineseZodiac(year, month,
					day);
			this.zodiac = CommonUtils.getConstellation(month, day);
		}
		json.getString("lunar_bday");
		this.isHideYear = json.getBoolean("is_hide_year");
		this.isLunar = json.getBoolean("is_lunar");
		this.userStatus = json.getNumber("user_status");
		JsonArray emailArray;
		if ((emailArray = json.getArray("emails")) != null) {
			// When the key is present, emails are replaced rather than appended; when it is
			// absent, the old list is kept.
			this.emails.removeAllElements();
			for (int i = 0; i < emailArray.size(); i++) {
				JsonObject item = new JsonObject(emailArray.getString(i));
				Email email;
				(email = new Email()).setAddress(item.getStringValue("value"));
				email.parseTypes(item.getStringValue("type"));
				this.emails.addElement(email);
			}
		}
		JsonArray telArray;
		if ((telArray = json.getArray("tels")) != null) {
			this.tels.removeAllElements();
			for (int i = 0; i < telArray.size(); i++) {
				JsonObject item = new JsonObject(telArray.getString(i));
				VCardTelephone tel;
				(tel = new VCardTelephone()).setNumber(item
						.getStringValue("value"));
				tel.parseTypes(item.getStringValue("type"));
				tel.isPreferred = item.getBoolean("pref");
				this.tels.addElement(tel);
				// If several entries are flagged pref, the last one sets primaryTel; if none is,
				// primaryTel keeps its earlier value.
				if (tel.isPreferred) {
					this.primaryTel = item.getStringValue("value");
				}
			}
		}
		this.completed = json.getNumber("completed");
	}

	public final void loadUser(ResponseListener listener, String id) {
		this.listener = listener;
		// The body is null for a GET; the URL is baseUrl + "/user/show/" + id + ".json", e.g. id
		// "42" gives .../user/show/42.json.
		new OAuthRequester(this).send(
				null,
				"GET",
				new StringBuffer(String.valueOf(ApiRequest.baseUrl))
						.append("/user/show/").append(id).append(".json")
						.toString(), 2301);
	}

	/**
	 * Builds the saveProfile body from the editable fields only; values such as animalSign, zodiac
	 * and urls are not sent.
	 */
	private String toJson() {
		JsonObject json = new JsonObject();
		try {
			json.put("name", this.name);
			json.put("gender", this.gender);
			json.put("birthday", this.birthday);
			json.putBoolean("is_hide_year", this.isHideYear);
			json.putBoolean("is_lunar", this.isLunar);
			json.put("residence", this.residence);
			json.put("organization", this.organization);
			json.put("note", this.note);
			int size;
			// The emails and tels keys are left out when their lists are empty; tels is still
			// written, as an empty array, when every entry is preferred.
			if (this.emails != null
					&& !this.emails.isEmpty()
					&& (size = this.emails.size()) > 0) {
				JsonArray array = new JsonArray();
				for (int i = 0; i < size; i++) {
					JsonObject entry;
					(entry = new JsonObject()).put("type",
							((Email) this.emails.elementAt(i)).getLabel());
					entry.put("value",
							((Email) this.emails.elementAt(i)).getPrimaryValue());
					array.add(entry);
				}
				json.put("emails", array);
			}
			if (this.tels != null && !this.tels.isEmpty()
					&& (size = this.tels.size()) > 0) {
				JsonArray array = new JsonArray();
				// The preferred number is left out of the update
				for (int i = 0; i < size; i++) {
					VCardTelephone tel;
					if (!(tel = (VCardTelephone) this.tels.elementAt(i)).isPreferred) {
						JsonObject entry;
						(entry = new JsonObject()).put("type",
								tel.getTypeToken());
						entry.put("value", tel.getNumber());
						array.add(entry);
					}
				}
				json.put("tels", array);
			}
		} catch (DataTransferException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public final void saveProfile(ResponseListener listener) {
		this.listener = listener;
		byte[] bytes = null;
		try {
			// Encoded with the same encoding name that handle uses to decode replies.
			bytes = this.toJson().getBytes(RecordStoreManager.getEncodingName());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new OAuthRequester(this).send(
				bytes,
				"POST",
				new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append(
						"/user/update.json").toString(), 2302);
	}

	public final void saveContact(ResponseListener listener, String id) {
		this.listener = listener;
		byte[] bytes = null;
		try {
			// The body is a single-key object, e.g. {"id":"42"}.
			bytes = new JsonObject().put("id", id).toString().getBytes(
					RecordStoreManager.getEncodingName());
		} catch (DataTransferException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new OAuthRequester(this).send(
				bytes,
				"POST",
				new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append(
						"/contact/save.json").toString(), 2304);
	}

	public final void changeMobile(ResponseListener listener, String password,
			String newMobile) {
		this.listener = listener;
		byte[] bytes = null;
		try {
			// The body carries the password and the new number under "password" and "new_mobile".
			bytes = new JsonObject().put("password", password)
					.put("new_mobile", newMobile).toString().getBytes(
							RecordStoreManager.getEncodingName());
		} catch (DataTransferException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new OAuthRequester(this).send(
				bytes,
				"POST",
				new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append(
						"/user/change_mobile.json").toString(), 2305);
	}

	/**
	 * Code 7 shows a message and falls through to the return of code 3. Only code 1 dispatches on
	 * packet.requestCode as request id. responseCode is compared with 200 and passed on as the status.
	 */
	public final void handle(int code, Packet packet) {
		switch (code) {
		case 7:
			MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
		case 3:
			return;
		case 1:
			switch (packet.requestCode) {
			case 2301:
				// The locals only alias packet and this; requestId equals packet.requestCode and
				// is what the listener receives.
				int status = packet.requestCode;
				Packet response = packet;
				int requestId = status;
				UserCard profile = this;
				String message = "";
				if (response.responseCode == 200) {
					try {
						// Any failure while parsing or syncing shows an error box, but control
						// still reaches the listener with status 200 and an empty message.
						profile.parseJson(new String(response.body,
								RecordStoreManager.getEncodingName()));
						int changed = 0;
						// AppConfig is synced only when userId as text equals
						// AppConfig.userId. It is saved only if a value differed.
						if (new StringBuffer(String.valueOf(profile.userId))
								.toString().equals(AppConfig.userId)) {
							// birthdayText receives the profile name, and sexCode receives
							// user_status as text, e.g. userStatus 3 becomes "3".
							if (!AppConfig.birthdayText.equals(profile.name)) {
								AppConfig.birthdayText = profile.name;
								changed = 1;
							}
							if (!AppConfig.sexCode.equals(new StringBuffer(
									String.valueOf(profile.userStatus))
									.toString())) {
								AppConfig.sexCode = new StringBuffer(
										String.valueOf(profile.userStatus))
										.toString();
								changed = 1;
							}
							if (!AppConfig.avatarUrl.equals(profile.avatarUrl)) {
								AppConfig.avatarUrl = profile.avatarUrl;
								changed = 1;
							}
						}
						if (changed != 0) {
							RecordStoreManager.saveMainData();
						}
					} catch (DataTransferException e) {
						MessageBox.show(0, "数据传输错误", null, null, "确定", null);
						e.printStackTrace();
					} catch (Exception e) {
						MessageBox.show(0, "数据传输错误", null, null, "确定", null);
						e.printStackTrace();
					}
				} else {
					// Non-200 replies get their message from ApiRequest.decodeResponse applied to
					// the body.
					new ApiRequest();
					message = ApiRequest.decodeResponse(response.body);
				}
				if (profile.listener != null) {
					profile.listener.onResult(requestId, response.responseCode,
							message);
				}
				return;
			case 2302:
				status = packet.requestCode;
				response = packet;
				requestId = status;
				profile = this;
				if (response.responseCode == 200) {
					// For the signed-in user, the local name is written to AppConfig.birthdayText
					// and stored after every successful save, without the change check used for
					// 2301.
					if (new StringBuffer(String.valueOf(profile.userId))
							.toString().equals(AppConfig.userId)) {
						AppConfig.birthdayText = profile.name;
						RecordStoreManager.saveMainData();
					}
					message = "修改成功";
				} else {
					new ApiRequest();
					message = ApiRequest.decodeResponse(response.body);
				}
				if (profile.listener != null) {
					profile.listener.onResult(requestId, response.responseCode,
							message);
				}
				return;
			// 2303 to 2305 only choose a fixed success or failure text from the status; the body
			// is not read.
			case 2303:
				status = packet.requestCode;
				response = packet;
				requestId = status;
				profile = this;
				if (response.responseCode == 200) {
					message = "名片发送成功";
				} else {
					message = "名片发送失败";
				}
				if (profile.listener != null) {
					profile.listener.onResult(requestId, response.responseCode,
							message);
				}
				return;
			case 2304:
				status = packet.requestCode;
				response = packet;
				requestId = status;
				profile = this;
				if (response.responseCode == 200) {
					message = "保存发送成功";
				} else {
					message = "保存发送失败";
				}
				if (profile.listener != null) {
					profile.listener.onResult(requestId, response.responseCode,
							message);
				}
				return;
			case 2305:
				status = packet.requestCode;
				response = packet;
				requestId = status;
				profile = this;
				if (response.responseCode == 200) {
					message = "更换成功";
				} else {
					message = "更换失败";
				}
				if (profile.listener != null) {
					profile.listener.onResult(requestId, response.responseCode,
							message);
				}
			}
		}
	}
}
