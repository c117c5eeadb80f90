/*
 * ApiRequest for "/praise/create.json" with methodIndex 0 and retryCount 0.
 */
package unnamed;

public final class PraiseCreateRequest extends ApiRequest {
    public PraiseCreateRequest() {
        this.path = "/praise/create.json";
        this.methodIndex = 0;
        this.retryCount = 0;
    }
}
