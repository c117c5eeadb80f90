/*
 * A screen for editing a contact's name. onEnter builds a label and an input field from the
 * UserCard passed as pending data, and onInput follows each edit. isReady handles two key bits:
 * one restores the original name and navigates back with the contact, the other validates the
 * typed name and saves it through saveProfile. Server replies arrive in onResult, where a
 * successful 2302 reloads the user and a successful 2301 navigates to view 13 with the contact.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EditNameScreen extends PagedCanvas implements ResponseListener {
   private InputField nameField;
   private UserCard contact;
   private String typedName;
   private String originalName = "";

   public final void onEnter() {
      this.backgroundColor = 11654388;
      // viewOffset 13 is the navigation target used by the back path in isReady.
      this.viewOffset = 13;
      Object[] pending;
      // Pending data is an Object[] with the profile at index 0. Without it, contact must still be
      // set from an earlier entry, or reading its name below throws.
      if ((pending = (Object[])ScreenManager.getInstance().getPendingData()) != null) {
         this.contact = (UserCard)pending[0];
         this.typedName = this.contact.name;
      }

      // Kept so that going back can undo names applied by onInput.
      this.originalName = this.contact.name;
      this.title = "修改用户名";
      this.itemList.clear();
      this.itemList.resetLayout();
      // The viewport sits below the title bar and leaves a strip of the same height at the bottom.
      this.itemList.setViewport(0, PagedCanvas.titleBarHeight, PagedCanvas.screenWidth, PagedCanvas.screenHeight - (PagedCanvas.titleBarHeight << 1));
      this.marginX = 10;
      // scrollOffset serves as a running y cursor: each added item moves it down by its total
      // height.
      this.scrollOffset = PagedCanvas.titleBarHeight;
      this.backgroundColor = 9353442;
      TextLabel label;
      (label = new TextLabel(this.marginX, this.scrollOffset)).setFont(MainCanvas.fontSmall, 199699);
      label.extraHeight = 3;
      label.setText("请输入真实姓名：");
      this.itemList.addItem(label);
      this.scrollOffset += label.getTotalHeight();
      this.nameField = new InputField(this.marginX, this.scrollOffset, "name");
      this.nameField.width = PagedCanvas.screenWidth;
      this.nameField.setFont(MainCanvas.fontDefault);
      this.nameField.initLayout();
      // Shows the current name, or a fixed placeholder when it is null.
      this.nameField.label = this.contact.name == null ? "无" : this.contact.name;
      this.nameField.enabled = true;
      this.nameField.extraHeight = 10;
      this.nameField.setListener(this);
      this.itemList.addItem(this.nameField);
      this.scrollOffset += this.nameField.getTotalHeight();
      this.itemList.hideFirst(false);
      this.itemList.arrange();
      this.leftLabel = "\u4fdd\u5b58";
      this.rightLabel = "\u8fd4\u56de";
   }

   protected final void paintContent(Graphics g) {
      g.setColor(this.backgroundColor);
      g.fillRect(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
   }

   protected final boolean isReady() {
      Object[] args;
      // Returns false when a key was handled and true otherwise. Clearing currentKeys stops the
      // same press from being handled again.
      if ((MainCanvas.currentKeys & 65536) != 0) {
         this.contact.name = this.originalName;
         (args = new Object[2])[0] = new Integer(1);
         args[1] = this.contact;
         ScreenManager.getInstance().navigateTo(this.viewOffset, args);
         ListMenu.visible = false;
         MainCanvas.currentKeys = 0;
         return false;
      } else {
         if ((MainCanvas.currentKeys & 32768) != 0) {
            // Validation uses typedName, so an invalid last edit blocks saving even though
            // contact.name still holds the last valid one.
            if (!CommonUtils.validateChineseName(this.typedName)) {
               return false;
            }

            MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
            MessageBox.setMarquee("信息保存中...");
            // The reply comes back through onResult, which this screen implements.
            this.contact.saveProfile(this);
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return false;
         }

         return true;
      }
   }

   protected final void resetTheme() {
      MainCanvas.resumeInput();
   }

   public final void onResult(int requestId, int status, String body) {
      Object[] args;
      switch(requestId) {
      case 2301:
         if (status == 200) {
            (args = new Object[2])[0] = new Integer(1);
            args[1] = this.contact;
            ScreenManager.getInstance().navigateTo(13, args);
            MessageBox.reset();
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return;
         }

         MessageBox.show(0, "获取名片信息失败", null, null, "确定", "");
         return;
      case 2302:
         if (status == 200) {
            MessageBox.show(2, null, null, null, null, "\u53d6\u6d88");
            MessageBox.setMarquee("获取名片信息...");
            // The contact's numeric userId is turned into a string for loadUser.
            this.contact.loadUser(this, new StringBuffer().append(this.contact.userId).toString());
            ListMenu.visible = false;
            MainCanvas.currentKeys = 0;
            return;
         }

         // A failure falls through to default, which just returns.
         MessageBox.show(0, "保存失败", null, null, "确定", "");
      default:
         return;
      }
   }

   /**
    * typedName tracks every edit, even invalid ones, so the save check sees the latest text.
    * contact.name changes only for valid names.
    */
   public final void onInput(String fieldName, int event, Object value) {
      if (fieldName.equals("name")) {
         String name = (String)value;
         this.typedName = name;
         if (!CommonUtils.validateChineseName(name)) {
            return;
         }

         this.contact.name = name;
      }

   }

   public final void onTouch(String fieldName, int event) {
   }

   public final void onAction(String message) {
   }
}
