/*
 * Sets up an ApiRequest for the /comment.json? path, method index 1, no retries.
 */
package unnamed;

public final class CommentRequest extends ApiRequest {
   public CommentRequest() {
      this.path = "/comment.json?";
      this.methodIndex = 1;
      this.retryCount = 0;
   }
}
