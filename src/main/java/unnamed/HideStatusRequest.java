/*
 * Describes the request for the statuses hide endpoint, using method index 0 and no retries.
 */
package unnamed;

public final class HideStatusRequest extends ApiRequest {
	public HideStatusRequest() {
		path = "/statuses/hide.json";
		methodIndex = 0;
		retryCount = 0;
	}
}
