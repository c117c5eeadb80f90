/*
 * Stand-in for the JSR-75 PIMList interface, which MicroEmulator 2.0.4 lacks. Only the members the
 * app calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    void close() throws PIMException;

    Enumeration items() throws PIMException;
}
