/*
 * Configures an ApiRequest for the trial-account creation path, using method index 0 and zero
 * retries.
 */
package unnamed;

/**
 * Experience account creation endpoint (/register/exp_create.json)
 */
public final class ExpCreateEndpoint extends ApiRequest {

  public ExpCreateEndpoint() {
    super();

    super.path = "/register/exp_create.json";

    super.methodIndex = 0;

    super.retryCount = 0;
  }

}
