/*
 * Stand-in for a device's JSR-75 PIM implementation, which MicroEmulator 2.0.4 lacks. The address
 * book is the folder named by the system property momo.pim.dir (default: .momo-pim in the user's
 * home folder; created when missing), one vCard file per contact named N.vcf (N decimal, its UID).
 * A contact's serial form is its file's bytes, verbatim, so it is the same every time it is read.
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

final class FolderPIM extends PIM {

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("only the contact list is kept");
        }
        String dir = System.getProperty("momo.pim.dir");
        File folder = (dir != null && dir.length() > 0) ? new File(dir)
                : new File(System.getProperty("user.home"), ".momo-pim");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new PIMException("cannot create " + folder);
        }
        return new FolderContactList(folder);
    }

    public String[] supportedSerialFormats(int pimListType) {
        if (pimListType != CONTACT_LIST) {
            return new String[0];
        }
        // The stored bytes are written whatever format is asked for; the app writes 3.0 cards.
        return new String[] {"VCARD/3.0", "VCARD/2.1"};
    }

    public void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
            throws PIMException, UnsupportedEncodingException {
        checkEncoding(enc);
        try {
            os.write(((FolderContact) item).data);
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
    }

    /** Reads the first vCard (BEGIN:VCARD line to END:VCARD line) and keeps its bytes as given. */
    public PIMItem[] fromSerialFormat(InputStream is, String enc)
            throws PIMException, UnsupportedEncodingException {
        checkEncoding(enc);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[1024];
            int n;
            while ((n = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
        byte[] data = buffer.toByteArray();
        // One char per byte, only to find the two marker lines.
        String text = new String(data, "ISO-8859-1");
        int begin = lineStart(text, "BEGIN:VCARD", 0);
        int end = begin < 0 ? -1 : lineStart(text, "END:VCARD", begin + 1);
        if (end < 0) {
            throw new PIMException("no vCard in the data");
        }
        int stop = text.indexOf('\n', end);
        stop = stop < 0 ? data.length : stop + 1;
        byte[] card = new byte[stop - begin];
        System.arraycopy(data, begin, card, 0, card.length);
        return new PIMItem[] {new FolderContact(null, 0, card)};
    }

    private static void checkEncoding(String enc) throws UnsupportedEncodingException {
        if (enc != null) {
            "".getBytes(enc);
        }
    }

    private static int lineStart(String text, String marker, int from) {
        for (int i = from; i <= text.length() - marker.length(); i++) {
            if ((i == 0 || text.charAt(i - 1) == '\n') && text.regionMatches(true, i, marker, 0, marker.length())) {
                return i;
            }
        }
        return -1;
    }
}
