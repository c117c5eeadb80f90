/*
 * Holds one attachment's id, title, type, url, size text and duration, and writes it to or reads
 * it from a data stream in one fixed order: title, type, url, size, duration, then sid.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Attachment {

	public String sid;
	public String title;
	public int type;
	public String url;
	public String size;
	public long duration;

	/**
	 * Every field starts empty or zero, so a fresh instance writes without a null string.
	 */
	public Attachment() {
		this.sid = "";
		this.title = "";
		this.type = 0;
		this.url = "";
		this.size = "";
		this.duration = 0L;
	}

	/**
	 * Field order must match readFrom exactly.
	 */
	public final void writeTo(DataOutputStream stream) {
		try {
			stream.writeUTF(this.title);
			stream.writeInt(this.type);
			stream.writeUTF(this.url);
			stream.writeUTF(this.size);
			stream.writeLong(this.duration);
			stream.writeUTF(this.sid);
		} catch (Exception e) {
			// A write failure is only printed, so the caller cannot tell that the stream may hold
			// a partial record.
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
			this.url = stream.readUTF();
			this.size = stream.readUTF();
			this.duration = stream.readLong();
			this.sid = stream.readUTF();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
