/*
 * Stores a user id and a display name taken from a ContactInfo, written and read as two UTF
 * strings in the same order. handle does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ContactRecord implements ActionHandler {
   public String userId = "";
   public String displayName = "";
   public boolean marked;

   public ContactRecord() {
   }

   public ContactRecord(ContactInfo info) {
      // The numeric userId becomes text, so 0 is stored as "0".
      this.userId = String.valueOf(info.userId);
      this.displayName = info.formattedName;
   }

   public final void write(DataOutputStream out) {
      try {
         out.writeUTF(this.userId);
         out.writeUTF(this.displayName);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns false on any failure. If only the second read fails, userId has already been
    * replaced.
    */
   public final boolean read(DataInputStream in) {
      try {
         this.userId = in.readUTF();
         this.displayName = in.readUTF();
         return true;
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   public final void handle(int code, Packet packet) {
   }
}
