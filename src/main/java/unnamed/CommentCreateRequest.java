/*
 * An ApiRequest preset for the /comment/create.json path, with methodIndex and retryCount both set
 * to zero.
 */
package unnamed;

public final class CommentCreateRequest extends ApiRequest {

    public CommentCreateRequest() {
        super();
        this.path = "/comment/create.json";
        this.methodIndex = 0;
        this.retryCount = 0;
    }

}
