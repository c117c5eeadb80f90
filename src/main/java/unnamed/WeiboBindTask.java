/*
 * Sends Weibo bind and unbind requests as JSON POST bodies through OAuthRequester, with a
 * cancellable waiting box shown. handle receives the replies, shows a result message, and passes
 * the request tag and status code to the listener given by the latest bind or unbind call.
 */
package unnamed;

public final class WeiboBindTask implements ActionHandler {
	/**
	 * A single field, so a second call made before a reply arrives replaces the listener that the
	 * earlier reply will reach.
	 */
	private ResponseListener listener;

	// 发起绑定请求
	public final void bind(ResponseListener listener, String username,
			String password, String follow) {
		this.listener = listener;
		try {
			MessageBox.showWithActions(2, null, null, null, null, null, null,
					"取消");
			MessageBox.setMarquee("请求绑定微博中...");
			JsonObject json = new JsonObject();
			json.put("username", username);
			json.put("password", password);
			json.put("site", "weibo.com");
			json.put("follow", follow);
			OAuthRequester requester = new OAuthRequester(this);
			// The body is encoded with RecordStoreManager's encoding name; an unknown encoding
			// ends in the catch below.
			byte[] data = json.toString().getBytes(
					RecordStoreManager.getEncodingName());
			// Tag 8006 comes back as pk.requestCode in handle.
			requester.send(data, "POST", ApiRequest.baseUrl
					+ "/bind/create.json", 8006);
		} catch (Exception ex) {
			// Any failure while building or sending is only printed.
			ex.printStackTrace();
		}
	}

	// 发起解绑请求
	public final void unbind(ResponseListener listener) {
		this.listener = listener;
		try {
			MessageBox.showWithActions(2, null, null, null, null, null, null,
					"取消");
			MessageBox.setMarquee("取消绑定微博...");
			JsonObject json = new JsonObject();
			json.put("site", "weibo.com");
			OAuthRequester requester = new OAuthRequester(this);
			byte[] data = json.toString().getBytes(
					RecordStoreManager.getEncodingName());
			// Tag 8007 is matched in handle.
			requester.send(data, "POST", ApiRequest.baseUrl
					+ "/bind/destroy.json", 8007);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only pTag 1 is handled. pk.responseCode carries the response status code.
	 */
	public final void handle(int pTag, Packet pk) {
		switch (pTag) {
		case 1: // 网络包处理
			switch (pk.requestCode) {
			case 8006: // 绑定请求
				// Code 409 gets its own message and any other non-200 code the generic failure
				// text; a 200 bind shows nothing here.
				if (pk.responseCode != 200) {
					if (pk.responseCode == 409) {
						MessageBox.show(0, "一个微博帐号只能绑定一个MOMO帐号", null, null, "确定",
								"");
					} else {
						MessageBox.showWithActions(0, "绑定失败，请确认用户名和密码是否正确。",
								null, null, null, null, "确定", null);
					}
				}
				// The listener is called for every status, after any error box has been shown.
				if (listener != null) {
					listener.onResult(8006, pk.responseCode, "");
				}
				break;
			case 8007: // 解绑请求
				if (pk.responseCode == 200) {
					MessageBox.showWithActions(0, "取消绑定成功。", null, null, null,
							null, "确定", null);
				} else {
					MessageBox.showWithActions(0, "取消绑定失败。", null, null, null,
							null, "确定", null);
				}
				if (listener != null) {
					listener.onResult(8007, pk.responseCode, "");
				}
				break;
			}
			break;
		}
	}
}
