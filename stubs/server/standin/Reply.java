/*
 * Stand-in for the app's API server, which can't be had: one answer (status, content type, body).
 */
package standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class Reply {
    static final String JSON_TYPE = "application/json; charset=utf-8";

    final int code;
    final String type;
    final byte[] body;

    Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    /** 200 with a JSON object or array. */
    static Reply json(Object value) {
        return new Reply(200, JSON_TYPE, value.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with an empty object, for calls whose answer the app does not read. */
    static Reply ok() {
        return json(new JSONObject());
    }

    static Reply error(int code, String reason) {
        String body = new JSONObject().put("msg", reason).toString();
        return new Reply(code, JSON_TYPE, body.getBytes(StandardCharsets.UTF_8));
    }
}
