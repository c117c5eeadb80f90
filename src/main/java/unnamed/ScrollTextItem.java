/*
 * A non-focusable row that tiles its avatar image across its width as a background. It then draws
 * an optional icon, a display name and, when text is set, a second line of text clipped to the
 * right-hand area. setIconAndText stores the text and computes how many pixels it overflows.
 * onEnter moves scrollOffset within that range and paint shifts the text by it, giving a marquee.
 * With empty text, the name alone is centered vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTextItem extends Widget {
   private Image avatar;
   public String displayName;
   private String text = "";
   /**
    * Room for the text line: the screen width minus 10 px margins on each side, and minus the icon
    * width once an icon is set.
    */
   private int maxTextWidth = PagedCanvas.screenWidth - 10 - 10;
   private int scrollRange;
   private int scrollOffset = 0;
   /**
    * Ticks to wait before scrolling; starting at 0 lets the first scroll begin at once.
    */
   private int scrollPause = 0;
   private boolean scrollReady;
   private Image icon;
   private int iconWidth;
   private int textColor = 16777213;

   public ScrollTextItem(int x, int y) {
      this.x = x;
      this.y = y;
      this.scrollReady = true;
      this.attached = true;
      this.visible = true;
      this.setAvatar(ImageResources.getInstance().loadImage("34"));
      this.enabled = false;
      this.focusable = false;
      this.displayName = "唐伯虎";
      this.layoutMode = 1;
   }

   public final void setAvatar(Image avatar) {
      this.avatar = avatar;
      // Row height always follows the avatar image, which must be non-null.
      this.height = this.avatar.getHeight();
   }

   public final void setIconAndText(Image icon, String text) {
      if (icon != null) {
         this.icon = icon;
         this.iconWidth = this.icon.getWidth();
         // A new icon narrows the text area, so the range is recomputed for the current text even
         // when the text argument is null.
         this.maxTextWidth = PagedCanvas.screenWidth - this.iconWidth - 10 - 10;
         if (this.text != null) {
            int textWidth = MainCanvas.fontMedium.stringWidth(this.text);
            char wideChar = 22269;
            MainCanvas.fontMedium.charWidth(wideChar);
            this.scrollRange = 0;
            if (textWidth > this.maxTextWidth) {
               // E.g. screen width 240 and icon width 30 give maxTextWidth 200, and a 260 px text
               // then gives scrollRange 60.
               this.scrollRange = textWidth - this.maxTextWidth;
            }
         }
      }

      if (text != null) {
         // A null argument keeps the old text, so text is never null, which the equals calls in
         // paint rely on.
         this.text = text;
         int textWidth = MainCanvas.fontMedium.stringWidth(this.text);
         char wideChar = 22269;
         MainCanvas.fontMedium.charWidth(wideChar);
         this.scrollRange = 0;
         if (textWidth > this.maxTextWidth) {
            this.scrollRange = textWidth - this.maxTextWidth;
         }
      }
   }

   public final void update() {
   }

   public final void paint(Graphics g) {
      if (this.visible) {
         if (this.avatar != null) {
            ImageUtil.tileHorizontal(g, this.avatar, this.x, this.y, this.width, this.avatar.getHeight());
         }

         int left = this.x + 5;
         if (this.icon != null) {
            int iconY = this.y + (this.height - this.icon.getHeight() >> 1);
            g.drawImage(this.icon, left, iconY, 20);
            int textX = left + (this.iconWidth + 5);
            if (this.text.equals("")) {
               g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
               g.setFont(MainCanvas.fontDefault);
               g.setColor(16777213);
               int nameY = this.y + (this.height - MainCanvas.fontDefaultHeight >> 1);
               // A null or empty name is replaced by a fixed placeholder and stored back into
               // displayName.
               if (this.displayName == null || this.displayName.equals("")) {
                  this.displayName = "体验用户";
               }

               MainCanvas.fontDefault.stringWidth(this.displayName);
               g.drawString(this.displayName, textX, nameY, 20);
               g.setFont(MainCanvas.fontBold);
               g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
            } else {
               g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
               g.setFont(MainCanvas.fontBold);
               g.setColor(16777213);
               // The name's bottom sits on the row's midline: height 40 and bold height 14 give
               // nameY = y + 6.
               int nameY = this.y + (this.height >> 1) - MainCanvas.fontBoldHeight;
               if (this.displayName == null || this.displayName.equals("")) {
                  this.displayName = "体验用户";
               }

               MainCanvas.fontBold.stringWidth(this.displayName);
               g.drawString(this.displayName, textX, nameY, 20);
               int textWidth = PagedCanvas.screenWidth - textX - 10;
               // The text line is centered in the lower half: height 40 and bold height 14 give
               // textY = y + 3 + 20 = y + 23.
               int textY = this.y + ((this.height >> 1) - MainCanvas.fontBoldHeight >> 1) + (this.height >> 1);
               int textHeight = this.height >> 1;
               g.setColor(this.textColor);
               g.setFont(MainCanvas.fontMedium);
               // The clip hides text pushed left by scrollOffset or running past the right margin.
               // After drawing, the clip is reset to the whole screen, not to its earlier value.
               g.setClip(textX, textY, textWidth, textHeight);
               g.drawString(this.text, textX + this.scrollOffset, textY, 20);
               g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
               g.setFont(MainCanvas.fontBold);
            }
         } else if (this.text.equals("")) {
            g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
            g.setFont(MainCanvas.fontDefault);
            g.setColor(16777213);
            int nameY = this.y + (this.height - MainCanvas.fontDefaultHeight >> 1);
            if (this.displayName == null || this.displayName.equals("")) {
               this.displayName = "体验用户";
            }

            MainCanvas.fontDefault.stringWidth(this.displayName);
            g.drawString(this.displayName, this.x + 10 + 4, nameY, 20);
            g.setFont(MainCanvas.fontBold);
            g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
         } else {
            g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
            g.setFont(MainCanvas.fontBold);
            g.setColor(16777213);
            // Without an icon, the name is centered in the upper half instead: height 40 and bold
            // height 14 give y + 3.
            int nameY = this.y + ((this.height >> 1) - MainCanvas.fontBoldHeight >> 1);
            if (this.displayName == null || this.displayName.equals("")) {
               this.displayName = "体验用户";
            }

            MainCanvas.fontDefault.stringWidth(this.displayName);
            g.drawString(this.displayName, this.x + 10 + 4, nameY, 20);
            int textX = this.x + 10 + 4;
            int textWidth = PagedCanvas.screenWidth - textX - 10;
            int textY = this.y + ((this.height >> 1) - MainCanvas.fontBoldHeight >> 1) + (this.height >> 1);
            int textHeight = this.height >> 1;
            g.setColor(this.textColor);
            g.setFont(MainCanvas.fontMedium);
            g.setClip(textX, textY, textWidth, textHeight);
            g.drawString(this.text, textX + this.scrollOffset, textY, 20);
            g.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
            g.setFont(MainCanvas.fontBold);
         }
      }

   }

   // Marquee: while selected, overflowing text scrolls left, then restarts after a pause.
   public final void onEnter() {
      if (this.selected) {
         if (!this.scrollReady) {
            if (this.scrollOffset < 0) {
               this.scrollOffset += 2;
            } else {
               this.scrollReady = true;
            }

            return;
         }

         // Worked run for scrollRange 60: once the pause counts below 0, the offset steps by 3
         // down to -60. The next call then sets a 15-tick pause and snaps back to 0. Text that
         // fits has range 0, so it never moves.
         if (Math.abs(this.scrollOffset) < this.scrollRange) {
            --this.scrollPause;
            if (this.scrollPause < 0) {
               this.scrollOffset -= 3;
            }

            return;
         }

         this.scrollPause = 15;
      }

      // Reached when not selected, or after a full scroll; the text returns to its start.
      this.scrollOffset = 0;
   }

   public final void setTextColor(int color) {
      this.textColor = color;
   }

   public final void show() {
   }

   public final void hide() {
   }
}
