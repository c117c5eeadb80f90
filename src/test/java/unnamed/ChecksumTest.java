/*
 * Checks GzipInflater against streams from GZIPOutputStream at several levels and against one
 * dynamic block built bit by bit, then checks Md5.md5Hex and Crc32Checksum against known values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** Gzip inflation of streams made by java.util.zip, MD5 and CRC-32 against known values. */
public class ChecksumTest {

    private static byte[] gzip(byte[] data, final int level) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                // The instance initializer runs after GZIPOutputStream's constructor has made the
                // protected Deflater def. Nothing has been compressed yet at that point, so the
                // level applies to all of the data.
                def.setLevel(level);
            }
        };
        gz.write(data);
        // close finishes the deflate stream and writes the CRC and size trailer; without it the
        // bytes would be cut short.
        gz.close();
        return out.toByteArray();
    }

    private static void assertRoundTrip(byte[] data, int level) throws Exception {
        byte[] packed = gzip(data, level);
        assertArrayEquals(data, GzipInflater.inflate(packed, packed.length));
    }

    @Test
    public void inflatesWhatGzipOutputStreamWrote() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 400; i++) {
            text.append("{\"id\":").append(i * 7919 % 1000).append(",\"name\":\"\u5f20\u4e09\"}\n");
        }
        byte[] json = text.toString().getBytes("UTF-8");
        byte[] mixed = new byte[70000];
        for (int i = 0; i < mixed.length; i++) {
            // The expression is ((i*i)>>3) ^ (i>>7); i*i overflows int past 46340 but still wraps
            // the same way every time. For example, i = 200 gives 5000 ^ 1 = 5001, stored as byte
            // -119.
            mixed[i] = (byte) (i * i >> 3 ^ i >> 7);
        }
        assertRoundTrip(json, Deflater.DEFAULT_COMPRESSION); // dynamic Huffman blocks
        assertRoundTrip("abc".getBytes("UTF-8"), Deflater.DEFAULT_COMPRESSION); // fixed Huffman
        assertRoundTrip(json, Deflater.NO_COMPRESSION); // stored blocks
        assertRoundTrip(mixed, Deflater.BEST_COMPRESSION); // several blocks
        // Empty input still yields a header, an empty final block and a trailer, and must inflate
        // to an empty array.
        assertRoundTrip(new byte[0], Deflater.DEFAULT_COMPRESSION);
    }

    /**
     * A dynamic block whose code-length run (16: the previous length 2, five times) goes on from
     * the last literal/length code into the distance codes, as RFC 1951 allows. It holds "ab" and a
     * copy of length 3 from distance 2.
     */
    @Test
    public void inflatesCodeLengthRunAcrossLiteralAndDistanceLengths() throws Exception {
        // Each pair is a value and its bit count. The header gives HLIT 1, HDIST 3 and HCLEN 12,
        // so 16 code-length lengths follow, read in the order 16, 17, 18, 0, 8, ... 2. That gives
        // symbol 2 code 0, symbol 16 code 10 and symbol 18 code 11. The 7 extra bits of 18 add 11,
        // so 86, 127 and 8 mean 97, 138 and 19 zeros. With all eight used lengths equal to 2, the
        // canonical codes are 00 'a', 01 'b', 10 end, 11 length 3, and distance code 01 means
        // distance 2.
        int[] fields = { 1, 1, 2, 2, 1, 5, 3, 5, 12, 4, // last block, dynamic, 258 + 4 lengths, 16 below
                2, 3, 0, 3, 2, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 0, 3, 1, 3,
                // 97 zeros, 2, 2, 157 zeros, 2 (symbol 256), then 2 five times: 257 and distances 0..3
                -3, 2, 86, 7, 0, 1, 0, 1, -3, 2, 127, 7, -3, 2, 8, 7, 0, 1, -2, 2, 2, 2,
                0, 2, -1, 2, -3, 2, -1, 2, -2, 2 }; // 'a', 'b', length 3, distance 2, end of block
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip header is the magic 31 139, method 8 (deflate), no flags, a zero time, no extra
        // flags and OS 255.
        out.write(new byte[] { 31, (byte) 139, 8, 0, 0, 0, 0, 0, 0, (byte) 255 });
        int acc = 0, n = 0;
        for (int i = 0; i < fields.length; i += 2) {
            // A negative value is a Huffman code, sent most significant bit first.
            int value = Math.abs(fields[i]), length = fields[i + 1];
            for (int b = 0; b < length; b++) {
                // acc gathers bits from position n upward, as deflate packs them. Plain values go
                // in least significant bit first, while negative entries send the code from its
                // top bit down.
                acc |= (fields[i] < 0 ? value >> length - 1 - b : value >> b) % 2 << n;
                if (++n == 8) {
                    out.write(acc);
                    acc = n = 0;
                }
            }
        }
        // The fields total 109 bits, so the last 5 go out in a final byte with zero padding.
        out.write(acc);
        CRC32 crc = new CRC32();
        crc.update("ababa".getBytes("US-ASCII"));
        // The trailer is the CRC-32 and then the size 5, each as 4 little-endian bytes. Both sit
        // in one long, with the size in the high half, which is written one byte at a time from
        // the low end.
        for (long word = crc.getValue() | 5L << 32, i = 0; i < 8; i++, word >>>= 8) {
            out.write((int) word);
        }
        byte[] packed = out.toByteArray(), jdk = new byte[5];
        // The JDK's decoder first shows that the hand-built bits are a valid stream, then the
        // inflater under test must match its output.
        new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(packed))).readFully(jdk);
        assertArrayEquals("ababa".getBytes("US-ASCII"), jdk);
        assertArrayEquals(jdk, GzipInflater.inflate(packed, packed.length));
    }

    @Test
    public void md5MatchesKnownDigests() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.md5Hex(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5Hex("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", Md5.md5Hex("message digest"));
        // The 80-character input runs past one 64-byte block, so padding across blocks is covered
        // as well.
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                Md5.md5Hex("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }

    @Test
    public void crc32MatchesKnownValue() throws Exception {
        Crc32Checksum crc = new Crc32Checksum();
        crc.update("123456789".getBytes("US-ASCII"));
        // 0xCBF43926 is the standard CRC-32 check value for "123456789". Feeding the bytes in two
        // parts must give the same value, and a reset must bring it back to 0.
        assertEquals(0xCBF43926, crc.getCrc());
        crc.reset();
        crc.update("1234".getBytes("US-ASCII"));
        crc.update("56789".getBytes("US-ASCII"));
        assertEquals(0xCBF43926, crc.getCrc());
        crc.reset();
        assertEquals(0, crc.getCrc());
    }
}
