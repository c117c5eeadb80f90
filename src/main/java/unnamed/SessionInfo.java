/*
 * Reads uid and sid from a JSON reply, and computes an HMAC-SHA1 of a message under a key using
 * Sha1Digest.
 */
package unnamed;

public class SessionInfo {
	public String uid;
	public String sid;
	private String[] fieldNames;

	public SessionInfo(String jsonData) {
		this.uid = null;
		this.sid = null;
		// realname and ticket are read but their values are not kept.
		this.fieldNames = new String[] { "uid", "realname", "sid", "ticket" };
		JsonObject json = new JsonObject(jsonData);
		this.uid = json.getString(this.fieldNames[0]);
		json.getString(this.fieldNames[1]);
		this.sid = json.getString(this.fieldNames[2]);
		json.getString(this.fieldNames[3]);
	}

	public SessionInfo() {
	}

	public static byte[] hmac(String message, String key) {
		int blockSize = 64;
		byte[] innerKey = new byte[64];
		byte[] outerKey = new byte[64];
		byte[] pad = new byte[64];
		// 54 (0x36) and 92 (0x5c) are the HMAC inner and outer pad bytes, XORed into every byte of
		// the 64-byte block.
		byte innerPad = 54;
		int keyLength = key.length();
		Sha1Digest sha1 = new Sha1Digest();
		int i;
		byte[] keyBytes;
		// A key longer than the 64-byte block is replaced by its 20-byte SHA-1 digest.
		if (key.length() > blockSize) {
			keyBytes = sha1.digest(key.getBytes());
			keyLength = keyBytes.length;

			for (i = 0; i < keyLength; ++i) {
				pad[i] = keyBytes[i];
			}
		} else {
			keyBytes = key.getBytes();

			for (i = 0; i < keyBytes.length; ++i) {
				pad[i] = keyBytes[i];
			}
		}

		// Zero-fills the rest of the block after the key bytes.
		for (i = keyLength; i < blockSize; ++i) {
			pad[i] = 0;
		}

		for (i = 0; i < blockSize; ++i) {
			innerKey[i] = (byte) (pad[i] ^ innerPad);
			outerKey[i] = (byte) (pad[i] ^ 92);
		}

		// The result is SHA1(outer || SHA1(inner || message)), 20 bytes long. getBytes uses the
		// platform default encoding.
		return sha1.digest(concat(outerKey,
				sha1.digest(concat(innerKey, message.getBytes()))));
	}

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];

		int i;
		for (i = 0; i < first.length; ++i) {
			result[i] = first[i];
		}

		for (i = 0; i < second.length; ++i) {
			result[i + first.length] = second[i];
		}

		return result;
	}
}
