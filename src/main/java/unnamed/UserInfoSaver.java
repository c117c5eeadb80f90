/*
 * Saves the user's profile on the server and reports the outcome. execute sends the profile as a
 * query-string body through a UserInfoRequester, but only when a session id exists, with this
 * object as the response handler. On a 200 response, handle copies gender and birthday into
 * AppConfig, saves the data and shows a box whose confirmation reaches onAction. onAction then
 * navigates to screen 1 or 2, depending on the mode.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class UserInfoSaver implements Callback, ActionHandler {
	private UserProfile userInfo;
	private int resultCode = 0;
	private int action;

	public UserInfoSaver(UserProfile info, int mode) {
		this.action = mode;
		this.userInfo = info;
	}

	public final void execute() {
		if (this.userInfo == null) {
			return;
		}

		// 需要登录后才能访问
		if ((AppConfig.sessionId != null) && (AppConfig.sessionId.length() != 0)) {
			ApiRequest request = new UserRequest();
			try {
				// The body is encoded in the charset named by RecordStoreManager.
				request.setBody(this.userInfo.toQueryString().getBytes(RecordStoreManager.getEncodingName()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			OAuthRequester contactReq = new UserInfoRequester(this);
			contactReq.send(request.body, request.getMethod(), request.getUrl(), 0);
		} else {
			System.out.println("没有sid先登录");
		}
	}

	public final void handle(int command, Packet response) {
		switch (command) {
		case 1:
			if (response.responseCode == 200) {
				this.resultCode = response.responseCode;
				// A sex of "2" is kept as "2"; any other value is stored as "1".
				if (this.userInfo.sex.compareTo("2") == 0)
					AppConfig.gender = "2";
				else {
					AppConfig.gender = "1";
				}
				// Joins year, month and day with dashes and no padding of its own; for example,
				// 1990, 5, 3 gives 1990-5-3.
				AppConfig.birthday = new StringBuffer(String.valueOf(this.userInfo.birthYear)).append("-")
						.append(this.userInfo.birthMonth).append("-").append(this.userInfo.birthDay).toString();

				RecordStoreManager.saveMainData();

				// 保存成功，确认后跳转记录界面
				MessageBox.showWithActions(0, "成功保存用户信息", this, "save_userinfor_ok",
						null, null, "确定", null);
			} else {
				// Only the first failure is recorded. A 401 clears sessionId and userId, so
				// later execute calls send nothing.
				if (this.resultCode == 0) {
					this.resultCode = response.responseCode;
					if (response.responseCode == 401) {
						System.out.println("sid无效，重新登录");
						AppConfig.sessionId = null;
						AppConfig.userId = null;
					} else {
						MessageBox.show(0, "保存用户信息失败", null, null, "确定", null);
					}
				} else {
					MessageBox.show(0, "保存用户信息失败", null, null, "确定", null);
				}
			}

			break;
		// Command 3 hides the message box, and command 7 reports that the network request was
		// refused.
		case 3:
			MessageBox.visible = false;
			break;
		case 7:
			MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
			break;
		}
	}

	public final void onAction(String contextId) {
		if (contextId.equals("save_userinfor_ok")) {
			System.out.println("跳转记录界面");

			if (this.action == 1) {
				ScreenManager.getInstance().navigateTo(1);
			} else {
				ScreenManager.getInstance().navigateTo(2);
			}

			MainCanvas.currentKeys = 0;
		}
	}
}
