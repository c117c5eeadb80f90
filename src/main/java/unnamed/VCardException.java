package unnamed;

/**
 * Thrown by VCardProperty.parseValue when the value count was never set. Unchecked, so the
 * parser's catch around it needs no throws clause on the way.
 */
public class VCardException extends RuntimeException {
    public VCardException(String message) {
        super(message);
    }
}
