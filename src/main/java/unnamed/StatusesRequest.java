/*
 * An ApiRequest preset to the path /statuses, method index 1 and no retries.
 */
package unnamed;

public final class StatusesRequest extends ApiRequest {
   public StatusesRequest() {
      this.path = "/statuses";
      this.methodIndex = 1;
      this.retryCount = 0;
   }
}
