package unnamed;

/**
 * Mutable holder with public fields; only responseCode has an initial value.
 */
public final class Packet {
	public String contentType;
	public int kind;
	public int requestCode;
	public byte[] readBuffer;
	public int readLength;
	public byte[] body;
	public int responseCode = 0;
}
