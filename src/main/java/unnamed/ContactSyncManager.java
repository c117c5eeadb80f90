/*
 * Keeps the phone's PIM contact list and the app's ContactInfo trackers, held by ContactManager,
 * in step with a server. One shared instance scans the device list and compares a checksum of each
 * contact's serialized vCard with the tracker's stored value. It sorts the changes into update,
 * create and delete queues. Uploads run as a chain: each reply arrives in handle, which advances
 * batchOffset and sends the next update, then create batches of five, then one delete request, and
 * finally asks ContactManager to download. finishSync closes the list, clears the queues and
 * reports the outcome. Static fields hold the open list, its enumeration and the access state for
 * all callers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

public final class ContactSyncManager implements ActionHandler {
    /**
     * Receives the outcome of the current operation. Each start method replaces it, and
     * notifySyncDownDone and finishSync use whichever listener was set last.
     */
    private ResponseListener callback;
    /**
     * Holds the update now in flight; handle reads its phoneId and id when the reply for request
     * code 2112 arrives.
     */
    private VCard pendingEntry = null;
    /**
     * Index into whichever queue is being sent. It is reset to 0 before each queue starts, and
     * handle advances it after each reply.
     */
    private int batchOffset = 0;
    private int requestCode;
    private Vector createQueue = new Vector();
    private Vector updateQueue = new Vector();
    private Vector deleteQueue = new Vector();
    /**
     * One calculator is reset on every use, so checksums must be computed one at a time.
     */
    private Crc32Checksum checksumCalc = new Crc32Checksum();
    private static ContactSyncManager instance = null;
    /**
     * Shared by all methods. Every scanning method replaces itemEnumeration with a fresh items()
     * enumeration before walking it.
     */
    private static ContactList contactList = null;
    private static Enumeration itemEnumeration = null;
    /**
     * Filled when the list is opened. Index 0 is used to serialize every contact, so any method
     * that serializes needs the list opened first.
     */
    private static String[] serialFormats;
    /**
     * Cleared on a SecurityException or a failed open; only restartSync sets it back to true.
     */
    public static boolean accessGranted = true;
    // Set when the server refuses the contact list; the sync then ends as not completed.
    static boolean listRefused;

    /**
     * Lazily creates the single shared manager on first use.
     */
    public static ContactSyncManager getInstance() {
        if (instance == null) {
            instance = new ContactSyncManager();
        }
        return instance;
    }

    /**
     * With reopenIfOpen set, an open list is closed first so that a fresh one is opened. A
     * SecurityException only clears accessGranted and leaves contactList null, while a
     * PIMException is passed to the caller.
     */
    private void openContactList(int listType, boolean reopenIfOpen) throws PIMException {
        if (reopenIfOpen && contactList != null) {
            contactList.close();
            contactList = null;
        }
        if (contactList == null) {
            try {
                // determine supported serialization formats
                serialFormats = PIM.getInstance().supportedSerialFormats(PIM.CONTACT_LIST);
                // Finding VCARD/2.1 turns on both ContactManager flags. If it is absent, the flags
                // keep whatever values they had before.
                for (int i = 0; i < serialFormats.length; i++) {
                    if (serialFormats[i].equals("VCARD/2.1")) {
                        ContactManager.useQuotedPrintable = true;
                        ContactManager.vcardFormatSupported = true;
                    }
                }
                // Quoted-printable is switched off again unless AppConfig.adapterQbSupport allows
                // it, even when VCARD/2.1 was found.
                if (!AppConfig.adapterQbSupport) {
                    ContactManager.useQuotedPrintable = false;
                }
                contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, listType);
                itemEnumeration = contactList.items();
            } catch (PIMException e) {
                throw e;
            } catch (SecurityException e) {
                accessGranted = false;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Full sync flow
    // Step 1: gather local contacts into upload queues
    // Step 2: upload local changes
    // Step 3: download remote contacts
    // -----------------------------------------------------------------------

    public final void startFullSync(ResponseListener callback) {
        this.callback = callback;
        String sex = AppConfig.sexCode;
        // sexCode must not be null. A value of "0" ends the call at once with code 2110 and status
        // 400, and the sync thread is never started.
        if (sex.equals("0")) {
            if (this.callback != null) {
                this.callback.onResult(2110, 400, "\u4f53\u9a8c\u7528\u6237\u65e0\u6cd5\u4f7f\u7528\u540c\u6b65\u529f\u80fd");
            }
        } else {
            new FullSyncThread(this).start();
        }
    }

    public final void startDownloadSync(ResponseListener callback) {
        this.callback = callback;
        new QueueFlushThread(this).start();
    }

    /**
     * Needs contactList and serialFormats from an earlier open. If contactList is null, the
     * resulting exception is swallowed by the catch-all below.
     */
    public final void uploadChanges(ResponseListener callback) {
        System.out.println("\u540c\u6b65\u8054\u7cfb\u4eba\u4fe1\u606f\u5230\u670d\u52a1\u5668");
        // The queues are emptied so that each run reflects the device list as it is now.
        updateQueue.removeAllElements();
        createQueue.removeAllElements();
        deleteQueue.removeAllElements();

        try {
            ContactManager.getInstance().setKind((byte) 1);
            itemEnumeration = contactList.items();
            while (itemEnumeration.hasMoreElements()) {
                PIMItem item = (PIMItem) itemEnumeration.nextElement();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A contact that cannot be serialized is left as it is: neither sent nor deleted.
                boolean serialized = false;
                try {
                    PIM.getInstance().toSerialFormat(item, out, null, serialFormats[0]);
                    serialized = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (PIMException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    // Losing access stops the scan; the accessGranted check after the try then
                    // routes to finishSync.
                    accessGranted = false;
                    ContactManager.getInstance().setKind((byte) 0);
                    break;
                }
                byte[] vcfData = out.toByteArray();
                Contact contact = (Contact) item;
                if (contact != null) {
                    String uidString = contact.getString(Contact.UID, 0);
                    // A UID that parsePhoneId cannot read throws, and the catch-all below ends the
                    // whole scan, keeping only what was queued so far.
                    int phoneId = parsePhoneId(uidString);
                    boolean needsUpdate = false;
                    int checksum = computeChecksum(vcfData);
                    ContactInfo existing = ContactManager.getInstance().findByPhoneId(phoneId);
                    if (existing != null) {
                        existing.syncDone = false;
                        // A contact counts as unchanged when the tracker's hasChecksum accepts the
                        // new checksum, or when serialization failed. Such trackers get kind 0 and
                        // send no request.
                        if (!serialized || existing.hasChecksum(checksum)) {
                            existing.kind = 0;
                        } else {
                            needsUpdate = true;
                        }
                        if (needsUpdate) {
                            // The new checksum is stored before the server replies. If the reply
                            // is not 200, 400 or 409, handle sets it to 0 so that the next sync
                            // sends the contact again.
                            existing.kind = 2;
                            existing.checksum = checksum;
                            existing.dirty = false;
                            VCard updated = new VCard();
                            VCardParser.getInstance().parse(vcfData, updated);
                            updated.phoneId = phoneId;
                            // The tracker's server id goes with the card, because
                            // sendUpdateRequest puts it into the URL.
                            updated.id = existing.id;
                            updated.modifiedAt = existing.modifiedAt;
                            updateQueue.addElement(updated);
                        }
                    } else if (serialized) {
                        // The new tracker has kind 3 and joins ContactManager's list before
                        // upload, so that handle can find it by phoneId when the batch reply
                        // arrives.
                        ContactInfo tracker = new ContactInfo();
                        tracker.kind = 3;
                        tracker.phoneId = phoneId;
                        tracker.checksum = checksum;
                        tracker.syncDone = false;
                        tracker.dirty = false;
                        ContactManager.getInstance().contacts.addElement(tracker);
                        VCard created = new VCard();
                        VCardParser.getInstance().parse(vcfData, created);
                        tracker.phoneCount = created.telCount;
                        created.phoneId = phoneId;
                        createQueue.addElement(created);
                    }
                }
            }
            // check for locally-deleted contacts
            for (int i = 0; i < ContactManager.getInstance().contacts.size(); i++) {
                ContactInfo info = (ContactInfo) ContactManager.getInstance().contacts.elementAt(i);
                if (info.kind == 1 && !info.syncDone) {
                    deleteQueue.addElement(ContactManager.getInstance().contacts.elementAt(i));
                }
            }
        } catch (PIMException e) {
            accessGranted = false;
            ContactManager.getInstance().setKind((byte) 0);
        } catch (SecurityException e) {
            accessGranted = false;
            ContactManager.getInstance().setKind((byte) 0);
        } catch (Exception e) {
        }

        if (!accessGranted) {
            finishSync();
            return;
        }
        // The chain starts at the first non-empty queue in the order update, create, delete, and
        // goes straight to download when all are empty.
        batchOffset = 0;
        if (updateQueue.size() > 0) {
            sendUpdateRequest();
        } else if (createQueue.size() > 0) {
            sendCreateRequest();
        } else if (deleteQueue.size() > 0) {
            sendDeleteRequest();
        } else {
            notifySyncDownDone();
        }
    }

    /**
     * This is the last step of every upload chain; the download and its report go through
     * ContactManager with the current callback.
     */
    private void notifySyncDownDone() {
        System.out.println("\u4ece\u670d\u52a1\u5668\u540c\u6b65\u8054\u7cfb\u4eba\u4e0b\u6765");
        ContactManager.getInstance().fetchContacts(callback);
    }

    // -----------------------------------------------------------------------
    // Upload: update → create → delete
    // -----------------------------------------------------------------------

    private void sendUpdateRequest() {
        System.out.println("\u66f4\u65b0\u8054\u7cfb\u4eba\u4fe1\u606f\u5230\u670d\u52a1\u5668");
        requestCode = 2112;
        // One contact is sent per request. For example, id 42 gives baseUrl +
        // "/contact/update/42.json". If serialization fails, body stays null and the request is
        // still sent.
        pendingEntry = (VCard) updateQueue.elementAt(batchOffset);
        String endpoint = "/contact/update/" + pendingEntry.id + ".json";
        byte[] body = null;
        try {
            JsonObject payload = pendingEntry.toJsonObject();
            payload.put("mode", "default");
            body = payload.toString().getBytes(RecordStoreManager.getEncodingName());
        } catch (DataTransferException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new OAuthRequester(this).send(
                body, "POST",
                ApiRequest.baseUrl + endpoint, requestCode);
    }

    /**
     * Sends up to five contacts starting at batchOffset, keyed "1" followed by the queue index.
     * With 12 queued and batchOffset 10, end is min(5, 2) = 2, so the keys are "110" and "111".
     * handle reads the reply with the same keys.
     */
    private void sendCreateRequest() {
        System.out.println("\u65b0\u589e\u8054\u7cfb\u4eba\u4fe1\u606f\u5230\u670d\u52a1\u5668");
        requestCode = 2111;
        final int batchSize = 5;
        String endpoint = "/contact/create_batch.json";
        byte[] body = null;
        JsonObject wrapper = new JsonObject();
        try {
            JsonObject data = new JsonObject();
            int end = Math.min(batchSize, createQueue.size() - batchOffset);

            for (int i = batchOffset; i < end + batchOffset; i++) {
                data.put("1" + String.valueOf(i),
                        ((VCard) createQueue.elementAt(i)).toJsonObject());
            }
            wrapper.put("data", data);
            body = wrapper.toString().getBytes(RecordStoreManager.getEncodingName());
        } catch (DataTransferException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new OAuthRequester(this).send(
                body, "POST",
                ApiRequest.baseUrl + endpoint, requestCode);
    }

    /**
     * All queued deletions go in one request, as ids joined by commas inside a string value. For
     * example, ids 7 and 9 give {"ids":"7,9"}.
     */
    private void sendDeleteRequest() {
        System.out.println("\u5220\u9664\u8054\u7cfb\u4eba\u4fe1\u606f\u5230\u670d\u52a1\u5668");
        requestCode = 2113;
        String endpoint = "/contact/destroy_batch.json";
        try {
            StringBuffer ids = new StringBuffer();
            ids.append("{\"ids\":\"");
            for (int i = 0; i < deleteQueue.size(); i++) {
                ids.append(((ContactInfo) deleteQueue.elementAt(i)).id);
                if (i < deleteQueue.size() - 1) {
                    ids.append(",");
                }
            }
            ids.append("\"}");
            byte[] body = ids.toString().getBytes(RecordStoreManager.getEncodingName());
            new OAuthRequester(this).send(
                    body, "POST",
                    ApiRequest.baseUrl + endpoint, requestCode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // Scan local contacts (initial import / full re-scan)
    // -----------------------------------------------------------------------

    public final void scanLocalContacts(ResponseListener callback) {
        this.callback = callback;
        try {
            openContactList(PIM.READ_WRITE, true);
        } catch (PIMException e) {
            e.printStackTrace();
        }
        if (accessGranted && contactList != null) {
            try {
                itemEnumeration = contactList.items();
                while (itemEnumeration.hasMoreElements()) {
                    PIMItem item = (PIMItem) itemEnumeration.nextElement();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        PIM.getInstance().toSerialFormat(item, out, null, serialFormats[0]);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (PIMException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        accessGranted = false;
                        break;
                    }
                    byte[] vcfData = out.toByteArray();
                    Contact contact = (Contact) item;
                    if (contact != null) {
                        String uidString = contact.getString(Contact.UID, 0);
                        // Applies the same three UID forms as parsePhoneId.
                        int pos = uidString.indexOf(".vcf");
                        int phoneId;
                        if (pos != -1) {
                            phoneId = Integer.parseInt(uidString.substring(0, pos));
                        } else if (uidString.length() == 8) {
                            phoneId = Integer.parseInt(uidString.substring(4), 16);
                        } else {
                            phoneId = Integer.parseInt(uidString);
                        }
                        int checksum = computeChecksum(vcfData);

                        VCard vcard = new VCard();
                        VCardParser.getInstance().parse(vcfData, vcard);
                        vcard.phoneId = phoneId;
                        // The device id also serves as the entry's id until the server assigns
                        // one.
                        vcard.id = phoneId;

                        ContactInfo info = new ContactInfo();
                        // Only a positive record id marks the tracker dirty and stores localId.
                        // Otherwise the tracker is added without a local record.
                        int recordId = RecordStoreManager.addVcardRecord(vcard.toJson());
                        if (recordId > 0) {
                            info.dirty = true;
                            info.localId = recordId;
                        }
                        info.fillFrom(vcard);
                        info.id = vcard.id;
                        info.modifiedAt = 0;
                        info.userId = 0;
                        info.kind = 0;
                        info.pendingSave = false;
                        info.linked = false;
                        info.formattedName = vcard.formattedName.getText();
                        info.phoneticName = "";
                        // The sort key is the pinyin of the formatted name, turned into keypad
                        // codes.
                        info.sortKey = PinyinUtil.toKeypadCode(PinyinUtil.toPinyin(info.formattedName));
                        info.phoneId = phoneId;
                        info.checksum = checksum;
                        info.syncDone = false;
                        ContactManager.getInstance().contacts.addElement(info);
                    }
                }
                // Trackers are saved once after the loop, then success is reported as 2025/200.
                // The 400 report below is reached when there is no access, the list is missing, or
                // an exception is caught.
                ContactManager.getInstance().save();
                PinyinUtil.clearCache();
                this.callback.onResult(2025, 200, "");
                return;
            } catch (PIMException e) {
            } catch (SecurityException e) {
                accessGranted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.callback.onResult(2025, 400, "");
    }

    // -----------------------------------------------------------------------
    // Helper: check if a local contact is unchanged
    // -----------------------------------------------------------------------

    private boolean isContactUnchanged(ContactInfo target) {
        boolean unchanged = false;
        try {
            itemEnumeration = contactList.items();
            while (itemEnumeration.hasMoreElements()) {
                PIMItem item = (PIMItem) itemEnumeration.nextElement();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    PIM.getInstance().toSerialFormat(item, out, null, serialFormats[0]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (PIMException e) {
                    e.printStackTrace();
                }
                byte[] vcfData = out.toByteArray();
                Contact contact = (Contact) item;
                if (contact != null) {
                    String uidString = contact.getString(Contact.UID, 0);
                    int phoneId = parsePhoneId(uidString);
                    int checksum = computeChecksum(vcfData);
                    if (target.phoneId == phoneId) {
                        if (target.hasChecksum(checksum)) {
                            unchanged = true;
                        }
                        return unchanged;
                    }
                }
            }
        } catch (PIMException e) {
            e.printStackTrace();
        }
        return unchanged;
    }

    // -----------------------------------------------------------------------
    // Import / replace local contacts from VCard data
    // -----------------------------------------------------------------------

    private void importVCard(byte[] vcfData, ContactInfo tracker) throws PIMException, IOException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(vcfData);
            PIMItem[] result = PIM.getInstance().fromSerialFormat(in, null);
            Contact imported = contactList.importContact((Contact) result[0]);
            imported.commit();
            String uidString = imported.getString(Contact.UID, 0);
            int phoneId = parsePhoneId(uidString);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PIM.getInstance().toSerialFormat(imported, out, null, serialFormats[0]);
            int checksum = computeChecksum(out.toByteArray());
            in.close();
            tracker.phoneId = phoneId;
            tracker.checksum = checksum;
            tracker.syncDone = false;
        } catch (PIMException e) {
            throw e;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            accessGranted = false;
        } catch (Exception e) {
            throw e;
        }
    }

    public final void applyRemoteEntry(VCard entry, ContactInfo tracker) throws PIMException, IOException {
        try {
            // This does nothing when access was lost or the list is closed, leaving the tracker
            // unchanged.
            if (!accessGranted || contactList == null) {
                return;
            }
            importVCard(entry.toVcard(), tracker);
        } catch (PIMException e) {
            throw e;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            accessGranted = false;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Removes the first device contact with the tracker's phoneId, then imports the new card. The
     * tracker ends up with the new contact's id and checksum. If no contact matches, the card is
     * still imported as an extra contact.
     */
    public final void replaceLocalContact(VCard entry, ContactInfo tracker) throws PIMException, IOException {
        try {
            if (!accessGranted || contactList == null) {
                return;
            }
            // capture vcard data first so we can reimport after removal
            final byte[] vcfData = entry.toVcard();
            itemEnumeration = contactList.items();
            while (itemEnumeration.hasMoreElements()) {
                Contact contact = (Contact) itemEnumeration.nextElement();
                if (contact != null) {
                    String uidString = contact.getString(Contact.UID, 0);
                    int phoneId = parsePhoneId(uidString);
                    if (phoneId == tracker.phoneId) {
                        contactList.removeContact(contact);
                        break;
                    }
                }
            }
            importVCard(vcfData, tracker);
        } catch (PIMException e) {
            throw e;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            accessGranted = false;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Removes only the first device contact whose parsed UID equals code. It does nothing without
     * access or an open list.
     */
    public final void deleteLocalContact(int code) {
        if (accessGranted && contactList != null) {
            try {
                itemEnumeration = contactList.items();
                while (itemEnumeration.hasMoreElements()) {
                    Contact contact = (Contact) itemEnumeration.nextElement();
                    if (contact != null) {
                        String uidString = contact.getString(Contact.UID, 0);
                        int phoneId = parsePhoneId(uidString);
                        if (phoneId == code) {
                            contactList.removeContact(contact);
                            break;
                        }
                    }
                }
            } catch (PIMException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                accessGranted = false;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Utilities
    // -----------------------------------------------------------------------

    private int computeChecksum(byte[] data) {
        checksumCalc.reset();
        checksumCalc.update(data);
        return checksumCalc.getCrc();
    }

    /**
     * Reads three UID forms. "12.vcf" gives the decimal before the suffix, 12. Any eight-character
     * UID is read as hex from its last four characters, so "ABCD00ff" gives 255. Anything else is
     * parsed whole as decimal. Other text throws NumberFormatException.
     */
    private static int parsePhoneId(String uidString) {
        int phoneId;
        int pos = uidString.indexOf(".vcf");
        if (pos != -1) {
            phoneId = Integer.parseInt(uidString.substring(0, pos));
        } else if (uidString.length() == 8) {
            phoneId = Integer.parseInt(uidString.substring(4), 16);
        } else {
            phoneId = Integer.parseInt(uidString);
        }
        return phoneId;
    }

    // -----------------------------------------------------------------------
    // Restart / finish sync
    // -----------------------------------------------------------------------

    public final void restartSync() {
        // The flags are reset first so that a new run is not judged by the last run's failures.
        accessGranted = true;
        listRefused = false;
        try {
            openContactList(PIM.READ_WRITE, true);
        } catch (PIMException e) {
            e.printStackTrace();
            accessGranted = false;
        }

        // A failed open ends the run through finishSync, which reports it as not completed.
        if (!accessGranted || contactList == null) {
            finishSync();
        } else {
            // A lastSyncTime of 0 means no sync has finished yet, so the contact stores are reset
            // before the trackers are reloaded.
            if (AppConfig.lastSyncTime == 0) {
                RecordStoreManager.resetContactStores();
            }
            ContactManager.getInstance().contacts.removeAllElements();
            ContactManager.getInstance().load();
            batchOffset = 0;
            ContactManager.getInstance();
            ContactManager.requestSync(5);
        }
    }

    /**
     * Always empties the queues, closes the list and clears the pinyin cache, whether the run
     * succeeded or not.
     */
    public final void finishSync() {
        updateQueue.removeAllElements();
        createQueue.removeAllElements();
        deleteQueue.removeAllElements();
        if (contactList != null) {
            try {
                contactList.close();
            } catch (PIMException e) {
                e.printStackTrace();
            }
            contactList = null;
        }
        ContactManager.getInstance().saveIfDirty();
        PinyinUtil.clearCache();
        String failure = "";
        // A run succeeds only with access kept and the list not refused. Only then is lastSyncTime
        // stamped and the main data saved.
        if (accessGranted && !listRefused) {
            AppConfig.lastSyncTime = System.currentTimeMillis();
            RecordStoreManager.saveMainData();
            MessageBox.show(0, "\u8054\u7cfb\u4eba\u540c\u6b65\u5b8c\u6210\u3002", null, null, "", "\u8fd4\u56de");
        } else {
            failure = "\u8054\u7cfb\u4eba\u540c\u6b65\u672a\u5b8c\u6210\u3002";
            MessageBox.show(0, failure, null, null, "", "\u8fd4\u56de");
        }
        if (callback != null) {
            // The status follows the failure text: empty text gives 200 and any text gives 400.
            callback.onResult(2110, failure.length() == 0 ? 200 : 400, failure);
        }
    }

    // -----------------------------------------------------------------------
    // ActionHandler implementation
    // -----------------------------------------------------------------------

    public final void handle(int action, Packet packet) {
        switch (action) {
            case 1:
                switch (packet.requestCode) {
                    case 2113: {
                        System.out.println("\u5220\u9664\u8054\u7cfb\u4eba\u4fe1\u606f\u5230\u670d\u52a1\u5668");
                        // Whatever the status, the delete reply leads to the download. A failed
                        // body is decoded, but the text is not used.
                        if (packet.responseCode != 200) {
                            ApiRequest.decodeResponse(packet.body);
                        }
                        notifySyncDownDone();
                        break;
                    }
                    case 2112: {
                        System.out.println("\u66f4\u65b0\u8054\u7cfb\u4eba\u4fe1\u606f\u5230\u670d\u52a1\u5668");
                        if (packet.responseCode == 200) {
                            try {
                                String json = new String(packet.body, RecordStoreManager.getEncodingName());
                                JsonObject resp = new JsonObject(json);
                                int newId = resp.getInt("id");
                                int newMod = resp.getInt("modified_at");
                                // If no tracker has this phoneId, the resulting exception is
                                // caught below and the chain still moves on.
                                ContactInfo target = ContactManager.getInstance().findByPhoneId(pendingEntry.phoneId);
                                target.id = newId;
                                target.modifiedAt = newMod;
                            } catch (DataTransferException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (packet.responseCode == 400 || packet.responseCode == 409) {
                            // server rejected update; re-queue as create
                            ContactInfo target = ContactManager.getInstance().findById(pendingEntry.id);
                            target.kind = 3;
                            createQueue.addElement(pendingEntry);
                        } else {
                            ApiRequest.decodeResponse(packet.body);
                            // The server kept the old card: checksum 0 makes the next sync send this one again.
                            ContactManager.getInstance().findByPhoneId(pendingEntry.phoneId).checksum = 0;
                        }
                        // With three updates, offsets 0 and 1 advance. At offset 2, which is size
                        // - 1, the offset resets and the chain moves to create, delete or
                        // download.
                        if (batchOffset < updateQueue.size() - 1) {
                            batchOffset++;
                            sendUpdateRequest();
                        } else {
                            batchOffset = 0;
                            if (createQueue.size() > 0) {
                                sendCreateRequest();
                            } else if (deleteQueue.size() > 0) {
                                sendDeleteRequest();
                            } else {
                                notifySyncDownDone();
                            }
                        }
                        break;
                    }
                    case 2111: {
                        System.out.println("\u65b0\u589e\u8054\u7cfb\u4eba\u4fe1\u606f\u5230\u670d\u52a1\u5668");
                        final int batchSize = 5;
                        // This repeats the calculation in sendCreateRequest, so the keys match the
                        // batch just sent as long as createQueue did not change in between.
                        int effective = Math.min(batchSize, createQueue.size() - batchOffset);
                        if (packet.responseCode == 200) {
                            try {
                                String json = new String(packet.body, RecordStoreManager.getEncodingName());
                                JsonObject resp = new JsonObject(json);
                                for (int i = batchOffset; i < effective + batchOffset; i++) {
                                    VCard created = (VCard) createQueue.elementAt(i);
                                    ContactInfo target = ContactManager.getInstance().findByPhoneId(created.phoneId);
                                    String key = "1" + String.valueOf(i);
                                    JsonObject item = resp.optJsonObject(key);
                                    // A missing reply entry or tracker leaves that tracker
                                    // untouched.
                                    if (target != null && item != null) {
                                        int status = item.getInt("status");
                                        switch (status) {
                                            // Status 201 stores the server id. Status 303 deletes
                                            // the card and drops the tracker, and any other status
                                            // drops the tracker only.
                                            case 201:
                                                target.id = item.getInt("id");
                                                target.modifiedAt = item.getInt("modified_at");
                                                break;
                                            case 303:
                                                target.deleteCard();
                                                ContactManager.getInstance().contacts.removeElement(target);
                                                break;
                                            default:
                                                ContactManager.getInstance().contacts.removeElement(target);
                                                break;
                                        }
                                    }
                                }
                            } catch (DataTransferException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Nothing was created: the batch's trackers go, so the next sync creates them again.
                            for (int i = batchOffset; i < effective + batchOffset; i++) {
                                ContactManager.getInstance().contacts.removeElement(
                                        ContactManager.getInstance().findByPhoneId(((VCard) createQueue.elementAt(i)).phoneId));
                            }
                        }
                        // The offset moves to the batch's last index and then one past it. With 12
                        // queued, offset 0 with effective 5 gives 4, then 5. Later, offset 10 with
                        // effective 2 gives 11, which is not below 11, so the offset resets.
                        batchOffset += effective - 1;
                        if (batchOffset < createQueue.size() - 1) {
                            batchOffset++;
                            sendCreateRequest();
                        } else {
                            batchOffset = 0;
                            if (deleteQueue.size() > 0) {
                                sendDeleteRequest();
                            } else {
                                notifySyncDownDone();
                            }
                        }
                        break;
                    }
                }
                break;
            case 7:
                // A refused network request only shows a dialog; the upload chain does not
                // continue from here.
                MessageBox.show(3, "\u7528\u6237\u62d2\u7edd\u4e86\u8054\u7f51\u8bf7\u6c42", null, null, "\u786e\u5b9a", null);
                break;
            case 3:
                // ignored
                break;
        }
    }

    // -----------------------------------------------------------------------
    // Package-level access for the sync worker threads
    // -----------------------------------------------------------------------

    static void reopenContactList(ContactSyncManager manager, int listType, boolean reopenIfOpen) throws PIMException {
        manager.openContactList(PIM.READ_WRITE, true);
    }

    /**
     * The result is null whenever no list is open, for example after finishSync.
     */
    static ContactList getContactList() {
        return contactList;
    }

    static boolean isUnchanged(ContactSyncManager manager, ContactInfo target) {
        return manager.isContactUnchanged(target);
    }

    static ResponseListener getCallback(ContactSyncManager manager) {
        return manager.callback;
    }
}
