/*
 * Rebuilds the OAuth 1.0 HMAC-SHA1 signature by hand with the JDK's Mac and compares it with the
 * Authorization header that OAuthRequester.buildHeaders builds for a fixed token, secret, nonce
 * and timestamp.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class OAuthHeaderTest {

	@Test
	public void authorizationHeaderCarriesTheHmacSha1OfTheBaseString() throws Exception {
		// The query parameters join the oauth ones in the base string, while the base URL drops
		// the query.
		String[] h = OAuthRequester.buildHeaders("GET",
				"http://127.0.0.1:8086/m/statuses/long_text.json?statuses_id=42&pagesize=20&page=1", "t/1",
				"s3cr+t", "abc123", "1700000000");

		// Base string by hand: parameters sorted by name, names and values encoded, then the whole
		// list encoded once more.
		String base = "GET&http%3A%2F%2F127.0.0.1%3A8086%2Fm%2Fstatuses%2Flong_text.json&"
				+ "oauth_consumer_key%3Dmomo%26oauth_nonce%3Dabc123%26oauth_signature_method%3DHMAC-SHA1"
				+ "%26oauth_timestamp%3D1700000000%26oauth_token%3Dt%252F1%26oauth_version%3D1.0"
				+ "%26page%3D1%26pagesize%3D20%26statuses_id%3D42";
		Mac mac = Mac.getInstance("HmacSHA1");
		// The key is "&" followed by the percent-encoded token secret, so "+" appears as %2B.
		mac.init(new SecretKeySpec("&s3cr%2Bt".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		// Base64 output is percent-encoded, as it appears inside the header.
		String encoded = signature.replace("+", "%2B").replace("/", "%2F").replace("=", "%3D");

		// Eight entries, checked at index 1 for the method and at 6 and 7 for the header's name
		// and value.
		assertEquals(8, h.length);
		assertEquals("GET", h[1]);
		assertEquals("Authorization", h[6]);
		assertEquals("OAuth oauth_consumer_key=\"momo\", oauth_token=\"t%2F1\", oauth_signature_method=\"HMAC-SHA1\", "
				+ "oauth_timestamp=\"1700000000\", oauth_nonce=\"abc123\", oauth_version=\"1.0\", oauth_signature=\""
				+ encoded + "\"", h[7]);
	}
}
