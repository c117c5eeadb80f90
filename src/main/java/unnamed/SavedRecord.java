package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SavedRecord {

	public String sid;
	public String title;
	public int type;
	public String value;
	public String extra;
	public long timestamp;

	public SavedRecord() {
		this.sid = "";
		this.title = "";
		this.type = 0;
		this.value = "";
		this.extra = "";
		this.timestamp = 0L;
	}

	/**
	 * Field order must match readFrom exactly.
	 */
	public final void writeTo(DataOutputStream stream) {
		try {
			stream.writeUTF(this.title);
			stream.writeInt(this.type);
			stream.writeUTF(this.value);
			stream.writeUTF(this.extra);
			stream.writeLong(this.timestamp);
			stream.writeUTF(this.sid);
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
		}
	}

	/**
	 * Returns false on any failure. Fields read before the failure are already overwritten.
	 */
	public final boolean readFrom(DataInputStream stream) {
		try {
			this.title = stream.readUTF();
			this.type = stream.readInt();
			this.value = stream.readUTF();
			this.extra = stream.readUTF();
			this.timestamp = stream.readLong();
			this.sid = stream.readUTF();
			return true;
		} catch (IOException e) {
			IOException err = e;
			e.printStackTrace();
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
		}
		return false;
	}
}
