/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters. md5Hex resets
 * the state and feeds the string bytes through update, which buffers partial 64-byte blocks and
 * passes full ones to transform; it then appends padding and the bit length before encoding the
 * four state words least significant byte first. Values sit in long fields, with the round helpers
 * rotating only the low 32 bits. Each call builds a fresh instance, so no digest state is shared
 * between calls.
 */
package unnamed;

public final class Md5 {
  /**
   * One 0x80 byte followed by zeros, used to pad the message up to 56 bytes modulo 64.
   */
  private static byte[] PADDING;
  private long[] digestState = new long[4];
  /**
   * Message length in bits across two words; the second takes the carry and the high bits.
   */
  private long[] countBits = new long[2];
  private byte[] buffer = new byte[64];
  private String hexDigest;
  private byte[] digestBytes = new byte[16];

  static {
    char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    byte[] padding = new byte[64];
    padding[0] = -128; // (byte) 0x80
    PADDING = padding;
  }

  public Md5() {
    this.reset();
  }

  private void reset() {
    this.countBits[0] = 0L;
    this.countBits[1] = 0L;
    // Standard MD5 initial chaining values.
    this.digestState[0] = 1732584193L;  // 0x67452301
    this.digestState[1] = 4023233417L;  // 0xefcdab89
    this.digestState[2] = 2562383102L;  // 0x98badcfe
    this.digestState[3] = 271733878L;   // 0x10325476
  }

  /**
   * Round one step: b selects bits from c or d, the message word and constant are added, the
   * 32-bit sum is rotated left by s and b is added.
   */
  private long ff(long a, long b, long c, long d, long x, long s, long ac) {
    long inner = a + ((b & c | ~b & d) + x + ac);
    long rotated = (long)((int)inner << (int)s) | (long)((int)inner >>> (int)(32L - s));
    return b + rotated;
  }

  /**
   * Round two step, where d chooses between bits of b and c.
   */
  private long gg(long a, long b, long c, long d, long x, long s, long ac) {
    long inner = a + ((b & d | c & ~d) + x + ac);
    long rotated = (long)((int)inner << (int)s) | (long)((int)inner >>> (int)(32L - s));
    return b + rotated;
  }

  /**
   * Round three step using the parity of b, c and d.
   */
  private long hh(long a, long b, long c, long d, long x, long s, long ac) {
    long inner = a + ((b ^ c ^ d) + x + ac);
    long rotated = (long)((int)inner << (int)s) | (long)((int)inner >>> (int)(32L - s));
    return b + rotated;
  }

  /**
   * Round four step using c XOR (b OR NOT d).
   */
  private long ii(long a, long b, long c, long d, long x, long s, long ac) {
    long inner = a + ((c ^ (b | ~d)) + x + ac);
    long rotated = (long)((int)inner << (int)s) | (long)((int)inner >>> (int)(32L - s));
    return b + rotated;
  }

  private void update(byte[] input, int length) {
    byte[] block = new byte[64];
    // Number of bytes already waiting in the buffer, from the byte count modulo 64.
    int index = (int)(this.countBits[0] >>> 3) & 0x3f;
    this.countBits[0] += (long)(length << 3);
    // A total smaller than the amount just added means the low word wrapped, so one is carried
    // into the high word.
    if (this.countBits[0] < (long)(length << 3)) {
      this.countBits[1] += 1L;
    }
    this.countBits[1] += (long)(length >>> 29);
    int partLen = 64 - index;
    int i = 0;
    // Example: with 60 bytes buffered and 10 new bytes, 4 bytes complete the buffer and it is
    // transformed, no further full block fits, and the other 6 bytes start a fresh buffer at index
    // 0.
    if (length >= partLen) {
      copyBytes(this.buffer, input, index, 0, partLen);
      this.transform(this.buffer);
      i = partLen;
      while (i + 63 < length) {
        copyBytes(block, input, 0, i, 64);
        this.transform(block);
        i += 64;
      }
      index = 0;
    }
    copyBytes(this.buffer, input, index, i, length - i);
  }

  private static void copyBytes(byte[] dst, byte[] src, int dstPos, int srcPos, int len) {
    for (int i = 0; i < len; i++) {
      dst[dstPos + i] = src[srcPos + i];
    }
  }

