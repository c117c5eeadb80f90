package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Sends one request through HttpWorker, signed with OAuth 1.0a HMAC-SHA1 (token AppConfig.oauthToken,
 * token secret AppConfig.oauthTokenSecret), and hands every Packet HttpWorker delivers to the
 * handler, whose Packet.requestCode is the request code given to send.
 */
public class OAuthRequester implements PacketListener {
	private static Random random = new Random();
	private ActionHandler handler;

	public OAuthRequester(ActionHandler handler) {
		this.handler = handler;
	}

	/**
	 * body is null for a GET; url is absolute.
	 */
	public void send(byte[] body, String method, String url, int requestCode) {
		sendRequest(body, method, url, requestCode, true, true);
	}

	/**
	 * Unless both flags are set (login and trial registration pass false, false: no token exists
	 * yet) the request goes without an Authorization header.
	 */
	public void sendRequest(byte[] body, String method, String url, int requestCode, boolean hasToken, boolean signed) {
		String[] h = buildHeaders(method, url, hasToken && signed ? AppConfig.oauthToken : null, AppConfig.oauthTokenSecret,
				Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt()),
				String.valueOf(System.currentTimeMillis() / 1000));
		RequestSpec spec = body == null ? new RequestSpec(url, h, this) : new RequestSpec(url, body, h, this);
		spec.requestCode = requestCode;
		HttpWorker.enqueue(spec);
	}

	public void deliver(Packet packet) {
		if ((packet.kind == 2 || packet.kind == 7) && MessageBox.visible && MessageBox.mode == 2) {
			// Replaces the spinner the user is waiting on, which would otherwise stay up: 7 = the
			// user refused the connection, 2 = every attempt failed. Background requests (an
			// avatar) fail quietly, as their handlers ignore these kinds.
			MessageBox.show(0, AppConfig.networkErrors[packet.kind == 7 ? 0 : 2], null, null, "\u786e\u5b9a", null);
		}
		this.handler.handle(packet.kind, packet);
	}

	/**
	 * The header pairs for RequestSpec: the method at index 1 (RequestSpec reads it there),
	 * User-Agent, Accept and, when token is not null, "Authorization: OAuth ..." signed over
	 * METHOD & enc(url without query) & enc(sorted query and oauth_* parameters) with the key
	 * "&" + enc(tokenSecret) (no consumer secret).
	 */
	static String[] buildHeaders(String method, String url, String token, String tokenSecret, String nonce,
			String timestamp) {
		String[] h = new String[token == null ? 6 : 8];
		h[0] = "X-Method";
		h[1] = method;
		h[2] = AppConfig.userAgentHeader[0];
		h[3] = AppConfig.userAgentHeader[1];
		h[4] = AppConfig.acceptHeader[0];
		h[5] = AppConfig.acceptHeader[1];
		if (token == null) {
			return h;
		}
		String[] oauth = new String[] { "oauth_consumer_key", "momo", "oauth_token", token,
				"oauth_signature_method", "HMAC-SHA1", "oauth_timestamp", timestamp, "oauth_nonce", nonce,
				"oauth_version", "1.0" };
		// Encoded (name, value) pairs, kept sorted by name, then value.
		Vector params = new Vector();
		int query = url.indexOf('?');
		if (query >= 0) {
			String rest = url.substring(query + 1);
			while (rest.length() > 0) {
				int end = rest.indexOf('&');
				String pair = end < 0 ? rest : rest.substring(0, end);
				rest = end < 0 ? "" : rest.substring(end + 1);
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					addSorted(params, eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
				}
			}
		}
		for (int i = 0; i < oauth.length; i += 2) {
			addSorted(params, oauth[i], oauth[i + 1]);
		}
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			String[] pair = (String[]) params.elementAt(i);
			joined.append(i > 0 ? "&" : "").append(pair[0]).append('=').append(pair[1]);
		}
		String base = method + "&" + UrlEncoder.encode(query < 0 ? url : url.substring(0, query)) + "&"
				+ UrlEncoder.encode(joined.toString());
		String signature = new String(
				ByteCodec.encode(SessionInfo.hmac(base, UrlEncoder.encode("") + "&" + UrlEncoder.encode(tokenSecret))));
		StringBuffer auth = new StringBuffer("OAuth ");
		for (int i = 0; i < oauth.length; i += 2) {
			auth.append(oauth[i]).append("=\"").append(UrlEncoder.encode(oauth[i + 1])).append("\", ");
		}
		auth.append("oauth_signature=\"").append(UrlEncoder.encode(signature)).append('"');
		h[6] = "Authorization";
		h[7] = auth.toString();
		return h;
	}

	private static void addSorted(Vector params, String name, String value) {
		String[] pair = new String[] { UrlEncoder.encode(name), UrlEncoder.encode(value) };
		int i = params.size();
		while (i > 0) {
			String[] other = (String[]) params.elementAt(i - 1);
			int order = other[0].compareTo(pair[0]);
			if (order < 0 || order == 0 && other[1].compareTo(pair[1]) <= 0) {
				break;
			}
			i--;
		}
		params.insertElementAt(pair, i);
	}
}
