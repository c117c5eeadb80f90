package unnamed;

import java.util.Vector;

public final class StatusUpdate {
	
   public String text;
   public Vector attachments;
   public String retweetId;
   public boolean sync;

   /**
    * Builds the JSON payload, with sync sent as the string "1" or "0". Attachments are grouped by
    * type: 2 image, 6 file, 3 audio. Other types are dropped and empty groups omitted. If an
    * exception is thrown, the fields put so far are returned.
    */
   public final String buildPayload() {
      JsonObject obj = new JsonObject();
      try {
         obj.put("text", this.text);
         obj.put("sync", this.sync?"1":"0");
         if(this.retweetId != null) {
            obj.put("retweet_id", this.retweetId);
         }

         if(this.attachments != null && this.attachments.size() > 0) {
            JsonObject o = new JsonObject();
            JsonArray images = new JsonArray();
            JsonArray files = new JsonArray();
            JsonArray audios = new JsonArray();
            int i = 0;

            for(int n = this.attachments.size(); i < n; ++i) {
               // Every element must be an Attachment.
               Attachment r = (Attachment)this.attachments.elementAt(i);
               JsonObject o1 = new JsonObject();
               o1.put("id", r.sid);
               if(r.type == 2) {
                  images.add(o1);
               } else if(r.type == 6) {
                  files.add(o1);
               } else if(r.type == 3) {
                  audios.add(o1);
               }
            }

            if(images.length() > 0) {
               o.put("image", images);
            }

            if(files.length() > 0) {
               o.put("file", files);
            }

            if(audios.length() > 0) {
               o.put("audio", audios);
            }

            obj.put("accessery", o);
         }
      } catch (DataTransferException e) {
          e.printStackTrace();
      }

      return obj.toString();
   }
}
