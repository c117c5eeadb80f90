/*
 * Presets an API request for the exp_verify JSON path, with method index and retry count zero.
 */
package unnamed;

public final class ExpVerifyRequest
   extends ApiRequest
{

   public ExpVerifyRequest() {
      super();
      this.path = "/register/exp_verify.json";
      this.methodIndex = 0;
      this.retryCount = 0;
   }
}
