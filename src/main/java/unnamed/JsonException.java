package unnamed;

/**
 * Thrown for malformed JSON text and for values of the wrong kind. Being a DataTransferException,
 * it is caught by either catch.
 */
public class JsonException extends DataTransferException {
	public JsonException(String message) {
		super(message);
	}
}
