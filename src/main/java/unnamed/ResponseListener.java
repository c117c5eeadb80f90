/*
 * Callback that receives a finished request's type, status code and message.
 */
package unnamed;

public interface ResponseListener {

    public abstract void onResult(int requestType, int statusCode,
            String message);
}
