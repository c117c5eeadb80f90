/*
 * Stand-in for the app's API server, which can't be had: a request the server refuses, with the
 * HTTP status the app tells apart (400, 401, 409) and a short reason for the log.
 */
package standin;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int code;

    ApiError(int code, String reason) {
        super(reason);
        this.code = code;
    }
}
