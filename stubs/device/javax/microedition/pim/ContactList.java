/*
 * Stand-in for the JSR-75 ContactList interface, which MicroEmulator 2.0.4 lacks. Only the members
 * the app calls.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
    Contact importContact(Contact contact);

    void removeContact(Contact contact) throws PIMException;
}
