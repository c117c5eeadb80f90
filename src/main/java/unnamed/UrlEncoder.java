/*
 * Percent-encodes a string for URLs. The text is turned into bytes with DataOutputStream.writeUTF,
 * which writes Java's modified UTF-8. Each byte outside A–Z, a–z, 0–9 and -_.~ becomes % followed
 * by two uppercase hex digits.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UrlEncoder {

    private static final char HEX_DIGITS[];

    public static String encode(String text) {
        StringBuffer encoded = new StringBuffer();
        byte bytes[] = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(text);
            bytes = baos.toByteArray();
        } catch (IOException ex) {
        }
        // start at 2 to skip the length prefix written by writeUTF
        for (int i = 2; i < bytes.length; i++) {
            int b = bytes[i];
            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~"
                    .indexOf(b) >= 0) {
                encoded.append((char) b);
            } else {
                // b is a signed byte, so it is negative for high bytes: indexOf finds no match,
                // and & 0xf masks the shifted value back to one digit. Example: byte 0xC3 (-61)
                // gives C then 3, so "é" becomes "%C3%A9".
                encoded.append('%').append(HEX_DIGITS[b >> 4 & 0xf]).append(
                        HEX_DIGITS[b & 0xf]);
            }
        }
        return encoded.toString();
    }

    static {
        HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    }
}
