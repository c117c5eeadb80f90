package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class AboutMeEntry implements ActionHandler {
	public String name = "";
	public String company = "";
	public String title = "";
	public String phone = "";
	public String fax = "";
	public String address = "";
	public String website = "";
	public String remark = "";
	public String summary;
	public Hashtable extras = new Hashtable();
	public String type;
	public String ownerId;
	
	public AboutMeEntry() {
		new Vector();
		new Vector();
		this.type = "";
		new Vector();
	}
	
	/**
	 * Only event 7 has an effect: a box saying the user refused the network request. Every other
	 * event returns silently, whatever the packet status.
	 */
	public final void handle(int eventId, Packet packet) {
		switch (eventId) {
			case 1:
				switch (packet.status) {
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
