/*
 * Stand-in for the JSR-75 PIMException, which MicroEmulator 2.0.4 lacks.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException() {
        super();
    }

    public PIMException(String message) {
        super(message);
    }
}
