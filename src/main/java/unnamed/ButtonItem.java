/*
 * Draws a button in one of two ways, chosen by layout: icon images (layouts 0 and 1), or a
 * background image tiled across the width with optional end caps (layouts 2 and 3). The caption is
 * centered on top in every layout except 1. setText, setIconImages and setBackgroundImages size
 * the button and pick the layout, and setTextStyle replaces the default small font and border
 * color for the caption. When selected, paint uses the focused images and can add a rounded
 * border, and update calls the InputListener while one key bit is set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends Widget {
   private Image focusedBackground;
   private Image normalBackground;
   private Image normalLeftCap;
   private Image focusedLeftCap;
   private Image normalRightCap;
   private Image focusedRightCap;
   private Image focusedIcon;
   private Image normalIcon;
   /**
    * Extra horizontal shift added to the caption x; hide puts it back to 0.
    */
   private int textOffset = 0;
   private boolean pressed = false;
   private InputListener listener;
   public boolean bordered;
   private Font customFont;
   private int customFontColor;
   private boolean useCustomFont;
   /**
    * Selects the paint path: 0 draws icons and caption, 1 icons only, 2 a full-width tiled
    * background, 3 a tiled middle between two caps. Starts at 0.
    */
   public int layout;

   public ButtonItem(int x, int y, String text) {
      super(x, y, text);
      this.width = 20;
      this.height = 20;
      this.enabled = true;
      this.layoutMode = 0;
   }

   public final void setTextStyle(Font font, int color) {
      this.useCustomFont = true;
      this.customFont = font;
      this.customFontColor = color;
   }

   public final void setListener(InputListener listener) {
      this.listener = listener;
   }

   public final void setText(String text) {
      this.caption = text;
      // Adds 2 px of padding per side, so a caption 36 px wide gives width 40. It always measures
      // with the small font and leaves layout unchanged.
      this.width = MainCanvas.fontSmall.stringWidth(text) + 4;
      this.height = MainCanvas.fontSmallHeight + 4;
   }

   public final void setIconImages(Image focused, Image normal) {
      this.layout = 1;
      this.normalIcon = normal;
      this.focusedIcon = focused;
      // Size follows only the normal icon, so it must be non-null; the focused icon is not
      // measured.
      this.width = this.normalIcon.getWidth();
      this.height = this.normalIcon.getHeight();
   }

   public final void setBackgroundImages(Image normalLeft, Image focusedLeft, Image normalCenter, Image focusedCenter, Image normalRight, Image focusedRight) {
      // Ends at layout 3 with height taken from the normal center image. Width keeps its earlier
      // value, and layout 3 draws all six images.
      this.layout = 2;
      this.focusedBackground = focusedCenter;
      this.height = this.focusedBackground.getHeight();
      this.normalBackground = normalCenter;
      this.height = this.normalBackground.getHeight();
      this.layout = 3;
      this.normalLeftCap = normalLeft;
      this.focusedLeftCap = focusedLeft;
      this.normalRightCap = normalRight;
      this.focusedRightCap = focusedRight;
   }

   public final void onEnter() {
   }

   public final void paint(Graphics g) {
      if (this.visible) {
         // Saved so that the clip in force before painting is restored at the end.
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         if (this.layout == 0 || this.layout == 1) {
            if (this.selected) {
               // Anchor 20 is Graphics.TOP | LEFT, so x and y are the image's top-left corner.
               g.drawImage(this.focusedIcon, this.x, this.y, 20);
            } else {
               g.drawImage(this.normalIcon, this.x, this.y, 20);
            }

            if (this.layout == 0 && this.caption != null && !this.caption.equals("")) {
               int dx;
               int dy;
               if (this.useCustomFont) {
                  g.setColor(this.customFontColor);
                  // >> binds looser than -, so this halves the free space: width 60 and caption 40
                  // give dx 10. A caption wider than the button gives a negative dx, e.g. -5 >> 1
                  // = -3.
                  dx = this.width - this.customFont.stringWidth(this.caption) >> 1;
                  dy = this.height - this.customFont.getHeight() >> 1;
                  g.setFont(this.customFont);
                  g.drawString(this.caption, this.x + this.textOffset + dx, this.y + dy, 20);
               } else {
                  g.setColor(this.borderColor);
                  g.setFont(MainCanvas.fontSmall);
                  dx = this.width - MainCanvas.fontSmall.stringWidth(this.caption) >> 1;
                  dy = this.height - MainCanvas.fontSmall.getHeight() >> 1;
                  g.drawString(this.caption, this.x + this.textOffset + dx, this.y + dy, 20);
               }
            }
         } else if (this.layout == 2 || this.layout == 3) {
            if (this.selected) {
               if (this.layout == 3) {
                  // The middle tile starts after the left cap and spans the width minus both caps:
                  // width 100 with 8 px caps tiles 84 px from x + 8.
                  ImageUtil.tileHorizontal(g, this.focusedBackground, this.x + this.focusedLeftCap.getWidth(), this.y, this.width - this.focusedRightCap.getWidth() - this.focusedLeftCap.getWidth(), this.focusedBackground.getHeight());
                  g.drawImage(this.focusedLeftCap, this.x, this.y, 20);
                  // Anchor 24 is TOP | RIGHT, which puts the right cap's right edge at x + width -
                  // 1.
                  g.drawImage(this.focusedRightCap, this.x + this.width - 1, this.y, 24);
               } else {
                  ImageUtil.tileHorizontal(g, this.focusedBackground, this.x, this.y, this.width, this.focusedBackground.getHeight());
               }
            } else if (this.layout == 3) {
               ImageUtil.tileHorizontal(g, this.normalBackground, this.x + this.normalLeftCap.getWidth(), this.y, this.width - this.normalLeftCap.getWidth() - this.normalRightCap.getWidth(), this.normalBackground.getHeight());
               g.drawImage(this.normalLeftCap, this.x, this.y, 20);
               g.drawImage(this.normalRightCap, this.x + this.width - 1, this.y, 24);
            } else {
               ImageUtil.tileHorizontal(g, this.normalBackground, this.x, this.y, this.width, this.normalBackground.getHeight());
            }

            if (this.caption != null && !this.caption.equals("")) {
               int dx;
               int dy;
               if (this.useCustomFont) {
                  g.setColor(this.customFontColor);
                  dx = this.width - this.customFont.stringWidth(this.caption) >> 1;
                  dy = this.height - this.customFont.getHeight() >> 1;
                  g.setFont(this.customFont);
                  g.drawString(this.caption, this.x + this.textOffset + dx, this.y + dy, 20);
               } else {
                  g.setColor(this.borderColor);
                  g.setFont(MainCanvas.fontSmall);
                  dx = this.width - MainCanvas.fontSmall.stringWidth(this.caption) >> 1;
                  dy = this.height - MainCanvas.fontSmall.getHeight() >> 1;
                  g.drawString(this.caption, this.x + this.textOffset + dx, this.y + dy, 20);
               }
            }
         }

         // Two nested rounded rectangles, the inner one inset by 1 px, form a 2 px focus outline.
         if (this.selected && this.bordered) {
            g.setColor(16353830);
            g.drawRoundRect(this.x, this.y, this.width - 2, this.height, 8, 8);
            g.drawRoundRect(this.x + 1, this.y + 1, this.width - 4, this.height - 2, 8, 8);
         }

         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   public final void show() {
   }

   public final void hide() {
      this.textOffset = 0;
      this.pressed = false;
   }

   public final void update() {
      // Fires on every update call while the key bit is set, passing event 0 and the item's name
      // and userData.
      if ((MainCanvas.currentKeys & 16384) != 0 && this.listener != null) {
         this.listener.onInput(this.name, 0, this.userData);
      }

   }
}
