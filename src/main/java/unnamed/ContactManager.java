/*
 * Keeps the device's contact list in memory, persists it to the record store and merges it with
 * the server. load and save move the whole list through a fixed binary layout shared by
 * readContacts and writeContacts. fetchContacts asks for the server list. handle merges that list,
 * setting each contact's kind, and queues new or changed contacts in the static batchQueue, whose
 * vCard details are then fetched ten at a time until the queue is used up. The static mode decides
 * whether completion goes to the stored callback or to ContactSyncManager.finishSync, and the
 * static dirty flag decides whether saveIfDirty writes the list back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class ContactManager implements ActionHandler {
	public static boolean listLoaded;
	public static boolean batchDone;
	public static boolean useQuotedPrintable, vcardFormatSupported;
	private static ContactManager instance;
	/**
	 * Set by updateUserIds and requestSync, cleared by load and saveIfDirty; only saveIfDirty
	 * reads it.
	 */
	private static boolean dirty;
	private int contactId;
	/**
	 * Start of the current batch within batchQueue; handleBatchResponse and handle move it forward
	 * together.
	 */
	private int batchIndex;
	/**
	 * One listener for all requests: each fetch overwrites it, so overlapping requests report to
	 * whichever caller started last.
	 */
	private ResponseListener callback;
	public Vector contacts;
	/**
	 * Contacts whose details still have to be fetched; static, so every instance shares it, and it
	 * is emptied at the start of each list response.
	 */
	private static Vector batchQueue;
	/**
	 * Code of the last request sent; the final completion of a detail batch run is reported under
	 * it.
	 */
	private int pendingRequest;
	/**
	 * 0 by default and 5 after requestSync; any other value stops handle after the list or a
	 * detail batch.
	 */
	private static int mode;
	
	static {
		ContactManager.dirty = false;
		ContactManager.batchQueue = new Vector();
		ContactManager.mode = 0;
	}
	
	public ContactManager() {
		this.batchIndex = 0;
		this.contacts = new Vector();
	}
	
	/**
	 * Reads an int count followed by that many records, in exactly the order writeContacts writes
	 * them, so both methods must change together or stored data is misread. A record whose read
	 * throws is still added with the fields read before the failure; a failed count read leaves
	 * the list unchanged.
	 */
	private void readContacts(final DataInputStream dataInputStream) {
		try {
			for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
				final ContactInfo contactInfo = new ContactInfo();
				try {
					contactInfo.id = dataInputStream.readInt();
					contactInfo.localId = dataInputStream.readInt();
					contactInfo.modifiedAt = dataInputStream.readInt();
					contactInfo.userId = dataInputStream.readInt();
					contactInfo.kind = dataInputStream.readByte();
					contactInfo.dirty = dataInputStream.readBoolean();
					contactInfo.phoneCount = dataInputStream.readInt();
					contactInfo.pendingSave = dataInputStream.readBoolean();
					contactInfo.linked = dataInputStream.readBoolean();
					contactInfo.formattedName = dataInputStream.readUTF();
					contactInfo.phoneticName = dataInputStream.readUTF();
					contactInfo.sortKey = dataInputStream.readUTF();
					contactInfo.telephone = dataInputStream.readUTF();
					contactInfo.firstPhone = dataInputStream.readUTF();
					contactInfo.phoneId = dataInputStream.readInt();
					contactInfo.checksum = dataInputStream.readInt();
					contactInfo.syncDone = dataInputStream.readBoolean();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				this.contacts.addElement(contactInfo);
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	private void writeContacts(final DataOutputStream dataOutputStream) {
		try {
			final int size;
			dataOutputStream.writeInt(size = this.contacts.size());
			for (int i = 0; i < size; ++i) {
				final ContactInfo contactInfo = (ContactInfo)this.contacts.elementAt(i);
				try {
					dataOutputStream.writeInt(contactInfo.id);
					dataOutputStream.writeInt(contactInfo.localId);
					dataOutputStream.writeInt(contactInfo.modifiedAt);
					dataOutputStream.writeInt(contactInfo.userId);
					dataOutputStream.writeByte(contactInfo.kind);
					dataOutputStream.writeBoolean(contactInfo.dirty);
					dataOutputStream.writeInt(contactInfo.phoneCount);
					dataOutputStream.writeBoolean(contactInfo.pendingSave);
					dataOutputStream.writeBoolean(contactInfo.linked);
					dataOutputStream.writeUTF(contactInfo.formattedName);
					dataOutputStream.writeUTF(contactInfo.phoneticName);
					dataOutputStream.writeUTF(contactInfo.sortKey);
					dataOutputStream.writeUTF(contactInfo.telephone);
					dataOutputStream.writeUTF(contactInfo.firstPhone);
					dataOutputStream.writeInt(contactInfo.phoneId);
					dataOutputStream.writeInt(contactInfo.checksum);
					dataOutputStream.writeBoolean(contactInfo.syncDone);
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Used before merging a server list: every contact becomes kind 1, and only those found in the
	 * new list are given another kind, so kind 1 marks contacts absent from it.
	 */
	public final void setKind(final byte kind) {
		for (int i = 0; i < this.contacts.size(); ++i) {
			final ContactInfo contactInfo;
			(contactInfo = (ContactInfo)this.contacts.elementAt(i)).kind = kind;
		}
	}
	
	/**
	 * Linear search by id; the first match wins, and -1 means the id is absent or there is no
	 * list.
	 */
	private int indexOfId(final int id) {
		if (this.contacts == null) {
			return -1;
		}
		for (int i = 0; i < this.contacts.size(); ++i) {
			if (((ContactInfo)this.contacts.elementAt(i)).id == id) {
				return i;
			}
		}
		return -1;
	}
	
	public final ContactInfo findById(final int id) {
		if (this.contacts == null) {
			return null;
		}
		for (int i = 0; i < this.contacts.size(); ++i) {
			final ContactInfo contactInfo;
			if ((contactInfo = (ContactInfo)this.contacts.elementAt(i)).id == id) {
				return contactInfo;
			}
		}
		return null;
	}
	
	/**
	 * Matches on the phoneId field, not on id.
	 */
	public final ContactInfo findByPhoneId(final int phoneId) {
		if (this.contacts == null) {
			return null;
		}
		for (int i = 0; i < this.contacts.size(); ++i) {
			final ContactInfo contactInfo;
			if ((contactInfo = (ContactInfo)this.contacts.elementAt(i)).phoneId == phoneId) {
				return contactInfo;
			}
		}
		return null;
	}
	
	/**
	 * Appends only when the id is not yet present, so duplicates are never added; returns the
	 * existing index or the new last index.
	 */
	private int addContact(final ContactInfo contactInfo) {
		int index;
		if ((index = this.indexOfId(contactInfo.id)) == -1) {
			this.contacts.addElement(contactInfo);
			return index = this.indexOfId(contactInfo.id);
		}
		return index;
	}
	
	/**
	 * Removes the contact with the same id and appends the new one, so the replaced contact moves
	 * to the end; returns its new index, or -1 if the id was absent and nothing changed.
	 */
	private int replaceContact(final ContactInfo contactInfo) {
		int index;
		if ((index = this.indexOfId(contactInfo.id)) != -1) {
			this.contacts.removeElementAt(index);
			this.contacts.addElement(contactInfo);
			return index = this.indexOfId(contactInfo.id);
		}
		return -1;
	}
	
	/**
	 * Copies userId from each given contact onto the stored contact with the same id, skipping ids
	 * not in the list; marks the list dirty even when nothing matched, and returns -1 in every
	 * case.
	 */
	public final int updateUserIds(final Vector vector) {
		ContactManager.dirty = true;
		for (int size = vector.size(), i = 0; i < size; ++i) {
			final ContactInfo contactInfo = (ContactInfo)vector.elementAt(i);
			ContactInfo stored;
			if ((stored = this.findById(contactInfo.id)) != null) {
				stored.userId = contactInfo.userId;
			}
		}
		return -1;
	}
	
	/**
	 * Kind 0 keeps all, 1 keeps linked contacts, and 2 keeps pendingSave contacts. Any other kind
	 * yields an empty result. A null or empty filter disables the case-sensitive sortKey substring
	 * test.
	 */
	public static Vector filterContacts(final Vector vector, final byte kind, final String filter, final boolean b, final boolean b2) {
		final Vector<ContactInfo> matches = new Vector<ContactInfo>();
		for (int i = 0; i < vector.size(); ++i) {
			final ContactInfo contactInfo;
			// Contacts of kind 1 or with userId 353 are left out whatever kind is asked for.
			if ((contactInfo = (ContactInfo)vector.elementAt(i)).kind == 1 || contactInfo.userId == 353) {
				continue;
			}
			switch (kind) {
				case 1: {
					if (contactInfo.linked) {
						if (filter != null && !filter.equals("")) {
							if (contactInfo.sortKey.indexOf(filter) == -1) {
								continue;
							}
						}
						matches.addElement(contactInfo);
						continue;
					}
					continue;
				}
				case 2: {
					// Unlike the other kinds, a non-empty filter here also requires a nonzero
					// localId before the sortKey test.
					if (contactInfo.pendingSave && (filter == null || filter.equals("") || (contactInfo.localId != 0 && contactInfo.sortKey.indexOf(filter) != -1))) {
						matches.addElement(contactInfo);
						continue;
					}
					continue;
				}
				case 0: {
					if (filter != null && !filter.equals("")) {
						if (contactInfo.sortKey.indexOf(filter) == -1) {
							continue;
						}
					}
					matches.addElement(contactInfo);
					continue;
				}
			}
		}
		return matches;
	}
	
	/**
	 * Keeps contacts that are not kind 1 and have a nonzero phoneCount, optionally narrowed by a
	 * sortKey substring.
	 */
	public static Vector filterVisible(final Vector vector, final String filter, final boolean b, final boolean b2) {
		final Vector<ContactInfo> matches = new Vector<ContactInfo>();
		for (int i = 0; i < vector.size(); ++i) {
			final ContactInfo contactInfo;
			if ((contactInfo = (ContactInfo)vector.elementAt(i)).kind != 1 && contactInfo.phoneCount != 0 && (filter == null || filter.equals("") || contactInfo.sortKey.indexOf(filter) != -1)) {
				matches.addElement(contactInfo);
			}
		}
		return matches;
	}
	
	public static ContactManager getInstance() {
		if (ContactManager.instance == null) {
			ContactManager.instance = new ContactManager();
		}
		return ContactManager.instance;
	}
	
	/**
	 * Reads storage only when the list is empty, so repeated calls never duplicate entries;
	 * missing or empty stored data leaves the list empty.
	 */
	public final void load() {
		ContactManager.dirty = false;
		final byte[] data;
		if (this.contacts.size() == 0 && (data = RecordStoreManager.loadRapContact()) != null && data.length != 0) {
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			this.readContacts(dataInputStream);
			try {
				dataInputStream.close();
				byteArrayInputStream.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The list is cleared whether or not it was saved, so the next load reads it back from the
	 * record store.
	 */
	public final void saveIfDirty() {
		if (ContactManager.dirty) {
			ContactManager.dirty = false;
			getInstance().save();
		}
		this.contacts.removeAllElements();
	}
	
	/**
	 * Serializes the whole list and replaces the stored record with it; dirty is not touched here.
	 */
	public final void save() {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			this.writeContacts(dataOutputStream);
			dataOutputStream.flush();
			RecordStoreManager.replaceRapContact(byteArrayOutputStream.toByteArray());
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				dataOutputStream.close();
				byteArrayOutputStream.close();
			}
			catch (Exception ex) {}
		}
	}
	
	/**
	 * Sets mode 5, so the following list and batch responses end in ContactSyncManager.finishSync,
	 * and marks the list for saving.
	 */
	public static void requestSync(final int n) {
		ContactManager.mode = 5;
		ContactManager.dirty = true;
	}
	
	public static int countMarked(final Vector vector) {
		int n = 0;
		for (int i = 0; i < vector.size(); ++i) {
			if (((ContactInfo)vector.elementAt(i)).marked) {
				++n;
			}
		}
		return n;
	}
	
	public static void clearMarks(final boolean b, final Vector vector) {
		for (int i = 0; i < vector.size(); ++i) {
			((ContactInfo)vector.elementAt(i)).marked = false;
		}
	}
	
	public final void fetchContacts(final ResponseListener callback) {
		this.callback = callback;
		// The code is echoed back as packet.requestCode and selects the branch in handle().
		this.pendingRequest = 2022;
		final StringBuffer sb;
		(sb = new StringBuffer()).append(new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append("/contact.json").toString());
		sb.append("?contact_group_id=all&info=1");
		new OAuthRequester(this).send(null, "GET", sb.toString(), this.pendingRequest);
	}
	
	/**
	 * The id is kept in contactId, which handle uses to find the contact that the 2023 response
	 * belongs to.
	 */
	public final void fetchContact(final ResponseListener callback, final int contactId) {
		this.callback = callback;
		this.contactId = contactId;
		this.pendingRequest = 2023;
		new OAuthRequester(this).send(null, "GET", new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append("/contact/show/").append(contactId).append(".json").toString(), this.pendingRequest);
	}
	
	// Requests details for up to 10 queued contacts, starting at batchIndex
	private void batchFetchDetails(final ResponseListener callback) {
		this.callback = callback;
		this.pendingRequest = 2024;
		try {
			final int min;
			// min is how many queued contacts remain from batchIndex, capped at 10: with 25 queued
			// and batchIndex 20 it is 5. When nothing remains, no request is sent.
			if ((min = Math.min(10, ContactManager.batchQueue.size() - this.batchIndex)) > 0) {
				final StringBuffer sb;
				(sb = new StringBuffer()).append("{\"ids\":\"");
				for (int i = this.batchIndex; i < this.batchIndex + min; ++i) {
					sb.append(((ContactInfo)ContactManager.batchQueue.elementAt(i)).id);
					if (i < this.batchIndex + min - 1) {
						sb.append(",");
					}
				}
				sb.append("\"}");
				final byte[] bytes = sb.toString().getBytes(RecordStoreManager.getEncodingName());
				new OAuthRequester(this).send(bytes, "POST", new StringBuffer(String.valueOf(ApiRequest.baseUrl)).append("/contact/show_batch.json").toString(), this.pendingRequest);
			}
		}
		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Stores each returned vCard for its contact. New contacts (kind 3) get a new record bound to
	 * them when the record store returns a positive id. Changed contacts (kind 2) overwrite their
	 * existing record if localId is positive, or get a new one otherwise, and then copy the card's
	 * fields. Other kinds are left alone. A non-200 reply is reported to the callback with the
	 * decoded message.
	 */
	private void handleBatchResponse(final int requestId, final Packet packet) {
		System.out.println("批量联系人接口返回");
		// Recomputed from the unchanged batchIndex, so it equals the size of the batch that was
		// requested.
		final int min = Math.min(10, ContactManager.batchQueue.size() - this.batchIndex);
		String message = "";
		if (packet.responseCode == 200) {
			try {
				final String body = new String(packet.body, RecordStoreManager.getEncodingName());
				final JsonArray jsonArray = new JsonArray(body);
				for (int i = 0; i < jsonArray.length(); ++i) {
					final String value = jsonArray.get(i);
					final VCard card = new VCard(value, false);
					final ContactInfo contact;
					if ((contact = this.findById(card.id)).kind == 3) {
						final int recordId;
						if ((recordId = RecordStoreManager.addVcardRecord(value)) > 0) {
							contact.bindCard(recordId, card);
						}
					}
					else if (contact.kind == 2) {
						if (contact.localId > 0) {
							RecordStoreManager.setVcardRecord(contact.localId, value);
						}
						else {
							final int recordId;
							if ((recordId = RecordStoreManager.addVcardRecord(value)) > 0) {
								contact.bindCard(recordId, card);
							}
						}
						contact.fillFrom(card);
					}
				}
				System.out.println("批量联系人解析完毕");
			}
			catch (JsonException ex) {
				ex.printStackTrace();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			message = ApiRequest.decodeResponse(packet.body);
			if (this.callback != null) {
				this.callback.onResult(requestId, packet.responseCode, message);
			}
		}
		// Moves to the last index of this batch; handle adds the final 1 when it requests the next
		// batch. With 25 queued, 0 becomes 9 and then 10, while 20 becomes 24, which ends the run
		// because 24 is not below 24.
		this.batchIndex += min - 1;
	}
	
	/**
	 * eventType 1 carries a server response. eventType 7 shows a dialog and eventType 3 does nothing.
	 */
	public final void handle(final int eventType, final Packet packet) {
		switch (eventType) {
			case 1: {
				switch (packet.requestCode) {
					case 2022: {
						// The queue is rebuilt from this response alone.
						ContactManager.batchQueue.removeAllElements();
						System.out.println("联系人列表接口返回!!!");
						String message = "";
						if (packet.responseCode == 200) {
							try {
								final String body = new String(packet.body, RecordStoreManager.getEncodingName());
								final JsonArray jsonArray = new JsonArray(body);
								this.setKind((byte)1);
								for (int i = 0; i < jsonArray.length(); ++i) {
									final ContactInfo contactInfo = new ContactInfo(jsonArray.get(i));
									int index;
									if ((index = this.indexOfId(contactInfo.id)) == -1) {
										contactInfo.kind = 3;
										contactInfo.syncDone = true;
										this.addContact(contactInfo);
										ContactManager.batchQueue.addElement(contactInfo);
									}
									else {
										final ContactInfo stored;
										// A stored contact with the same modifiedAt whose dirty
										// flag is set, as the 2023 branch leaves it after storing
										// a vCard, is kept as it is, becomes kind 0 and is not
										// queued.
										if ((stored = (ContactInfo)this.contacts.elementAt(index)).modifiedAt == contactInfo.modifiedAt && stored.dirty) {
											stored.kind = 0;
										}
										else {
											// Changed or not yet stored contacts keep their local
											// phoneId, localId and checksum. syncDone is forced true
											// only when modifiedAt differs.
											contactInfo.kind = 2;
											contactInfo.phoneId = stored.phoneId;
											contactInfo.localId = stored.localId;
											contactInfo.checksum = stored.checksum;
											if (stored.modifiedAt != contactInfo.modifiedAt) {
												contactInfo.syncDone = true;
											}
											else {
												contactInfo.syncDone = stored.syncDone;
											}
											this.replaceContact(contactInfo);
											ContactManager.batchQueue.addElement(contactInfo);
										}
									}
								}
								System.out.println("联系人列表解析完毕!!!");
							}
							catch (JsonException ex) {
								ex.printStackTrace();
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						else {
							message = ApiRequest.decodeResponse(packet.body);
							// On failure the list is untouched and ContactSyncManager is flagged
							// through listRefused.
							ContactSyncManager.listRefused = true;
						}
						// In mode 0 the list result is not reported; only the final completion is,
						// as code 2024, with the list's own status when it fetched no details.
						if (ContactManager.mode != 0 && this.callback != null) {
							this.callback.onResult(packet.requestCode, packet.responseCode, message);
						}
						// Only modes 0 and 5 go on to fetch details.
						if (ContactManager.mode != 0 && ContactManager.mode != 5) {
							return;
						}
						// Detail fetching starts again at the head of the queue; its completion is
						// handled in the 2024 branch.
						if (ContactManager.batchQueue.size() > 0) {
							this.batchIndex = 0;
							this.batchFetchDetails(this.callback);
							return;
						}
						if (ContactManager.mode == 5) {
							ContactSyncManager.getInstance().finishSync();
							return;
						}
						if (ContactManager.mode == 0 && this.callback != null) {
							this.callback.onResult(2024, packet.responseCode, message);
							return;
						}
						return;
					}
					case 2023: {
						String message = "";
						if (packet.responseCode == 200) {
							try {
								final String body = new String(packet.body, RecordStoreManager.getEncodingName());
								// The contact comes from the contactId kept by fetchContact.
								// Without dirty it gets a new vCard record, bound only if the
								// store returns a positive id; with dirty and a positive localId
								// its record is overwritten and the card's fields copied. A
								// changed modifiedAt is adopted and sets syncDone whenever a
								// record was written, and dirty is set true at the end either way.
								final ContactInfo contact = this.findById(this.contactId);
								final VCard card = new VCard(body, false);
								if (!contact.dirty) {
									final int recordId;
									if ((recordId = RecordStoreManager.addVcardRecord(body)) > 0) {
										if (contact.modifiedAt != card.modifiedAt) {
											contact.syncDone = true;
											contact.modifiedAt = card.modifiedAt;
										}
										contact.bindCard(recordId, card);
									}
								}
								else if (contact.localId > 0) {
									RecordStoreManager.setVcardRecord(contact.localId, body);
									if (contact.modifiedAt != card.modifiedAt) {
										contact.syncDone = true;
										contact.modifiedAt = card.modifiedAt;
									}
									contact.fillFrom(card);
								}
								contact.dirty = true;
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						else {
							message = ApiRequest.decodeResponse(packet.body);
						}
						if (this.callback != null) {
							this.callback.onResult(packet.requestCode, packet.responseCode, message);
							return;
						}
						return;
					}
					case 2024: {
						this.handleBatchResponse(packet.requestCode, packet);
						// In mode 5 without ContactSyncManager.accessGranted, the sync is finished
						// after the first detail batch instead of fetching more.
						if (!ContactSyncManager.accessGranted && ContactManager.mode == 5) {
							ContactSyncManager.getInstance().finishSync();
							return;
						}
						if (ContactManager.mode != 0 && ContactManager.mode != 5) {
							return;
						}
						// More remains while batchIndex, left on the last index of the finished
						// batch, is below the queue's last index.
						if (this.batchIndex < ContactManager.batchQueue.size() - 1) {
							++this.batchIndex;
							this.batchFetchDetails(this.callback);
							return;
						}
						if (ContactManager.mode == 5) {
							ContactSyncManager.getInstance().finishSync();
							return;
						}
						if (ContactManager.mode == 0 && this.callback != null) {
							// pendingRequest was set to 2024 by batchFetchDetails, and the status
							// is 200 even if a batch failed, since a failed batch already reported
							// its own status from handleBatchResponse.
							this.callback.onResult(this.pendingRequest, 200, "");
							return;
						}
						return;
					}
					default: {
						return;
					}
				}
			}
			case 3: {
				return;
			}
			case 7: {
				MessageBox.show(3, "\u7528\u6237\u62d2\u7edd\u4e86\u8054\u7f51\u8bf7\u6c42", null, null, "确定", null);
				break;
			}
			default: {}
		}
	}
	
	/**
	 * Returns marked contacts ordered by userId, then clears every flag, so a second call
	 * returns an empty vector.
	 */
	public static Vector takeMarked() {
		final Vector<ContactInfo> vector = new Vector<ContactInfo>();
		final Vector contacts = getInstance().contacts;
		for (int i = 0; i < contacts.size(); ++i) {
			final ContactInfo contactInfo;
			if ((contactInfo = (ContactInfo)contacts.elementAt(i)).marked) {
				vector.addElement(contactInfo);
			}
		}
		sortByUserId(vector);
		clearMarks(false, getInstance().contacts);
		return vector;
	}
	
	// Bubble sort by userId, ascending
	private static void sortByUserId(final Vector vector) {
		for (int i = 0; i < vector.size(); ++i) {
			for (int j = 0; j < vector.size() - i - 1; ++j) {
				final ContactInfo contactInfo = (ContactInfo)vector.elementAt(j);
				final ContactInfo contactInfo2 = (ContactInfo)vector.elementAt(j + 1);
				// Swaps only on a strictly greater userId, so contacts with equal userIds keep
				// their relative order: 5, 3, 3 becomes 3, 3, 5 with the two 3s in their original
				// order.
				if (contactInfo.userId > contactInfo2.userId) {
					vector.setElementAt(contactInfo2, j);
					vector.setElementAt(contactInfo, j + 1);
				}
			}
		}
	}
}
