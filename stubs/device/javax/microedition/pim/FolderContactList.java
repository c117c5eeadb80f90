/*
 * Stand-in for a device's JSR-75 contact list, which MicroEmulator 2.0.4 lacks: the folder of N.vcf
 * files described in FolderPIM. items() reads the folder afresh, sorted by N.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps contacts as files named N.vcf in one folder, numbering a new contact after the highest N
 * when it is committed; a closed list rejects reads, writes and removals with a PIMException.
 */
final class FolderContactList implements ContactList {
    private final File folder;
    private boolean closed;

    FolderContactList(File folder) {
        this.folder = folder;
    }

    public Enumeration items() throws PIMException {
        checkOpen();
        int[] numbers = numbers();
        Vector items = new Vector();
        for (int i = 0; i < numbers.length; i++) {
            items.addElement(new FolderContact(this, numbers[i], read(file(numbers[i]))));
        }
        return items.elements();
    }

    /** The copy belongs to this list; commit() gives it a number and writes its file. */
    public Contact importContact(Contact contact) {
        // Only a FolderContact is accepted, since the cast fails on any other Contact, and the
        // copy shares its byte array; JSR-75's importContact takes any Contact and copies its
        // fields.
        return new FolderContact(this, 0, ((FolderContact) contact).data);
    }

    public void removeContact(Contact contact) throws PIMException {
        checkOpen();
        FolderContact item = (FolderContact) contact;
        if (item.number == 0 || !file(item.number).delete()) {
            throw new PIMException("contact not in the list");
        }
    }

    public void close() throws PIMException {
        checkOpen();
        closed = true;
    }

    /** Writes the contact's file, first giving a new contact the number after the highest in use. */
    void write(FolderContact item) throws PIMException {
        checkOpen();
        if (item.number == 0) {
            int[] numbers = numbers();
            item.number = numbers.length == 0 ? 1 : numbers[numbers.length - 1] + 1;
        }
        try {
            FileOutputStream out = new FileOutputStream(file(item.number));
            try {
                out.write(item.data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }

    private void checkOpen() throws PIMException {
        if (closed) {
            throw new PIMException("list is closed");
        }
    }

    private File file(int number) {
        return new File(folder, number + ".vcf");
    }

    /** The N of every file named N.vcf, ascending. */
    private int[] numbers() throws PIMException {
        String[] names = folder.list();
        if (names == null) {
            throw new PIMException("cannot read " + folder);
        }
        int[] numbers = new int[names.length];
        int count = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith(".vcf")) {
                try {
                    int n = Integer.parseInt(names[i].substring(0, names[i].length() - 4));
                    if (n > 0 && names[i].equals(n + ".vcf")) {
                        numbers[count++] = n;
                    }
                } catch (NumberFormatException e) {
                    // not a contact file
                }
            }
        }
        numbers = Arrays.copyOf(numbers, count);
        Arrays.sort(numbers);
        return numbers;
    }

    private static byte[] read(File file) throws PIMException {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }
}
