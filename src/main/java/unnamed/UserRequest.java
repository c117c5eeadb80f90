package unnamed;

public final class UserRequest extends ApiRequest {
   public UserRequest() {
      // sessionId is appended as it is, read when the request is constructed.
      this.path = (new StringBuffer("/user?sid=")).append(AppConfig.sessionId).toString();
      this.methodIndex = 0;
      this.retryCount = 0;
   }
}
