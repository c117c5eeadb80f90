package unnamed;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

final class QueueFlushThread extends Thread {
   private ContactSyncManager manager;

   QueueFlushThread(ContactSyncManager manager) {
      this.manager = manager;
   }

   /**
    * The callback below runs even when reopening fails or access is denied, so the caller always
    * gets 2115/200.
    */
   public final void run() {
      try {
         ContactSyncManager.reopenContactList(this.manager, PIM.READ_WRITE, true);
      } catch (PIMException e) {
         e.printStackTrace();
      }

      if (ContactSyncManager.accessGranted && ContactSyncManager.getContactList() != null) {
         ContactManager.getInstance().load();

         // Walks backwards so that removeElementAt(i) does not skip the next element.
         for(int i = ContactManager.getInstance().contacts.size() - 1; i >= 0; --i) {
            ContactInfo contact;
            // Kind-1 entries have their stored vCard deleted and are dropped from the list. The
            // local copy is deleted only if it is unchanged.
            if ((contact = (ContactInfo)ContactManager.getInstance().contacts.elementAt(i)).kind == 1) {
               if (ContactSyncManager.isUnchanged(this.manager, contact)) {
                  this.manager.deleteLocalContact(contact.phoneId);
               }

               contact.deleteCard();
               ContactManager.getInstance().contacts.removeElementAt(i);
            } else if (contact.syncDone) {
               // A positive phoneId replaces an existing local contact; otherwise the remote entry is
               // applied. Each entry has its own catch, so one failure does not stop the pass.
               if (contact.phoneId > 0) {
                  if (ContactSyncManager.isUnchanged(this.manager, contact)) {
                     try {
                        this.manager.replaceLocalContact(contact.loadCard(), contact);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               } else {
                  try {
                     if (contact.userId != 353) {
                        this.manager.applyRemoteEntry(contact.loadCard(), contact);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         // Saves once after all entries are processed.
         ContactManager.getInstance().save();
      }

      if (ContactSyncManager.getCallback(this.manager) != null) {
         ContactSyncManager.getCallback(this.manager).onResult(2115, 200, "");
      }

   }
}
