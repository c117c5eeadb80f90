/*
 * Stand-in for the JSR-75 Contact interface, which MicroEmulator 2.0.4 lacks. Only the UID field
 * the app reads.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int UID = 117;
}