  private void transform(byte[] block) {
    long a = this.digestState[0];
    long b = this.digestState[1];
    long c = this.digestState[2];
    long d = this.digestState[3];
    long[] x = new long[16];

    // Decodes the 64 bytes into sixteen words, least significant byte first.
    for (int i = 0, j = 0; j < 64; i++) {
      x[i] = toUnsigned(block[j]) | toUnsigned(block[j + 1]) << 8 |
             toUnsigned(block[j + 2]) << 16 | toUnsigned(block[j + 3]) << 24;
      j += 4;
    }

    long[] sMD = {7,12,17,22, 5,9,14,20, 4,11,16,23, 6,10,15,21};
    long[] sAC = {3614090360L,3905402710L,606105819L,3250441966L, 4118548399L,1200080426L,2821735955L,4249261313L,
                  1770035416L,2336552879L,4294925233L,2304563134L, 1804603682L,4254626195L,2792965006L,1236535329L};

    // Four rounds of sixteen steps each rotate the roles of a, b, c and d; the first round reads
    // shifts and constants from the tables above, the others give them inline.
    a = ff(a, b, c, d, x[0], sMD[0], sAC[0]);
    d = ff(d, a, b, c, x[1], sMD[1], sAC[1]);
    c = ff(c, d, a, b, x[2], sMD[2], sAC[2]);
    b = ff(b, c, d, a, x[3], sMD[3], sAC[3]);
    a = ff(a, b, c, d, x[4], sMD[0], sAC[4]);
    d = ff(d, a, b, c, x[5], sMD[1], sAC[5]);
    c = ff(c, d, a, b, x[6], sMD[2], sAC[6]);
    b = ff(b, c, d, a, x[7], sMD[3], sAC[7]);
    a = ff(a, b, c, d, x[8], sMD[0], sAC[8]);
    d = ff(d, a, b, c, x[9], sMD[1], sAC[9]);
    c = ff(c, d, a, b, x[10], sMD[2], sAC[10]);
    b = ff(b, c, d, a, x[11], sMD[3], sAC[11]);
    a = ff(a, b, c, d, x[12], sMD[0], sAC[12]);
    d = ff(d, a, b, c, x[13], sMD[1], sAC[13]);
    c = ff(c, d, a, b, x[14], sMD[2], sAC[14]);
    b = ff(b, c, d, a, x[15], sMD[3], sAC[15]);

    a = gg(a, b, c, d, x[1], 5L, 4129170786L);
    d = gg(d, a, b, c, x[6], 9L, 3225465664L);
    c = gg(c, d, a, b, x[11], 14L, 643717713L);
    b = gg(b, c, d, a, x[0], 20L, 3921069994L);
    a = gg(a, b, c, d, x[5], 5L, 3593408605L);
    d = gg(d, a, b, c, x[10], 9L, 38016083L);
    c = gg(c, d, a, b, x[15], 14L, 3634488961L);
    b = gg(b, c, d, a, x[4], 20L, 3889429448L);
    a = gg(a, b, c, d, x[9], 5L, 568446438L);
    d = gg(d, a, b, c, x[14], 9L, 3275163606L);
    c = gg(c, d, a, b, x[3], 14L, 4107603335L);
    b = gg(b, c, d, a, x[8], 20L, 1163531501L);
    a = gg(a, b, c, d, x[13], 5L, 2850285829L);
    d = gg(d, a, b, c, x[2], 9L, 4243563512L);
    c = gg(c, d, a, b, x[7], 14L, 1735328473L);
    b = gg(b, c, d, a, x[12], 20L, 2368359562L);

    a = hh(a, b, c, d, x[5], 4L, 4294588738L);
    d = hh(d, a, b, c, x[8], 11L, 2272392833L);
    c = hh(c, d, a, b, x[11], 16L, 1839030562L);
    b = hh(b, c, d, a, x[14], 23L, 4259657740L);
    a = hh(a, b, c, d, x[1], 4L, 2763975236L);
    d = hh(d, a, b, c, x[4], 11L, 1272893353L);
    c = hh(c, d, a, b, x[7], 16L, 4139469664L);
    b = hh(b, c, d, a, x[10], 23L, 3200236656L);
    a = hh(a, b, c, d, x[13], 4L, 681279174L);
    d = hh(d, a, b, c, x[0], 11L, 3936430074L);
    c = hh(c, d, a, b, x[3], 16L, 3572445317L);
    b = hh(b, c, d, a, x[6], 23L, 76029189L);
    a = hh(a, b, c, d, x[9], 4L, 3654602809L);
    d = hh(d, a, b, c, x[12], 11L, 3873151461L);
    c = hh(c, d, a, b, x[15], 16L, 530742520L);
    b = hh(b, c, d, a, x[2], 23L, 3299628645L);

    a = ii(a, b, c, d, x[0], 6L, 4096336452L);
    d = ii(d, a, b, c, x[7], 10L, 1126891415L);
    c = ii(c, d, a, b, x[14], 15L, 2878612391L);
    b = ii(b, c, d, a, x[5], 21L, 4237533241L);
    a = ii(a, b, c, d, x[12], 6L, 1700485571L);
    d = ii(d, a, b, c, x[3], 10L, 2399980690L);
    c = ii(c, d, a, b, x[10], 15L, 4293915773L);
    b = ii(b, c, d, a, x[1], 21L, 2240044497L);
    a = ii(a, b, c, d, x[8], 6L, 1873313359L);
    d = ii(d, a, b, c, x[15], 10L, 4264355552L);
    c = ii(c, d, a, b, x[6], 15L, 2734768916L);
    b = ii(b, c, d, a, x[13], 21L, 1309151649L);
    a = ii(a, b, c, d, x[4], 6L, 4149444226L);
    d = ii(d, a, b, c, x[11], 10L, 3174756917L);
    c = ii(c, d, a, b, x[2], 15L, 718787259L);
    b = ii(b, c, d, a, x[9], 21L, 3951481745L);

    // The round results are added to the chaining state, which carries over to the next block.
    this.digestState[0] += a;
    this.digestState[1] += b;
    this.digestState[2] += c;
    this.digestState[3] += d;
  }

