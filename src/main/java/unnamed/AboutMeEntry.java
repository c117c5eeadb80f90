/*
 * Holds the string fields of one entry and a table of comment ids, and reacts to network events
 * through handle. Event 7 shows a message box with a single confirm button; every other event id
 * and request code returns without effect.
 */
package unnamed;

import java.util.Hashtable;

public final class AboutMeEntry implements ActionHandler {
	public String id = "";
	public String statusId = "";
	public String favoriteId = "";
	public String userId = "";
	public String userName = "";
	public String address = "";
	public String text = "";
	public String createdAt = "";
	public String timeText;
	public Hashtable commentIds = new Hashtable();
	public String replyText;
	public String replyUserName;
	
	public AboutMeEntry() {
		this.replyText = "";
	}
	
	public final void handle(int eventId, Packet packet) {
		switch (eventId) {
			case 1:
				switch (packet.requestCode) {
					case 6003:
						return;
					default:
						return;
				}
			case 3:
				return;
			case 7:
				MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定",
						null);
				break;
			default:
				break;
		}
	}
}
