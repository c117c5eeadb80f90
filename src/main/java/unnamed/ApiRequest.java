/*
 * Describes one HTTP request as a path joined to a shared base URL, a method chosen by index from
 * a fixed table, a byte body and a retry count. It also turns a server response body into its
 * message text, and returns a fixed fallback string when the text cannot be decoded.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Base HTTP request descriptor.
 * Manages URL construction, HTTP method selection, and body payload.
 */
public class ApiRequest {

    /** Base URL prepended to every request path. */
    public static String baseUrl = "http://203.0.113.19/m";

    /**
     * The table is indexed by methodIndex: 0 is POST, 1 GET, 2 PUT and 3 DELETE. An index outside
     * 0 to 3 makes getMethod throw ArrayIndexOutOfBoundsException.
     */
    private String[] methodNames = {"POST", "GET", "PUT", "DELETE"};

    public int methodIndex = 0;
    public String path;
    public byte[] body;
    public int retryCount;

    /**
     * Parses the response body and returns its message text.
     */
    public static String decodeResponse(byte[] data) {
        try {
            // The bytes are decoded with the store's encoding name. If that encoding is
            // unsupported, the catch below logs the error and the fixed string at the end is
            // returned instead.
            MessageResponse resp = new MessageResponse(
                    new String(data, RecordStoreManager.getEncodingName()));
            char[] chars = resp.message.toCharArray();
            StringBuffer buf = new StringBuffer();
            // Copying the first character and then the rest gives back the same text as message,
            // and an empty message stays empty.
            if (chars.length > 0) {
                buf.append(chars[0]);
            }
            for (int i = 1; i < chars.length; i++) {
                buf.append(chars[i]); // copy remaining
            }
            resp.message = buf.toString();
            return resp.message;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "\u8fd4\u56de\u7801\u89e3\u6790\u9519\u8bef";
    }

    public final void setBody(byte[] data) {
        body = data;
    }

    public final String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl);
        // path is appended as is, so it must begin with its own separator. A null path appends the
        // text null.
        sb.append(path);
        System.out.println("url：" + sb.toString());
        return sb.toString();
    }

    public final String getMethod() {
        System.out.println("Action:" + methodNames[methodIndex]);
        return methodNames[methodIndex];
    }
}
