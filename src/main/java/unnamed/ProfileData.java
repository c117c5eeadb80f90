/*
 * Reads a profile from a DataInputStream in a fixed order: seven UTF strings, an int count, then
 * that many ContactRecord entries. It returns true on success. Any exception is printed and gives
 * false, and fields read before the failure keep their new values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ProfileData {

	public boolean valid;
	public String nickname;
	public String account;
	public String mobile;
	public String region;
	public String city;
	public boolean vip;
	public boolean friend;
	public String remark;
	public String birthday;
	public String company;
	public Vector entries;

	public ProfileData() {
		entries = new Vector();
	}

	public final boolean readFrom(DataInputStream input) {
		try {
			nickname = input.readUTF();
			account = input.readUTF();
			mobile = input.readUTF();
			region = input.readUTF();
			city = input.readUTF();
			birthday = input.readUTF();
			company = input.readUTF();
			int count = input.readInt();
			// entries is emptied before reading, so repeated reads do not pile up; a count of 0 or
			// less leaves it empty.
			entries.removeAllElements();
			for (int i = 0; i < count; ++i) {
				ContactRecord child;
				(child = new ContactRecord()).read(input);
				entries.addElement(child);
			}
			return true;
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}
}