  /**
   * Writes each word as four bytes, lowest first; length is a byte count and must be a multiple of
   * 4.
   */
  private static void encode(byte[] output, long[] input, int length) {
    int j = 0;
    for (int i = 0; i < length; i += 4) {
      output[i] = (byte)(input[j] & 0xFFL);
      output[i + 1] = (byte)(input[j] >>> 8 & 0xFFL);
      output[i + 2] = (byte)(input[j] >>> 16 & 0xFFL);
      output[i + 3] = (byte)(input[j] >>> 24 & 0xFFL);
      j++;
    }
  }

  private static long toUnsigned(byte b) {
    // Maps a signed byte to 0..255, so -1 becomes 255.
    return b >= 0 ? (long)b : 256L + (long)b;
  }

  public static String md5Hex(String input) {
    Md5 md5 = new Md5();
    md5.reset();
    // Uses the platform default character encoding.
    byte[] bytes = input.getBytes();
    md5.update(bytes, bytes.length);
    byte[] bits = new byte[8];
    // The bit length is encoded before padding, because feeding the padding through update raises
    // the count too.
    Md5.encode(bits, md5.countBits, 8);
    int index = (int)(md5.countBits[0] >>> 3) & 0x3f;
    // Padding brings the length to 56 modulo 64 so the 8 length bytes end a block; for "abc" the
    // index is 3, padding is 53 and the total is 64. An index of 56 or more needs 120 - index,
    // spilling into one more block.
    int padLen = index < 56 ? 56 - index : 120 - index;
    md5.update(PADDING, padLen);
    md5.update(bits, 8);
    Md5.encode(md5.digestBytes, md5.digestState, 16);
    md5.hexDigest = "";
    // Each digest byte becomes two hex digits, high nibble first.
    for (int i = 0; i < 16; i++) {
      md5.hexDigest = new StringBuffer(String.valueOf(md5.hexDigest)).append(new String(
        new char[]{"0123456789abcdef".charAt(md5.digestBytes[i] >>> 4 & 0xF), "0123456789abcdef".charAt(md5.digestBytes[i] & 0xF)}
      )).toString();
    }
    return md5.hexDigest;
  }
}
