/*
 * Serializes a status post to a JSON string with its text, a sync flag as "1" or "0", and
 * retweet_id when set. Attachment ids are grouped by type into image (2), file (6) and audio (3)
 * arrays of id objects under the "accessery" key.
 */
package unnamed;

import java.util.Vector;

public final class StatusUpdate {
	
   public String text;
   public Vector attachments;
   public String retweetId;
   public boolean sync;

   public final String buildPayload() {
      JsonObject obj = new JsonObject();
      try {
         obj.put("text", this.text);
         obj.put("sync", this.sync?"1":"0");
         if(this.retweetId != null) {
            obj.put("retweet_id", this.retweetId);
         }

         // The accessory object is added only when there is at least one attachment; other types
         // are skipped.
         if(this.attachments != null && this.attachments.size() > 0) {
            JsonObject accessory = new JsonObject();
            JsonArray images = new JsonArray();
            JsonArray files = new JsonArray();
            JsonArray audios = new JsonArray();
            int i = 0;

            for(int n = this.attachments.size(); i < n; ++i) {
               // Every element must be an Attachment.
               Attachment attachment = (Attachment)this.attachments.elementAt(i);
               JsonObject entry = new JsonObject();
               entry.put("id", attachment.sid);
               if(attachment.type == 2) {
                  images.add(entry);
               } else if(attachment.type == 6) {
                  files.add(entry);
               } else if(attachment.type == 3) {
                  audios.add(entry);
               }
            }

            // Empty groups are left out, so attachments only of other types give an empty
            // accessory object.
            if(images.length() > 0) {
               accessory.put("image", images);
            }

            if(files.length() > 0) {
               accessory.put("file", files);
            }

            if(audios.length() > 0) {
               accessory.put("audio", audios);
            }

            obj.put("accessery", accessory);
         }
      } catch (DataTransferException e) {
          e.printStackTrace();
      }

      return obj.toString();
   }
}
