package unnamed;

/**
 * Unchecked, so JSON can be read and built in code that declares no exceptions.
 */
public class DataTransferException extends RuntimeException {
	public DataTransferException(String message) {
		super(message);
	}
}
