/*
 * Draws a check-box style toggle: one 16x16 frame from a shared sprite sheet with a label to its
 * right, and reports each toggle to an InputListener. update flips checked when key bit 16384 is
 * down, but the frame shown follows checked and selected only once onEnter recomputes state. show
 * and hide set the selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleButton extends Widget
{

   private static Image icon;
   private int state;
   /**
    * Source rectangles (x, y, width, height) of the four frames in the sheet, indexed by state.
    */
   private static final int[][] IMAGE_OFFSETS = new int[][]{{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}};
   private String text;
   private boolean checked;
   private InputListener listener;

   public ToggleButton(int left, int top, Object data, String name) {
      super(0, 0, name);
      this.state = 0;
      this.height = '\u0020';
      this.enabled = true;
      this.layoutMode = 4;
      // The sheet is loaded once for all instances; a failed load is ignored and icon stays null.
      if(icon == null) {
         try {
            icon = Image.createImage("/rb.png");
         } catch (Exception e) {
         }
      }

   }

   public final void setText(String text) {
      this.text = text;
      // Width covers the frame plus the label text.
      this.width = this.IMAGE_OFFSETS[this.state][2] + MainCanvas.fontSmall.stringWidth(text);
   }

   public final void setListener(InputListener listener) {
      this.listener = listener;
   }

   public final void paint(Graphics g) {
      int offset;
      // Clip to one frame, 10 pixels in and centred vertically: height 32 and frame height 16 give
      // offset 16, placed 8 pixels down.
      g.setClip(this.x + 10, this.y + ((offset = this.height - this.IMAGE_OFFSETS[this.state][3]) >> 1), this.IMAGE_OFFSETS[this.state][2], this.IMAGE_OFFSETS[this.state][3]);
      g.drawImage(icon, this.x - this.IMAGE_OFFSETS[this.state][0] + 10, this.y - this.IMAGE_OFFSETS[this.state][1] + (offset >> 1), 20);
      // Restore a full-screen clip before drawing the label.
      g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
      g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
      g.setColor(16777215);
      // Centre the label: height 32 and font height 12 give (32 - 12) >> 1 = 10.
      offset = this.height - MainCanvas.fontSmallHeight >> 1;

      // Without text a fixed placeholder is drawn at the same spot, 4 pixels past the frame.
      if(this.text != null) {
         g.setColor(740233);
         g.drawString(this.text, this.x + this.IMAGE_OFFSETS[this.state][2] + 10 + 4, this.y + offset, 20);
      } else {
         g.setColor(740233);
         g.drawString("\u672a\u4ed8\u503c", this.x + this.IMAGE_OFFSETS[this.state][2] + 10 + 4, this.y + offset, 20);
      }
   }

   public final void onEnter() {
      // Frame index: 0 plain, 1 selected, 2 checked, 3 checked and selected.
      if(this.checked) {
         if(this.selected) {
            this.state = 3;
         } else {
            this.state = 2;
         }
      } else if(this.selected) {
         this.state = 1;
      } else {
         this.state = 0;
      }
   }

   public final void show() {
      this.setSelected(true);
   }

   public final void hide() {
      this.setSelected(false);
   }

   public final void setChecked(boolean checked)
   {
      this.checked = checked;
   }

   public final void update() {
      // The listener gets event 2 with the user data and 1 if it was checked before the toggle, 0
      // if not; without a listener nothing changes.
      if((MainCanvas.currentKeys & 16384) != 0 && this.listener != null) {
         Object[] args;
         if(this.checked) {
            this.checked = false;
            args = new Object[2];
            args[0] = this.userData;
            args[1] = new Integer(1);
            this.listener.onInput(this.name, 2, args);
         } else {
            this.checked = true;
            args = new Object[2];
            args[0] = this.userData;
            args[1] = new Integer(0);
            this.listener.onInput(this.name, 2, args);
         }
      }

   }
}
