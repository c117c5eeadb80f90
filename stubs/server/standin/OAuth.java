/*
 * Stand-in for the app's API server, which can't be had: checks the OAuth 1.0 HMAC-SHA1 signature
 * of the app's "Authorization: OAuth ..." header.
 *
 * Base string = METHOD & enc(url) & enc(params), where url = "http://" + host + path (no query),
 * params = the query parameters and every oauth_* parameter except oauth_signature, each name and
 * value enc()'d, sorted by name then value, joined as name=value with '&'. JSON bodies are not
 * part of it. Key = enc(consumer secret "") & enc(token secret). enc = RFC 3986 over UTF-8.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class OAuth {
    private static final String CONSUMER_SECRET = "";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private OAuth() {
    }

    /** The parameters of an "OAuth k="v", ..." header, decoded; null when it is not one. */
    static Map<String, String> parseHeader(String header) {
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = part.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            params.put(decode(part.substring(0, eq).trim()), decode(value));
        }
        return params;
    }

    /**
     * Whether the header's signature matches the request. Under the emulator a GET arrives as a
     * POST with an empty body, so such a request may also be signed as "GET".
     */
    static boolean verify(Request r, Map<String, String> oauth, String tokenSecret) {
        String given = oauth.get("oauth_signature");
        if (given == null) {
            return false;
        }
        if (given.equals(sign(r.method, r, oauth, tokenSecret))) {
            return true;
        }
        return r.body.length == 0 && given.equals(sign("GET", r, oauth, tokenSecret));
    }

    static String baseString(String method, Request r, Map<String, String> oauth) {
        List<String[]> params = new ArrayList<>();
        for (String[] pair : r.query) {
            params.add(new String[] {encode(pair[0]), encode(pair[1])});
        }
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (e.getKey().startsWith("oauth_") && !e.getKey().equals("oauth_signature")) {
                params.add(new String[] {encode(e.getKey()), encode(e.getValue())});
            }
        }
        params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder joined = new StringBuilder();
        for (String[] pair : params) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(pair[0]).append('=').append(pair[1]);
        }
        String url = "http://" + r.host + r.path;
        return method.toUpperCase() + "&" + encode(url) + "&" + encode(joined.toString());
    }

    private static String sign(String method, Request r, Map<String, String> oauth, String tokenSecret) {
        String key = encode(CONSUMER_SECRET) + "&" + encode(tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(baseString(method, r, oauth).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent-encoding over UTF-8: A-Z a-z 0-9 - . _ ~ kept, everything else %XX. */
    static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
                    || c == '-' || c == '.' || c == '_' || c == '~') {
                out.append((char) c);
            } else {
                out.append('%').append(HEX[c >> 4]).append(HEX[c & 15]);
            }
        }
        return out.toString();
    }

    /** Undoes %XX escapes (UTF-8); a '+' stays a '+'. */
    static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length() && hex(text.charAt(i + 1)) >= 0 && hex(text.charAt(i + 2)) >= 0) {
                out.write(hex(text.charAt(i + 1)) * 16 + hex(text.charAt(i + 2)));
                i += 3;
            } else {
                int cp = text.codePointAt(i);
                byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
