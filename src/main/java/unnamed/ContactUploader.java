/*
 * Sends device registration and contact upload requests through OAuthRequester and processes their
 * replies in handle(). Each sender stores its listener and the request's context in the shared
 * pendingData vector, clearing it first, so only the latest request's context is held. Replies are
 * matched by packet.requestCode (2114, 2306 or 2307) and read that context back. Successful
 * replies write results into AppConfig or the contact store and persist them. The listener then
 * gets the request code, response code and a message.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class ContactUploader implements ActionHandler {

   /**
    * Created lazily by getInstance together with pendingData; the constructor is private.
    */
   private static ContactUploader instance;
   /**
    * Replaced by each request method, so a reply is reported to whoever made the latest request.
    */
   private ResponseListener listener;
   // request data kept until the matching response arrives
   private Vector pendingData;

   private ContactUploader() {
   }

   public static ContactUploader getInstance() {
      if(instance == null) {
         instance = new ContactUploader();
         instance.pendingData = new Vector();
      }

      return instance;
   }

   /**
    * Builds {"device_id": new UUID, "source": "6"} and posts it to /register/exp.json.
    */
   public final void registerDevice(ResponseListener responseListener) {
      this.listener = responseListener;
      byte[] body = null;

      try {
         String deviceId = CommonUtils.generateUuid();
         JsonObject request = new JsonObject();
         request.put("device_id", deviceId);
         request.put("source", "6");
         // The device id is stored before sending so the 2306 branch can save it as
         // AppConfig.deviceId.
         this.pendingData.removeAllElements();
         this.pendingData.addElement(deviceId);
         body = request.toString().getBytes(RecordStoreManager.getEncodingName());
      } catch (DataTransferException e) {
         e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      OAuthRequester requester = new OAuthRequester(this);
      // 2306 comes back as packet.requestCode and selects the registration branch in handle().
      requester.sendRequest(body, "POST", ApiRequest.baseUrl + "/register/exp.json", 2306, false, false);
   }

   /**
    * True only when birthdayText is non-null, non-empty and differs from the fixed string compared
    * here; !true is simply false.
    */
   public static boolean isLoggedIn() {
      return AppConfig.birthdayText != null && !AppConfig.birthdayText.equals("") && !AppConfig.birthdayText.equals("体验用户")?true:!true;
   }

   /**
    * Uploads one contact as a one-element JSON array of {"name", "mobile": [...]}, so its result
    * is element 0 of the reply.
    */
   public final void createContact(ResponseListener responseListener, ContactInfo contact, String mobile) {
      this.listener = responseListener;
      byte[] body = null;

      try {
         JsonArray request = new JsonArray();
         JsonObject entry = new JsonObject();
         JsonArray mobiles = new JsonArray();
         entry.put("name", contact.formattedName);
         // A contact with no positive userId sends every phone number from its loaded card; one
         // that has a userId sends only the given mobile.
         if(contact.userId <= 0) {
            Vector telephones = contact.loadCard().phones;
            int count = telephones.size();

            for(int index = 0; index < count; ++index) {
               mobiles.add(((VCardTelephone)telephones.elementAt(index)).getNumber());
            }
         } else {
            mobiles.add(mobile);
         }

         entry.put("mobile", mobiles);
         request.add(entry);
         body = request.toString().getBytes(RecordStoreManager.getEncodingName());
      } catch (DataTransferException e) {
         e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      this.pendingData.removeAllElements();
      Vector contacts = new Vector();
      // The single contact is wrapped in a vector so handleContactResponse treats single and batch
      // uploads alike.
      contacts.addElement(contact);
      this.pendingData.addElement(contacts);
      OAuthRequester requester = new OAuthRequester(this);
      requester.send(body, "POST", ApiRequest.baseUrl + "/contact/create_at.json", 2114);
   }

   /**
    * Builds one array entry per contact in vector order, each with all card phone numbers, so the
    * reply's i-th element maps back to contacts.elementAt(i).
    */
   public final void createContacts(ResponseListener responseListener, Vector contacts) {
      this.listener = responseListener;
      byte[] body = null;

      try {
         JsonArray request = new JsonArray();
         int count = contacts.size();

         for(int index = 0; index < count; ++index) {
            JsonObject entry = new JsonObject();
            ContactInfo contact = (ContactInfo)contacts.elementAt(index);
            entry.put("name", contact.formattedName);
            Vector telephones = contact.loadCard().phones;
            JsonArray mobiles = new JsonArray();
            int phoneCount = telephones.size();

            for(int phoneIndex = 0; phoneIndex < phoneCount; ++phoneIndex) {
               mobiles.add(((VCardTelephone)telephones.elementAt(phoneIndex)).getNumber());
            }

            entry.put("mobile", mobiles);
            request.add(entry);
         }

         body = request.toString().getBytes(RecordStoreManager.getEncodingName());
      } catch (DataTransferException e) {
         e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      this.pendingData.removeAllElements();
      // The caller's own vector is stored, so the reply handler updates the same ContactInfo
      // objects the caller holds.
      this.pendingData.addElement(contacts);
      OAuthRequester requester = new OAuthRequester(this);
      requester.send(body, "POST", ApiRequest.baseUrl + "/contact/create_at.json", 2114);
   }

   /**
    * Parses the reply as a JSON array and walks it by index against the contact vector saved in
    * pendingData, so results must come in request order. A reply longer than the vector makes
    * elementAt throw; that is caught, shown in a message box, and the store is not saved.
    */
   private void handleContactResponse(int requestId, Packet packet) {
      String message = "";
      if(packet.responseCode == 200) {
         try {
            JsonArray result = new JsonArray(new String(packet.body, RecordStoreManager.getEncodingName()));
            int count = result.size();
            Vector contacts = (Vector)this.pendingData.elementAt(0);
            boolean updated = false;

            for(int index = 0; index < count; ++index) {
               int userId;
               // A positive user_id links the contact and takes pref_mobile as its telephone.
               if((userId = result.getObject(index).getInt("user_id")) > 0) {
                  ((ContactInfo)contacts.elementAt(index)).userId = userId;
                  ((ContactInfo)contacts.elementAt(index)).linked = true;
                  ((ContactInfo)contacts.elementAt(index)).telephone = result.getObject(index).optString("pref_mobile");
                  updated = true;
               } else {
                  packet.responseCode = 400;
               }
            }

            // The store is reloaded, updated and saved only when at least one contact was linked.
            if(updated) {
               ContactManager.getInstance().load();
               ContactManager.getInstance().updateUserIds(contacts);
               ContactManager.getInstance().save();
            }
         } catch (DataTransferException e) {
            MessageBox.show(0, "\u6570\u636e\u4f20\u8f93\u9519\u8bef", null, null, "\u786e\u5b9a", null);
            e.printStackTrace();
         } catch (Exception e) {
            MessageBox.show(0, "\u6570\u636e\u4f20\u8f93\u9519\u8bef", null, null, "\u786e\u5b9a", null);
            e.printStackTrace();
         }
      } else {
         // On a non-200 reply the decoded body becomes the listener's message; on 200 the message
         // stays empty.
         message = ApiRequest.decodeResponse(packet.body);
      }

      // The listener receives responseCode after the loop, so it may see 400 although the reply was
      // 200.
      if(this.listener != null) {
         this.listener.onResult(requestId, packet.responseCode, message);
      }

   }

   public final void handle(int eventType, Packet packet) {
      // Only eventType 1 carries replies and is dispatched by requestCode; event 3 and unknown
      // request codes are ignored, and event 7 only shows a message box.
      switch(eventType) {
      case 1:
         switch(packet.requestCode) {
         case 2114:
            this.handleContactResponse(packet.requestCode, packet);
            return;
         case 2306: {
            int requestId = packet.requestCode;
            String message = "";
            if(packet.responseCode == 200) {
               try {
                  JsonObject result = new JsonObject(new String(packet.body, RecordStoreManager.getEncodingName()));
                  // This is the UUID registerDevice put into pendingData, so another request
                  // started before this reply would replace it.
                  AppConfig.deviceId = (String)this.pendingData.elementAt(0);
                  AppConfig.userId = result.getString("uid");
                  AppConfig.oauthToken = result.getString("oauth_token");
                  AppConfig.oauthTokenSecret = result.getString("oauth_token_secret");
                  // sexCode is set to "0" on every successful registration, whatever the reply
                  // contains.
                  AppConfig.sexCode = "0";
                  AppConfig.qname = result.getString("qname");
                  // Saving happens only after every field is read; if a read throws part-way,
                  // earlier AppConfig fields stay set but unsaved.
                  RecordStoreManager.saveMainData();
               } catch (DataTransferException e) {
                  MessageBox.show(0, "\u6570\u636e\u4f20\u8f93\u9519\u8bef", null, null, "\u786e\u5b9a", null);
                  e.printStackTrace();
               } catch (Exception e) {
                  MessageBox.show(0, "\u6570\u636e\u4f20\u8f93\u9519\u8bef", null, null, "\u786e\u5b9a", null);
                  e.printStackTrace();
               }
            } else {
               message = ApiRequest.decodeResponse(packet.body);
            }

            if(this.listener != null) {
               this.listener.onResult(requestId, packet.responseCode, message);
            }

            return;
         }
         // This branch expects pendingData to hold two strings: birthdayText first, then loginMobile.
         case 2307: {
            int requestId = packet.requestCode;
            String message;
            if(packet.responseCode == 200) {
               // Both values are stored and saved only on 200; otherwise AppConfig is untouched
               // and the decoded body is reported.
               AppConfig.birthdayText = (String)this.pendingData.elementAt(0);
               AppConfig.loginMobile = (String)this.pendingData.elementAt(1);
               RecordStoreManager.saveMainData();
               message = "\u66f4\u65b0\u6210\u529f";
            } else {
               message = ApiRequest.decodeResponse(packet.body);
            }

            if(this.listener != null) {
               this.listener.onResult(requestId, packet.responseCode, message);
            }

            return;
         }
         default:
            return;
         }
      case 3:
         return;
      case 7:
         // Event 7 notifies no listener.
         MessageBox.show(0, "用户拒绝了联网请求", null, null, "确定", null);
         break;
      default:
         break;
      }

   }
}
