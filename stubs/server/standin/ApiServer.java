/*
 * Stand-in for the app's API server, which can't be had: a small working server that keeps
 * accounts, contacts, statuses, comments and pictures in memory and answers the app's HTTP API
 * (shared/design/protocol.md) from that state.
 *
 * Run: java -cp <classes>:json.jar standin.ApiServer [port] [--new-version <v>]
 *   port           default 8086 (0 = any free port); it prints "stand-in server listening on ...".
 *   --new-version  makes /upgrade.json offer version <v> to clients older than it.
 * Set the app's URL to http://127.0.0.1:<port>/m (any prefix before the API path is accepted).
 * Verification codes, which the real server texts, are printed: "SMS to <zone> <mobile>: ...".
 *
 * Transport as the app speaks it: routing on the path only (under the emulator a GET arrives as
 * a POST with an empty body); a request sent with X-Online-Host (gateway form) is taken as sent to
 * that host; bodies are UTF-8 JSON; answers are UTF-8 JSON, gzipped only for Accept-Encoding: gzip.
 * Every call but login, trial registration and the SMS-registration text needs a valid OAuth
 * HMAC-SHA1 signature (see OAuth), else 401. Every request is logged on one line.
 *
 * Tests: ApiServer.start(0) starts one in-process; port(), stop(), lastCode(mobile).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ApiServer {
    private static final int DEFAULT_PORT = 8086;

    private interface Endpoint {
        Reply handle(Request r);
    }

    final Images images = new Images();
    final Accounts accounts;
    final Contacts contacts;
    final Statuses statuses;
    /** API path -> handler; "*" stands for the last path segment ("/user/show/*.json"). */
    private final Map<String, Endpoint> routes = new HashMap<>();
    /** Routes that need no token. */
    private final Set<String> openRoutes = new HashSet<>(Arrays.asList(
            "/user/login.json", "/register/exp.json", "/register/smscontent.json", "/img/*"));
    private final HttpServer http;

    public static void main(String[] args) {
        int port = DEFAULT_PORT;
        String newVersion = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--new-version") && i + 1 < args.length) {
                newVersion = args[++i];
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        start(port, newVersion);
    }

    /** Starts a server on the port (0 = a free one) on the loopback address. */
    public static ApiServer start(int port) {
        return start(port, null);
    }

    /** As start(port), with /upgrade.json offering newVersion (null = no newer version). */
    public static ApiServer start(int port, String newVersion) {
        try {
            ApiServer server = new ApiServer(port, newVersion);
            System.out.println("stand-in server listening on http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code "texted" to that mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return accounts.lastCode(mobile);
    }

    private ApiServer(int port, String newVersion) throws IOException {
        accounts = new Accounts(this, newVersion);
        contacts = new Contacts(this);
        statuses = new Statuses(this);

        routes.put("/user/login.json", accounts::login);
        routes.put("/register/exp.json", accounts::registerTrial);
        routes.put("/register/exp_create.json", accounts::expCreate);
        routes.put("/register/init_password.json", accounts::initPassword);
        routes.put("/register/exp_verify.json", accounts::expVerify);
        routes.put("/register/smscontent.json", accounts::smsContent);
        routes.put("/user/personal.json", accounts::personal);
        routes.put("/user/show/*.json", accounts::show);
        routes.put("/user/update.json", accounts::update);
        routes.put("/user/change_mobile.json", accounts::changeMobile);
        routes.put("/photo/update_avatar.json", accounts::updateAvatar);
        routes.put("/bind/create.json", accounts::bind);
        routes.put("/bind/destroy.json", accounts::unbind);
        routes.put("/upgrade.json", accounts::upgrade);

        routes.put("/contact.json", contacts::list);
        routes.put("/contact/show/*.json", contacts::show);
        routes.put("/contact/show_batch.json", contacts::showBatch);
        routes.put("/contact/update/*.json", contacts::update);
        routes.put("/contact/create_batch.json", contacts::createBatch);
        routes.put("/contact/destroy_batch.json", contacts::destroyBatch);
        routes.put("/contact/create_at.json", contacts::createAt);
        routes.put("/contact/save.json", contacts::save);

        for (String feed : new String[] {"index", "storage", "hidden", "user", "action", "group"}) {
            routes.put("/statuses/" + feed + ".json", r -> statuses.feed(r, feed));
        }
        routes.put("/record/create.json", statuses::create);
        routes.put("/statuses/im/*.json", statuses::one);
        routes.put("/statuses/long_text.json", statuses::longText);
        routes.put("/praise/create.json", statuses::praise);
        routes.put("/statuses/store.json", statuses::store);
        routes.put("/statuses/hide.json", statuses::hide);
        routes.put("/statuses/destroy/*.json", statuses::destroy);
        routes.put("/comment.json", statuses::comments);
        routes.put("/comment/create.json", statuses::createComment);
        routes.put("/comment/destroy/*.json", statuses::destroyComment);
        routes.put("/statuses/aboutme.json", statuses::aboutMe);
        routes.put("/statuses/mine.json", statuses::mine);
        routes.put("/statuses/at_sms.json", statuses::atSms);
        routes.put("/statuses/counts.json", statuses::counts);

        routes.put("/photo/bp_upload.json", images::upload);
        routes.put("/img/*", images::serve);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Request r = new Request(exchange, body, port());
            Reply reply;
            synchronized (this) {
                reply = dispatch(r);
            }
            log(exchange, r, reply);
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            send(exchange, reply, accept != null && accept.toLowerCase().contains("gzip"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, Reply.error(500, String.valueOf(e)), false);
        } finally {
            exchange.close();
        }
    }

    /** Finds the route on the path, dropping leading segments ("/m/...") until one matches. */
    private Reply dispatch(Request r) {
        for (String p = r.path; p != null; p = p.indexOf('/', 1) < 0 ? null : p.substring(p.indexOf('/', 1))) {
            String key = p;
            if (!routes.containsKey(key)) {
                int slash = p.lastIndexOf('/');
                String name = p.substring(slash + 1);
                boolean json = name.endsWith(".json");
                key = p.substring(0, slash + 1) + (json ? "*.json" : "*");
                if (!routes.containsKey(key)) {
                    continue;
                }
                r.pathId = json ? name.substring(0, name.length() - 5) : name;
            }
            try {
                if (!openRoutes.contains(key)) {
                    r.caller = accounts.authenticate(r);
                }
                return routes.get(key).handle(r);
            } catch (ApiError e) {
                return Reply.error(e.code, e.getMessage());
            } catch (JSONException e) {
                return Reply.error(400, "bad JSON: " + e.getMessage());
            }
        }
        return Reply.error(404, "no such path");
    }

    private static void send(HttpExchange exchange, Reply reply, boolean gzip) throws IOException {
        byte[] body = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (gzip) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                out.write(body);
            }
            body = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One line per request: method, URI, body (JSON shortened, other bytes counted), status. */
    private static void log(HttpExchange exchange, Request r, Reply reply) {
        StringBuilder line = new StringBuilder(r.method).append(' ').append(exchange.getRequestURI());
        if (r.body.length > 0) {
            String text = r.text();
            boolean json = text.startsWith("{") || text.startsWith("[");
            line.append(' ').append(!json ? "[" + r.body.length + " bytes]"
                    : text.length() > 300 ? text.substring(0, 300) + "..." : text);
        }
        line.append(" -> ").append(reply.code);
        if (reply.code != 200) {
            line.append(' ').append(new String(reply.body, StandardCharsets.UTF_8));
        }
        System.out.println(line);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
