/*
 * Stand-in for a device's JSR-75 contact, which MicroEmulator 2.0.4 lacks: one vCard kept as bytes.
 * Its UID is "N.vcf", the name of its file in the contact folder (see FolderPIM).
 */
package javax.microedition.pim;

final class FolderContact implements Contact {
    /** The list it belongs to; null for an item read by fromSerialFormat. */
    final FolderContactList list;
    /** N of its file N.vcf; 0 until committed. */
    int number;
    final byte[] data;

    FolderContact(FolderContactList list, int number, byte[] data) {
        this.list = list;
        this.number = number;
        this.data = data;
    }

    public void commit() throws PIMException {
        if (list == null) {
            throw new PIMException("the item belongs to no list");
        }
        list.write(this);
    }

    public String getString(int field, int index) {
        if (field != UID) {
            throw new IllegalArgumentException("only the UID field is kept");
        }
        if (index != 0 || number == 0) {
            throw new IndexOutOfBoundsException("no UID value " + index);
        }
        return number + ".vcf";
    }
}
