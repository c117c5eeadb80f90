/*
 * Holds one HTTP request's URL, header strings, optional body, listener and connection. The header
 * array and body are copied into fresh arrays, and a numeric method code is derived from the
 * header at index 1.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

/**
 * Holds HTTP request parameters.
 * Encapsulates URL, method, body, connection and callback listener.
 */
public final class RequestSpec {

    public String url = null;
    public PacketListener listener = null;
    public int methodCode;
    public int requestCode;
    public byte[] body = null;
    public String[] headers = null;
    public HttpConnection connection = null;

    public RequestSpec(String url, String[] headers, PacketListener listener) {
        this.url = url;
        this.listener = listener;
        copyHeaders(headers);
    }

    public RequestSpec(String url, byte[] body, String[] headers, PacketListener listener) {
        this.url = url;
        this.listener = listener;
        copyHeaders(headers);
        copyBody(body);
    }

    /** Copies the header pairs and resolves the method code from the method at index 1. */
    private void copyHeaders(String[] pairs) {
        int count = pairs.length;
        headers = new String[count];
        for (int i = 0; i < count; i++) {
            headers[i] = pairs[i];
        }

        // Index 1 must hold the method name, so an array shorter than two throws. A name other
        // than GET, DELETE, POST or PUT leaves methodCode at 0, the same as GET. These codes
        // differ from ApiRequest's table, where POST is 0.
        if (headers[1].equals("GET")) {
            methodCode = 0;
        } else if (headers[1].equals("DELETE")) {
            methodCode = 3;
        } else if (headers[1].equals("POST")) {
            methodCode = 1;
        } else if (headers[1].equals("PUT")) {
            methodCode = 2;
        }
    }

    private void copyBody(byte[] data) {
        // A null body throws NullPointerException. The copy keeps later changes to the caller's
        // array out of this request.
        int len = data.length;
        body = new byte[len];
        for (int i = 0; i < len; i++) {
            body[i] = data[i];
        }
    }
}
