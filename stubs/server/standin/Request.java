/*
 * Stand-in for the app's API server, which can't be had: one request as the handlers see it
 * (path, query parameters, body, the host the app addressed, and the signed-in caller).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

final class Request {
    final String method;
    /** Raw path as received, including any prefix before the API path (e.g. "/m"). */
    final String path;
    /** Decoded query parameters, in order. */
    final List<String[]> query = new ArrayList<>();
    final byte[] body;
    /** Lower-case host[:port] the app addressed (X-Online-Host on the gateway route), ":80" dropped. */
    final String host;
    final String authorization;
    /** The "<id>" of paths like /user/show/<id>.json, or the file name of /img/<file>. */
    String pathId = "";
    /** The user whose token signed the request; null on the endpoints that need no token. */
    User caller;

    Request(HttpExchange exchange, byte[] body, int localPort) {
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        this.body = body;
        this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String h = exchange.getRequestHeaders().getFirst("X-Online-Host");
        if (h == null || h.trim().isEmpty()) {
            h = exchange.getRequestHeaders().getFirst("Host");
        }
        if (h == null || h.trim().isEmpty()) {
            h = "127.0.0.1:" + localPort;
        }
        h = h.trim().toLowerCase(Locale.ROOT);
        this.host = h.endsWith(":80") ? h.substring(0, h.length() - 3) : h;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.add(new String[] {OAuth.decode(name), OAuth.decode(value)});
            }
        }
    }

    /** "http://host[:port]", the start of every absolute URL handed out. */
    String base() {
        return "http://" + host;
    }

    /** First value of a query parameter, "" when absent. */
    String param(String name) {
        for (String[] pair : query) {
            if (pair[0].equals(name)) {
                return pair[1];
            }
        }
        return "";
    }

    int intParam(String name, int fallback) {
        return toInt(param(name), fallback);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body (a GET sent as POST) is an empty object. */
    JSONObject json() {
        if (body.length == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text());
        } catch (JSONException e) {
            throw new ApiError(400, "body is not a JSON object");
        }
    }

    JSONArray jsonArray() {
        try {
            return new JSONArray(text());
        } catch (JSONException e) {
            throw new ApiError(400, "body is not a JSON array");
        }
    }

    static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
