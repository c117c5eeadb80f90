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
			authorizations.add(auth == null ? "" : auth);
			byte[] body = "{\"id\":5}".getBytes("UTF-8");
			exchange.getRequestBody().close();
			if (exchange.getRequestURI().getPath().equals("/m/ok.json")) {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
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
		authorizations.clear();
		new OAuthRequester(new ActionHandler() {
			public void handle(int kind, Packet packet) {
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
		assertEquals(2301, packet.status);
		assertEquals(200, packet.retries);
		assertEquals(5, new JsonObject(new String(packet.signature, "UTF-8")).getInt("id"));
		assertTrue(authorizations.poll(1, TimeUnit.SECONDS).startsWith("OAuth oauth_consumer_key=\"momo\""));
	}

	@Test
	public void notFoundDeliversTheFixedFailureBody() throws Exception {
		Packet packet = request(base + "/missing.json", 17);
		assertEquals(17, packet.status);
		assertEquals(404, packet.retries);
		assertEquals("{\"msg\":\"请求失败\"}", new String(packet.signature, "UTF-8"));
	}
}
