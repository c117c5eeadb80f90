/*
 * Persists app state and user data in MIDP record stores, with every handle held in static fields
 * and shared by all callers. The settings in AppConfig go through two fixed binary layouts, and
 * each layout has a save method and a load method that open the store, do their work, then close
 * it and null the handle. Each save closes the store, deletes it and recreates it with a single
 * record, so a load only has to read the first record. The card store and the draft store stay
 * open between calls; card records must not be used before openVcardAndDraftStores, while draft
 * calls open their store lazily. Contact data and other stores are rewritten as one whole record
 * each.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {

    /**
     * Every handle is null whenever its store is closed, and the open and close code tests that
     * null. Some methods clear the field after closing, and closeStore cannot clear it, so its
     * callers set the field to null themselves.
     */
    private static RecordStore mainStore;
    private static RecordStore rapContactStore;
    private static RecordStore vcardStore;
    private static RecordStore saStore;
    private static RecordStore draftStore;

    private static String mainStoreName = "jallaLor_DB";
    private static String saStoreName = "jallalor_sa";
    private static String draftStoreName = "jallalor_draftList";
    /**
     * Cached charset name. It stays null until getEncodingName finds a spelling that the platform
     * accepts.
     */
    private static String encodingName;
    /**
     * Written as the first field of the main record and replaced by the stored value on load, so
     * it holds whatever was last saved.
     */
    public static long recordVersion = 1;

    public RecordStoreManager() {
    }

    /** Returns the first UTF-8 charset name the platform accepts. */
    public static String getEncodingName() {
        // Once a name has been found, later calls return it without probing again.
        if (encodingName != null) {
            return encodingName;
        }
        if (encodingName == null) {
            // Each spelling is probed in turn by encoding a fixed sample string, and the first
            // that throws no exception is kept. If every probe fails, the field stays null, the
            // method returns null, and the next call probes again.
            try {
                "\u8BFA\u57FA\u4E9A".getBytes("UTF-8");
                encodingName = "UTF-8";
            } catch (UnsupportedEncodingException e) {
                try {
                    "\u8BFA\u57FA\u4E9A".getBytes("utf-8");
                    encodingName = "utf-8";
                } catch (UnsupportedEncodingException e1) {
                    try {
                        "\u8BFA\u57FA\u4E9A".getBytes("utf8");
                        encodingName = "utf8";
                    } catch (UnsupportedEncodingException e2) {
                        try {
                            "\u8BFA\u57FA\u4E9A".getBytes("UTF8");
                            encodingName = "UTF8";
                        } catch (UnsupportedEncodingException e3) {
                            try {
                                "\u8BFA\u57FA\u4E9A".getBytes("utf_8");
                                encodingName = "utf_8";
                            } catch (UnsupportedEncodingException e4) {
                            }
                        }
                    }
                }
            }
        }
        return encodingName;
    }

    /**
     * Opens only the handles that are null, so repeated calls keep the stores already open. The
     * create flag makes a missing store come into being empty. If an open fails, the error is
     * printed and that handle stays null.
     */
    public static void openVcardAndDraftStores() {
        try {
            if (vcardStore == null) {
                vcardStore = RecordStore.openRecordStore("jallaLor_vcardDB",
true);
            }
            if (draftStore == null) {
                draftStore = RecordStore.openRecordStore(draftStoreName,
true);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes each store that is open and nulls its handle. A failure on the first close skips the
     * second one.
     */
    public static void closeVcardAndDraftStores() {
        try {
            if (vcardStore != null) {
                vcardStore.closeRecordStore();
                vcardStore = null;
            }
            if (draftStore != null) {
                draftStore.closeRecordStore();
                draftStore = null;
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the settings store with one fresh record. Any open handle is closed first because a
     * record store can't be deleted while it is open. The finally block closes the store again
     * whether or not the write succeeded.
     */
    public static void saveSaData() {
        try {
            try {
                if (saStore != null) {
                    saStore.closeRecordStore();
                }
            } catch (RecordStoreNotFoundException rnfe) {
                rnfe.printStackTrace();
            } catch (RecordStoreNotOpenException rnoe) {
                rnoe.printStackTrace();
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            } finally {
                // Cleared even when the close throws, so the rest of the method never reuses a
                // stale handle.
                saStore = null;
            }
            try {
                // On the first save there is no store yet and the delete throws. That failure is
                // caught here so the store can still be created below.
                RecordStore.deleteRecordStore(saStoreName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The new store is empty, so the record added below is its only one.
            saStore = RecordStore.openRecordStore(saStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Field order must match loadSaData exactly. The same writeUTF rules apply: null is
            // written as "", and no more than 65535 encoded bytes per text.
            dos.writeUTF(AppConfig.pendingMobile == null ? "" : AppConfig.pendingMobile);
            dos.writeUTF(AppConfig.pendingPassword == null ? "" : AppConfig.pendingPassword);
            dos.writeUTF(AppConfig.mobileNumber == null ? "" : AppConfig.mobileNumber);
            dos.writeUTF(AppConfig.defaultCountry == null ? "" : AppConfig.defaultCountry);
            dos.writeBoolean(AppConfig.awaitingVerifyCode);
            dos.writeUTF(AppConfig.lastMessage == null ? "" : AppConfig.lastMessage);
            baos.flush();
            saStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            dos.close();
            baos.close();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (saStore != null) {
                    saStore.closeRecordStore();
                    saStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the AppConfig fields from the settings record. If the store has no record, for example
     * on a first run, every field keeps its current value.
     */
    public static void loadSaData() {
        try {
            saStore = RecordStore.openRecordStore(saStoreName, true);
            RecordEnumeration re = saStore.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                byte[] myData = re.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(
myData);
                DataInputStream dis = new DataInputStream(bais);
                // Fields are assigned one by one as they are read. A short or damaged record
                // throws EOFException partway through, so the fields before that point are updated
                // and the rest keep their old values.
                AppConfig.pendingMobile = dis.readUTF();
                AppConfig.pendingPassword = dis.readUTF();
                AppConfig.mobileNumber = dis.readUTF();
                AppConfig.defaultCountry = dis.readUTF();
                AppConfig.awaitingVerifyCode = dis.readBoolean();
                AppConfig.lastMessage = dis.readUTF();
                dis.close();
                bais.close();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (saStore != null) {
                    saStore.closeRecordStore();
                    saStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same close, delete and recreate cycle as saveSaData, written through the helpers closeStore
     * and deleteStoreIfExists.
     */
    public static void saveMainData() {
        try {
            // closeStore does not clear the field, so it is set to null on the next line.
            closeStore(mainStore);
            mainStore = null;
            deleteStoreIfExists(mainStoreName);
            mainStore = RecordStore.openRecordStore(mainStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The layout must stay in step with loadMainData. A null text is written as ""
            // because writeUTF rejects null. A text over 65535 encoded bytes makes writeUTF throw
            // UTFDataFormatException, an IOException caught below. That happens after the delete,
            // so the store is left empty.
            dos.writeLong(recordVersion);
            dos.writeInt(AppConfig.freeSmsCount);
            dos.writeUTF(AppConfig.loginMobile == null ? "" : AppConfig.loginMobile);
            dos.writeUTF(AppConfig.userId == null ? "" : AppConfig.userId);
            dos.writeUTF(AppConfig.deviceId == null ? "" : AppConfig.deviceId);
            dos.writeUTF(AppConfig.birthdayText == null ? "" : AppConfig.birthdayText);
            dos.writeUTF(AppConfig.sexCode == null ? "" : AppConfig.sexCode);
            dos.writeUTF(AppConfig.gender == null ? "" : AppConfig.gender);
            dos.writeUTF(AppConfig.avatarUrl == null ? "" : AppConfig.avatarUrl);
            dos.writeUTF(AppConfig.oauthTokenSecret == null ? "" : AppConfig.oauthTokenSecret);
            dos.writeUTF(AppConfig.oauthToken == null ? "" : AppConfig.oauthToken);
            dos.writeUTF(AppConfig.qname == null ? "" : AppConfig.qname);
            dos.writeUTF(AppConfig.birthday == null ? "" : AppConfig.birthday);
            dos.writeUTF(AppConfig.sessionId == null ? "" : AppConfig.sessionId);
            // Written as a long between the text fields, so loadMainData must read a long at
            // exactly this position.
            dos.writeLong(AppConfig.lastSyncTime);
            dos.writeUTF(AppConfig.versionCheckHours == null ? "" : AppConfig.versionCheckHours);
            dos.writeBoolean(AppConfig.syncToWeibo);
            baos.flush();
            // Because the store was just recreated, this is the only record in it.
            mainStore.addRecord(baos.toByteArray(), 0,
baos.toByteArray().length);
            dos.close();
            baos.close();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (mainStore != null) {
                    mainStore.closeRecordStore();
                    mainStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadMainData() {
        try {
            // Only the first enumerated record is read. Save deletes and recreates the store
            // before adding, so it never holds more than that one record. Creating on open means a
            // first run gets an empty store and the AppConfig fields keep their defaults.
            mainStore = RecordStore.openRecordStore(mainStoreName, true);
            RecordEnumeration re = mainStore.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                byte[] myData = re.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(
myData);
                DataInputStream dis = new DataInputStream(bais);
                // The static field is replaced by the saved value before any AppConfig field is
                // read.
                recordVersion = dis.readLong();
                // As in loadSaData, a truncated record leaves AppConfig partly updated: the fields
                // read before the EOFException hold new values and the rest keep old ones.
                AppConfig.freeSmsCount = dis.readInt();
                AppConfig.loginMobile = dis.readUTF();
                AppConfig.userId = dis.readUTF();
                AppConfig.deviceId = dis.readUTF();
                AppConfig.birthdayText = dis.readUTF();
                AppConfig.sexCode = dis.readUTF();
                AppConfig.gender = dis.readUTF();
                AppConfig.avatarUrl = dis.readUTF();
                AppConfig.oauthTokenSecret = dis.readUTF();
                AppConfig.oauthToken = dis.readUTF();
                AppConfig.qname = dis.readUTF();
                AppConfig.birthday = dis.readUTF();
                AppConfig.sessionId = dis.readUTF();
                AppConfig.lastSyncTime = dis.readLong();
                AppConfig.versionCheckHours = dis.readUTF();
                AppConfig.syncToWeibo = dis.readBoolean();
                dis.close();
                bais.close();
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (mainStore != null) {
                    mainStore.closeRecordStore();
                    mainStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes a store and prints any failure. Java passes the reference by value, so the caller's
     * field still points at the closed store until the caller sets it to null.
     */
    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties both contact stores. Afterwards the card store is open again and empty, and the
     * draft store is opened too if it was closed.
     */
    public static void resetContactStores() {
        closeStore(rapContactStore);
        rapContactStore = null;
        closeStore(vcardStore);
        vcardStore = null;
        // The handles were closed above because an open store can't be deleted. A store that
        // doesn't exist is skipped without an error.
        deleteStoreIfExists("jallaLor_RapContactDB");
        deleteStoreIfExists("jallaLor_vcardDB");
        // Leaves the card store open, so card record calls work straight away after a reset.
        openVcardAndDraftStores();
    }

    /**
     * Wipes the stored user data and resets a set of AppConfig fields in memory. Handles are
     * closed before their stores are deleted. The settings store is deleted without closing, which
     * works because its save and load methods always close it on exit.
     */
    public static void clearAllData() {
        closeStore(rapContactStore);
        rapContactStore = null;
        closeStore(vcardStore);
        vcardStore = null;
        closeStore(mainStore);
        mainStore = null;
        // These three in-memory values are reset before any store is deleted. Fields not assigned
        // in this method, such as loginMobile, keep their values in memory.
        AppConfig.freeSmsCount = 0;
        AppConfig.userId = "";
        AppConfig.lastSyncTime = 0;
        deleteStoreIfExists("jallaLor_RapContactDB");
        deleteStoreIfExists("jallaLor_vcardDB");
        deleteStoreIfExists(mainStoreName);
        deleteStoreIfExists(saStoreName);
        ShareManager.reset();
        deleteStoreIfExists("momoNewsList");
        deleteStoreIfExists("momoAvatar");
        // Closes, nulls and deletes the draft store. Later draft calls recreate it lazily, but
        // card record calls need openVcardAndDraftStores first.
        clearDraftStore();
        AppConfig.oauthToken = "";
        AppConfig.birthdayText = "";
        AppConfig.qname = "";
        AppConfig.avatarUrl = "";
        AppConfig.oauthTokenSecret = "";
        AppConfig.retryCount = 0;
        AppConfig.aboutMeCount = "";
        AppConfig.weiboBound = false;
    }

    /**
     * Encodes the text with the probed charset and returns the new record ID. Returns -1 on an
     * encoding or store error. The card store must already be open.
     */
    public static int addVcardRecord(String vcard) {
        byte[] myData;
        int ret = -1;
        try {
            // Encoding and decoding in getVcardRecord use the same probed name, so a saved text
            // reads back unchanged.
            myData = vcard.getBytes(
getEncodingName());
            ret = vcardStore.addRecord(myData, 0, myData.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Overwrites the bytes of an existing card record. Errors are only printed, so a failed update
     * leaves the old bytes and the caller is not told.
     */
    public static void setVcardRecord(int recordID, String vcard) {
        byte[] myData;
        try {
            myData = vcard.getBytes(
getEncodingName());
            vcardStore.setRecord(recordID, myData, 0, myData.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty store is skipped without calling deleteRecord. An unknown ID is printed and
     * ignored.
     */
    public static void deleteVcardRecord(int recordID) {
        try {
            if (vcardStore.getNumRecords() > 0) {
                vcardStore.deleteRecord(recordID);
            }
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decoded text, or null when the ID is unknown, the store fails, or the charset
     * can't be used.
     */
    public static String getVcardRecord(int recordID) {
        String ret = null;
        try {
            byte[] myData = vcardStore.getRecord(recordID);
            ret = new String(myData, getEncodingName());
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Replaces the contact store with a single record holding data. Returns true only when
     * addRecord succeeded. The finally block still closes the store after that return.
     */
    public static boolean replaceRapContact(byte[] data) {
        // The store list is taken before the open handle is closed. Closing doesn't change which
        // stores exist, so the check below still holds.
        String[] recordStores = RecordStore.listRecordStores();
        try {
            System.out.println("RMS\u64CD\u4F5C\uFF1A\u5220\u9664RapContactRecordStore");
            if (rapContactStore != null) {
                rapContactStore.closeRecordStore();
                rapContactStore = null;
            }
            // Deletes only a store that is listed, so a first write doesn't fail on a missing
            // store.
            if (recordStores != null) {
                for (int i = 0; i < recordStores.length; i++) {
                    if (recordStores[i].equals("jallaLor_RapContactDB")) {
                        RecordStore.deleteRecordStore("jallaLor_RapContactDB");
                        break;
                    }
                }
            }
            System.out.println("RMS\u64CD\u4F5C\uFF1A\u91CD\u5199");
            // With the create flag, the store opens empty after the delete, so its first record ID
            // is 1. loadRapContact relies on that.
            rapContactStore = RecordStore.openRecordStore(
"jallaLor_RapContactDB", true);
            rapContactStore.addRecord(data, 0, data.length);
            return true;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rapContactStore != null) {
                    rapContactStore.closeRecordStore();
                    rapContactStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the store could not be rewritten.
        return false;
    }

    /**
     * Returns the bytes of record 1, which replaceRapContact always writes into a freshly created
     * store. Returns null when the store is empty or any store error occurs. A missing store is
     * created empty.
     */
    public static byte[] loadRapContact() {
        byte[] data = null;
        try {
            if (rapContactStore != null) {
                rapContactStore.closeRecordStore();
                rapContactStore = null;
            }
            rapContactStore = RecordStore.openRecordStore(
"jallaLor_RapContactDB", true);
            // Reading record 1 from an empty store would throw InvalidRecordIDException, so the
            // count is checked first.
            if (rapContactStore.getNumRecords() > 0) {
                data = rapContactStore.getRecord(1);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rapContactStore != null) {
                    rapContactStore.closeRecordStore();
                    rapContactStore = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Deletes a store only if it appears in the list, so a missing name is a no-op rather than an
     * error. listRecordStores returns null when no store exists at all. Deleting a store that is
     * still open fails, and that error is printed here.
     */
    private static void deleteStoreIfExists(String storeName) {
        String[] recordStores = RecordStore.listRecordStores();
        if (recordStores != null) {
            try {
                for (int i = 0; i < recordStores.length; i++) {
                    if (recordStores[i].equals(storeName)) {
                        RecordStore.deleteRecordStore(storeName);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes, nulls and deletes the draft store. The next draft call recreates it empty.
     */
    public static void clearDraftStore() {
        closeStore(draftStore);
        draftStore = null;
        deleteStoreIfExists(draftStoreName);
    }

    /**
     * Replaces the named store with one record and reports whether the write succeeded. Null or
     * empty data returns false before any existing store is touched. The handle is local, so none
     * of the shared fields change.
     */
    public static boolean writeRecordStore(String storeName, byte[]
recordData) {
        RecordStore recordStore = null;
        try {
            if (recordData == null || recordData.length <= 0) {
                return false;
            }
            deleteStoreIfExists(storeName);
            recordStore = RecordStore.openRecordStore(storeName, true);
            recordStore.addRecord(recordData, 0, recordData.length);
            // The finally block still runs after this return and closes the new store.
            return true;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a draft and returns its record ID, or -1 on failure. The store is opened on demand
     * and left open.
     */
    public static int addDraftRecord(byte[] drafts) {
        int ret = -1;
        try {
            if (draftStore == null) {
                draftStore = RecordStore.openRecordStore(draftStoreName, true);
            }
            ret = draftStore.addRecord(drafts, 0, drafts.length);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same as addDraftRecord except that it returns 0 on failure. Record IDs start at 1, so 0 also
     * never names a real record.
     */
    public static int appendDraftRecord(byte[] drafts) {
        try {
            if (draftStore == null) {
                draftStore = RecordStore.openRecordStore(draftStoreName, true);
            }
            return draftStore.addRecord(drafts, 0, drafts.length);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
            return 0;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Opens the store if needed. An empty store is skipped, and an unknown ID is only printed.
     */
    public static void deleteDraftRecord(int recordID) {
        try {
            if (draftStore == null) {
                draftStore = RecordStore.openRecordStore(draftStoreName, true);
            }
            if (draftStore.getNumRecords() > 0) {
                draftStore.deleteRecord(recordID);
            }
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ID that the next addRecord on the draft store will get, or 0 on failure. IDs are
     * not reused: after adding records 1 to 3 and deleting record 3, this still returns 4.
     */
    public static int nextDraftId() {
        int nextid = 0;
        try {
            if (draftStore == null) {
                draftStore = RecordStore.openRecordStore(draftStoreName, true);
            }
            nextid = draftStore.getNextRecordID();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return nextid;
    }

    /**
     * Opens the draft store lazily and leaves it open. Each record is parsed on its own. A record
     * that readBrief rejects, or that throws IOException, is skipped and the rest still load.
     */
    public static void loadDrafts(Vector drafts) {
        try {
            if (draftStore == null) {
                draftStore = RecordStore.openRecordStore(draftStoreName, true);
            }
            // With no filter and no comparator, the enumeration order is not defined, so drafts
            // are appended in the order the store yields them.
            RecordEnumeration re = draftStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte[] myData = re.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(
myData);
                DataInputStream dis = new DataInputStream(bais);
                try {
                    NewsItem draft = new NewsItem();
                    // A record that readBrief rejects is dropped. formatFields runs only on
                    // accepted drafts, before they are added.
                    if (draft.readBrief(dis)) {
                        draft.formatFields();
                        drafts.addElement(draft);
                    }
                    dis.close();
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        dis.close();
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
