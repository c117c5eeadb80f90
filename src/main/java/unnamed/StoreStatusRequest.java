/*
 * Describes the request for the statuses store endpoint, using method index 0 and no retries.
 */
package unnamed;

public final class StoreStatusRequest extends ApiRequest {
	public StoreStatusRequest() {
		path = "/statuses/store.json";
		methodIndex = 0;
		retryCount = 0;
	}
}
