package unnamed;

import javax.microedition.io.HttpConnection;

/**
 * Holds HTTP request parameters.
 * Encapsulates URL, method, body, connection and callback listener.
 */
public final class RequestSpec {

    public String url = null;
    public Callback2 listener = null;
    public int methodCode;
    public int retries;
    public byte[] body = null;
    public String[] methods = null;
    public HttpConnection connection = null;

    public RequestSpec(String url, String[] methodNames, Callback2 listener) {
        this.url = url;
        this.listener = listener;
        parseMethods(methodNames);
    }

    public RequestSpec(String url, byte[] body, String[] methodNames, Callback2 listener) {
        this.url = url;
        this.listener = listener;
        parseMethods(methodNames);
        copyBody(body);
    }

    /** Copies supported HTTP method names and resolves the active method code. */
    private void parseMethods(String[] methodNames) {
        int count = methodNames.length;
        methods = new String[count];
        for (int i = 0; i < count; i++) {
            methods[i] = methodNames[i];
        }

        if (methods[1].equals("GET")) {
            methodCode = 0;
        } else if (methods[1].equals("DELETE")) {
            methodCode = 3;
        } else if (methods[1].equals("POST")) {
            methodCode = 1;
        } else if (methods[1].equals("PUT")) {
            methodCode = 2;
        }
    }

    private void copyBody(byte[] data) {
        int len = data.length;
        body = new byte[len];
        for (int i = 0; i < len; i++) {
            body[i] = data[i];
        }
    }
}
