package unnamed;

/**
 * Mutable holder with public fields; only retries has an initial value.
 */
public final class Packet {
	public String label;
	public int kind;
	public int status;
	public byte[] payload;
	public int payloadLength;
	public byte[] signature;
	public int retries = 0;
}
