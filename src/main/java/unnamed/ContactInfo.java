/*
 * Holds one contact's summary, filled either from a server JSON object or from a local VCard
 * through fillFrom and bindCard. localId points at a stored vCard record: loadCard reads and
 * parses it, and deleteCard removes it. Both do nothing while localId is 0 or less. A userId of 0
 * marks a contact with no user, as seen by linked and isLocal.
 */
package unnamed;

public final class ContactInfo {
   public int id;
   public int phoneId;
   public int localId;
   public byte kind;
   public boolean dirty;
   public boolean pendingSave;
   public boolean linked;
   public boolean flagged;
   public boolean marked;
   public String formattedName;
   public String phoneticName;
   public String sortKey;
   public String telephone;
   public String firstPhone;
   public int phoneCount;
   public int modifiedAt;
   public int userId;
   public int checksum = 0;
   public boolean syncDone = false;

   public ContactInfo() {
   }

   /**
    * A preferred phone goes to telephone. Otherwise the first phone's number goes to firstPhone.
    * kind 0 and dirty true mark the entry as changed locally.
    */
   public final void fillFrom(VCard card) {
      this.phoneCount = card.telCount;
      this.firstPhone = "";
      this.telephone = "";
      if (card.preferredPhone != null && !card.preferredPhone.equals("")) {
         this.telephone = card.preferredPhone;
      } else if (card.telCount > 0) {
         VCardTelephone phone = (VCardTelephone)card.phones.firstElement();
         if (phone != null && phone.getNumber() != null) {
            this.firstPhone = phone.getNumber();
         }
      }

      this.kind = 0;
      this.dirty = true;
   }

   public ContactInfo(String data) throws DataTransferException {
      JsonObject json = new JsonObject(data);
      this.id = json.getInt("id");
      this.modifiedAt = json.getInt("modified_at");
      this.formattedName = json.getString("formatted_name");
      this.telephone = json.getString("telephone");
      this.phoneticName = json.getString("phonetic");
      json.getString("sort");
      this.userId = json.getInt("user_id");
      // linked is the opposite of isLocal, fixed at construction.
      if (this.userId != 0) {
         this.linked = true;
      } else {
         this.linked = false;
      }

      // kind 3, dirty false and no localId set an entry built from JSON apart from one filled by
      // fillFrom.
      this.kind = 3;
      this.dirty = false;
      this.syncDone = false;
      this.flagged = false;
      this.marked = false;
      this.localId = 0;
      // The search key is derived from the name in two steps: pinyin first, then a keypad code.
      this.sortKey = PinyinUtil.toKeypadCode(PinyinUtil.toPinyin(this.formattedName));
   }

   public final boolean deleteCard() {
      if (this.localId > 0) {
         RecordStoreManager.deleteVcardRecord(this.localId);
         // Clearing localId makes later calls return false instead of deleting again.
         this.localId = 0;
         this.dirty = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Takes a stored record id, then copies the card's phone fields; fillFrom also sets kind to 0.
    */
   public final void bindCard(int localId, VCard card) {
      this.dirty = true;
      this.localId = localId;
      this.fillFrom(card);
   }

   public final VCard loadCard() {
      if (this.localId > 0) {
         // Returns null for no id, a missing record or a record that fails to parse. A parsed card
         // gets this contact's userId.
         String record = RecordStoreManager.getVcardRecord(this.localId);

         try {
            if (record == null) {
               return null;
            } else {
               VCard card;
               (card = new VCard(record, false)).userId = this.userId;
               return card;
            }
         } catch (DataTransferException e) {
            e.printStackTrace();
            return null;
         }
      } else {
         return null;
      }
   }

   public final boolean hasChecksum(int value) {
      return this.checksum == value;
   }

   public final boolean isLocal() {
      return this.userId == 0;
   }
}
