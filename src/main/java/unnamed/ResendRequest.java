/*
 * Sends an ExpCreateEndpoint's body, method and URL with request code 3, first storing that code
 * in ActivationForm.requestCode.
 */
package unnamed;

public final class ResendRequest extends OAuthRequester {
   public ResendRequest(ActionHandler handler) {
      super(handler);
   }

   public final void sendRequest(ExpCreateEndpoint endpoint) {
      ActivationForm.requestCode = 3;
      this.send(endpoint.body, endpoint.getMethod(), endpoint.getUrl(), ActivationForm.requestCode);
   }
}
