/*
 * Stand-in for the JSR-75 PIMItem interface, which MicroEmulator 2.0.4 lacks. Only the members the
 * app calls.
 */
package javax.microedition.pim;

public interface PIMItem {
    void commit() throws PIMException;

    String getString(int field, int index);
}
