package unnamed;

/**
 * Thrown inside HttpWorker when HttpWorker.cancelled is set; not an IOException, so it is never
 * taken for a route failure.
 */
public final class CancelException extends Exception {
}
