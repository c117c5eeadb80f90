package unnamed;

/**
 * SHA-1 (FIPS 180-1). Each digest call starts from the initial state, so one instance can be used
 * any number of times.
 */
public final class Sha1Digest {

	public Sha1Digest() {
	}

	/**
	 * Returns the 20-byte digest of data.
	 */
	public byte[] digest(byte[] data) {
		int h0 = 0x67452301;
		int h1 = 0xEFCDAB89;
		int h2 = 0x98BADCFE;
		int h3 = 0x10325476;
		int h4 = 0xC3D2E1F0;
		// Padding: one 0x80 byte, zeros up to 56 mod 64, then the bit length as a big-endian long.
		int blocks = (data.length + 8) / 64 + 1;
		byte[] padded = new byte[blocks * 64];
		System.arraycopy(data, 0, padded, 0, data.length);
		padded[data.length] = (byte) 0x80;
		long bits = (long) data.length << 3;
		for (int i = 0; i < 8; i++) {
			padded[padded.length - 1 - i] = (byte) (bits >>> (i << 3));
		}
		int[] w = new int[80];
		for (int block = 0; block < blocks; block++) {
			int offset = block * 64;
			for (int i = 0; i < 16; i++) {
				int j = offset + (i << 2);
				w[i] = (padded[j] & 0xFF) << 24 | (padded[j + 1] & 0xFF) << 16 | (padded[j + 2] & 0xFF) << 8
						| (padded[j + 3] & 0xFF);
			}
			for (int i = 16; i < 80; i++) {
				int x = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
				w[i] = x << 1 | x >>> 31;
			}
			int a = h0;
			int b = h1;
			int c = h2;
			int d = h3;
			int e = h4;
			for (int i = 0; i < 80; i++) {
				int f;
				int k;
				if (i < 20) {
					f = b & c | ~b & d;
					k = 0x5A827999;
				} else if (i < 40) {
					f = b ^ c ^ d;
					k = 0x6ED9EBA1;
				} else if (i < 60) {
					f = b & c | b & d | c & d;
					k = 0x8F1BBCDC;
				} else {
					f = b ^ c ^ d;
					k = 0xCA62C1D6;
				}
				int t = (a << 5 | a >>> 27) + f + e + k + w[i];
				e = d;
				d = c;
				c = b << 30 | b >>> 2;
				b = a;
				a = t;
			}
			h0 += a;
			h1 += b;
			h2 += c;
			h3 += d;
			h4 += e;
		}
		int[] state = new int[] { h0, h1, h2, h3, h4 };
		byte[] result = new byte[20];
		for (int i = 0; i < 20; i++) {
			result[i] = (byte) (state[i >> 2] >>> (24 - ((i & 3) << 3)));
		}
		return result;
	}
}
