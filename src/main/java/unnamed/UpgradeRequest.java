/*
 * Presets the request to path /upgrade.json with methodIndex 0 and no retries.
 */
package unnamed;

public final class UpgradeRequest extends ApiRequest {
	public UpgradeRequest() {
		this.path = "/upgrade.json";
		this.methodIndex = 0;
		this.retryCount = 0;
	}
}
