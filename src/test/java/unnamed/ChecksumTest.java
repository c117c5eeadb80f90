package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** Gzip inflation of streams made by java.util.zip, MD5 and CRC-32 against known values. */
public class ChecksumTest {

    private static byte[] gzip(byte[] data, final int level) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                def.setLevel(level);
            }
        };
        gz.write(data);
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
            mixed[i] = (byte) (i * i >> 3 ^ i >> 7);
        }
        assertRoundTrip(json, Deflater.DEFAULT_COMPRESSION); // dynamic Huffman blocks
        assertRoundTrip("abc".getBytes("UTF-8"), Deflater.DEFAULT_COMPRESSION); // fixed Huffman
        assertRoundTrip(json, Deflater.NO_COMPRESSION); // stored blocks
        assertRoundTrip(mixed, Deflater.BEST_COMPRESSION); // several blocks
        assertRoundTrip(new byte[0], Deflater.DEFAULT_COMPRESSION);
    }

    @Test
    public void md5MatchesKnownDigests() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.md5Hex(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5Hex("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", Md5.md5Hex("message digest"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                Md5.md5Hex("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }

    @Test
    public void crc32MatchesKnownValue() throws Exception {
        Crc32Checksum crc = new Crc32Checksum();
        crc.update("123456789".getBytes("US-ASCII"));
        assertEquals(0xCBF43926, crc.getCrc());
        crc.reset();
        crc.update("1234".getBytes("US-ASCII"));
        crc.update("56789".getBytes("US-ASCII"));
        assertEquals(0xCBF43926, crc.getCrc());
        crc.reset();
        assertEquals(0, crc.getCrc());
    }
}
