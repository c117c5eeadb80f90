/*
 * Presets an ApiRequest with the record-creation path, method index 0 and zero retry count.
 */
package unnamed;

public final class CreateRecordRequest extends ApiRequest {
  public CreateRecordRequest() {
    this.path = "/record/create.json";
    this.methodIndex = 0;
    this.retryCount = 0;
 }
}
