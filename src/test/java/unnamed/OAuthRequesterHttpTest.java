/*
 * Sends real GETs through OAuthRequester to a local HttpServer and checks the kind-1 packets its
 * ActionHandler receives: request code, response code, body and the signed Authorization header.
 * The server queues each Authorization header. It answers "{"id":5}" for ok.json and for
 * slow.json, the latter after 1.5 s, and answers 404 with no body for any other path. One test
 * checks that a SecurityException thrown in a handler comes back as kind 7, and that later
 * requests still come back in the order they were sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * A request through OAuthRequester and HttpWorker (MicroEmulator's Connector) against a local
 * listener.
 */
public class OAuthRequesterHttpTest {
	private static HttpServer server;
	private static String base;
	private static final LinkedBlockingQueue<String> authorizations = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// A missing header is queued as "", since a LinkedBlockingQueue takes no null.
			authorizations.add(auth == null ? "" : auth);
			byte[] body = "{\"id\":5}".getBytes("UTF-8");
			exchange.getRequestBody().close();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/m/slow.json")) {
				try {
					// The delay lets a later ok.json finish first if two requests were ever worked
					// on at once.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			}
			if (path.equals("/m/ok.json") || path.equals("/m/slow.json")) {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				// Length -1 sends the status with no body at all.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		// Requests are served side by side, so a second worker's answer would overtake the first's.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/m";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** Sends one request and returns the final (kind 1) packet its handler receives. */
	private static Packet request(String url, int requestCode) throws Exception {
		final LinkedBlockingQueue<Packet> answers = new LinkedBlockingQueue<Packet>();
		// Emptied first, so the header polled afterwards belongs to this request.
		authorizations.clear();
		new OAuthRequester(new ActionHandler() {
			public void handle(int kind, Packet packet) {
				// Only kind 1 carries the final answer; other kinds are ignored here.
				if (kind == 1) {
					answers.add(packet);
				}
			}
		}).send(null, "GET", url, requestCode);
		Packet packet = answers.poll(20, TimeUnit.SECONDS);
		assertTrue("no answer from " + url, packet != null);
		return packet;
	}

	@Test
	public void okBodyReachesTheHandlerWithTheRequestCode() throws Exception {
		Packet packet = request(base + "/ok.json?page=1", 2301);
		assertEquals(2301, packet.requestCode);
		assertEquals(200, packet.responseCode);
		assertEquals(5, new JsonObject(new String(packet.body, "UTF-8")).getInt("id"));
		// The header starts with the consumer key part, as OAuthHeaderTest checks in full.
		assertTrue(authorizations.poll(1, TimeUnit.SECONDS).startsWith("OAuth oauth_consumer_key=\"momo\""));
	}

	/**
	 * A handler the phone refuses a permission (SecurityException) gets kind 7; the one worker
	 * then still answers the next requests one at a time, in the order they were sent.
	 */
	@Test
	public void afterARefusedPermissionRequestsStayInOrder() throws Exception {
		final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		new OAuthRequester(new ActionHandler() {
			public void handle(int kind, Packet packet) {
				if (kind == 1) {
					// The handler refuses the answer the way a phone refuses a permission.
					throw new SecurityException("refused");
				}
				// Every other kind is recorded as "", so the loop below drains those until
				// "refused" arrives.
				seen.add(kind == 7 ? "refused" : "");
			}
		}).send(null, "GET", base + "/ok.json", 1);
		while (!"refused".equals(seen.poll(20, TimeUnit.SECONDS))) {
		}
		Thread.sleep(300);
		ActionHandler handler = new ActionHandler() {
			public void handle(int kind, Packet packet) {
				if (kind == 1) {
					seen.add(packet.requestCode + " " + packet.responseCode);
				}
			}
		};
		// slow.json is sent first and takes 1.5 s; ok.json, sent right after, must still come
		// second.
		new OAuthRequester(handler).send(null, "GET", base + "/slow.json", 2);
		new OAuthRequester(handler).send(null, "GET", base + "/ok.json", 3);
		assertEquals("2 200", seen.poll(20, TimeUnit.SECONDS));
		assertEquals("3 200", seen.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void notFoundDeliversTheFixedFailureBody() throws Exception {
		Packet packet = request(base + "/missing.json", 17);
		assertEquals(17, packet.requestCode);
		assertEquals(404, packet.responseCode);
		// A 404 reaches the handler with the fixed failure body in place of the empty one the
		// server sent.
		assertEquals("{\"msg\":\"请求失败\"}", new String(packet.body, "UTF-8"));
	}
}
