package unnamed;

/**
 * Base64 with the standard alphabet and '=' padding, no line breaks. encode turns raw bytes into
 * Base64 text bytes.
 */
public final class ByteCodec {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] encode(byte[] raw) {
		byte[] out = new byte[(raw.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < raw.length; i += 3) {
			int n = (raw[i] & 0xFF) << 16;
			if (i + 1 < raw.length) {
				n |= (raw[i + 1] & 0xFF) << 8;
			}
			if (i + 2 < raw.length) {
				n |= raw[i + 2] & 0xFF;
			}
			out[o++] = (byte) ALPHABET.charAt(n >> 18 & 0x3F);
			out[o++] = (byte) ALPHABET.charAt(n >> 12 & 0x3F);
			out[o++] = (byte) (i + 1 < raw.length ? ALPHABET.charAt(n >> 6 & 0x3F) : '=');
			out[o++] = (byte) (i + 2 < raw.length ? ALPHABET.charAt(n & 0x3F) : '=');
		}
		return out;
	}
}
