/*
 * Draws a list row with an optional icon, a label and a caption value, or shows the caption as a
 * numeric badge, plus a selection frame and an optional right arrow. setContent measures the text
 * and works out how far a caption overflows its clip. Repeated onEnter calls then move scrollX
 * while the row is selected, and paint offsets the caption by scrollX. update forwards key presses
 * to the InputListener with the row's name and userData. A color of -1 means unset and falls back
 * to a default.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LabelItem extends Widget {
   /**
    * Row height is the height of image "10" plus one pixel, computed once when the class loads and
    * shared by every row.
    */
   private static int rowHeight = ImageResources.getInstance().loadImage("10").getHeight() + 1;
   private int iconWidth;
   public boolean showArrow = false;
   private String fieldLabel;
   private int textOffset = 0;
   public boolean badge = false;
   private InputListener listener;
   private int scrollX;
   private boolean scrolling;
   private int pauseFrames = 0;
   /**
    * Set by each setContent call with a caption, for this row.
    */
   private int textClipWidth = 0;
   /**
    * Pixels the caption must move left to show its end, including 20 pixels of slack; zero when
    * the caption fits.
    */
   private int scrollRange;
   private int labelColor = 3303325;
   private int valueColor = -1;
   private int labelHighlight = -1;
   private int highlightColor = -1;
   private int fillColor = -1;
   private boolean needsScroll;
   /**
    * setShowArrow sets this to twice the arrow image width plus 8, and setContent subtracts it
    * from the caption's clip width.
    */
   private int arrowWidth = 0;
   private Font font;
   private Image icon;
   private int labelWidth;

   public final void setBackgroundColor(int color) {
      this.fillColor = color;
   }

   public final void setValue(Object value) {
      this.userData = value;
   }

   public final void setHighlightColor(int color) {
      this.highlightColor = color;
   }

   public final void setShowArrow(boolean showArrow) {
      this.showArrow = showArrow;
      // Also lets key bit 8192 reach the listener in update, not just 16384.
      this.canScroll = true;
      this.arrowWidth = (ImageResources.getInstance().loadImage("0").getWidth() << 1) + 8;
   }

   public LabelItem(int x, int y) {
      super(x, y);
      // Width leaves an x-wide margin on both sides: x = 10 on a 240-pixel screen gives 220.
      this.width = PagedCanvas.screenWidth - (x << 1);
      this.height = rowHeight;
      this.enabled = true;
      this.focusable = true;
      this.layoutMode = 6;
   }

   /**
    * This constructor does not set focusable, unlike the two-argument one.
    */
   public LabelItem(int x, int y, String name) {
      super(x, y, name);
      this.width = PagedCanvas.screenWidth - (x << 1);
      this.height = rowHeight;
      this.enabled = true;
      this.layoutMode = 6;
   }

   public final void setListener(InputListener listener) {
      this.listener = listener;
   }

   /**
    * Only non-null arguments replace current content, so a caller can update the caption alone.
    * The caption's clip width uses the current labelWidth, iconWidth and arrowWidth, so the icon,
    * the label and setShowArrow must come before or with the caption.
    */
   public final void setContent(Image icon, String label, String caption) {
      if (icon != null) {
         this.icon = icon;
         this.iconWidth = this.icon.getWidth();
         this.height = rowHeight;
      }

      if (label != null) {
         this.fieldLabel = label;
         if (this.fieldLabel != null) {
            this.labelWidth = MainCanvas.fontSmall.stringWidth(this.fieldLabel);
         }
      }

      if (caption != null) {
         this.caption = caption;
         // Example: width 220, label 40, icon 16 and no arrow give 220 - 8 - 40 - 16 - 0 - 10 =
         // 146; a 150-pixel caption then needs 150 + 20 - 146 = 24 pixels of scroll.
         textClipWidth = this.width - 8 - this.labelWidth - this.iconWidth - this.arrowWidth - 10;
         this.scrollRange = MainCanvas.fontSmall.stringWidth(this.caption) + 20 - textClipWidth;
         if (this.scrollRange > 0) {
            this.needsScroll = true;
         } else {
            this.scrollRange = 0;
         }
      }

      this.font = MainCanvas.fontSmall;
   }

   /**
    * Moves the caption scroll one step per call while the row is selected and the caption
    * overflows. The first call only sets scrolling. After that, scrollX drops by one per call
    * until it reaches -scrollRange. It then jumps back to 0, and pauseFrames = 15 holds it there
    * for 15 calls before it moves again.
    */
   public final void onEnter() {
      if (this.needsScroll && this.selected) {
         if (this.scrolling) {
            if (Math.abs(this.scrollX) >= this.scrollRange) {
               this.pauseFrames = 15;
               this.scrollX = 0;
               return;
            }

            if (--this.pauseFrames < 0) {
               --this.scrollX;
               return;
            }
         } else {
            // When not scrolling, a negative scrollX steps back toward 0 one pixel per call;
            // scrolling starts only at 0.
            if (this.scrollX < 0) {
               ++this.scrollX;
               return;
            }

            this.scrolling = true;
         }
      }

   }

   public final void paint(Graphics graphics) {
      if (this.visible) {
         graphics.setFont(this.font);
         graphics.setClip(this.x, this.y, this.width, this.height);
         if (this.fillColor != -1) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(this.x, this.y, this.width, this.height);
         }

         // The highlight color is painted over the fill color, so it shows when both are set.
         if (this.highlightColor != -1) {
            graphics.setColor(this.highlightColor);
            graphics.fillRect(this.x, this.y, this.width, this.height);
         }

         if (this.showArrow) {
            int arrowY = this.y + (rowHeight - ImageResources.getInstance().loadImage("1").getHeight() >> 1);
            // Anchor 24 is TOP|RIGHT, so the arrow ends 8 pixels left of the row width and is
            // vertically centered in rowHeight.
            graphics.drawImage(ImageResources.getInstance().loadImage("1"), this.width - 8, arrowY, 24);
         }

         graphics.setColor(12899815);
         graphics.drawLine(this.x, this.y + this.height - 1, this.x + this.width, this.y + this.height - 1);
         // Without an icon, text starts 10 pixels in; with one, it starts after the icon plus 18
         // pixels.
         if (this.icon == null) {
            int textX = this.x + 10;
            graphics.setColor(this.labelColor);
            if (this.fieldLabel != null && !this.fieldLabel.equals("")) {
               if (this.labelHighlight != -1) {
                  graphics.setColor(this.labelHighlight);
               } else {
                  graphics.setColor(3303325);
               }

               graphics.setClip(this.x, this.y, this.width, this.height);
               graphics.drawString(this.fieldLabel, textX, this.y + (rowHeight - MainCanvas.fontSmallHeight >> 1), 20);
               // The caption follows the label after a 2-pixel gap and uses a different default
               // color.
               textX += this.labelWidth + 2;
               graphics.setColor(6842472);
            }

            // This setClip replaces the row clip, while the icon layout below uses clipRect, which
            // intersects with it.
            graphics.setClip(textX, this.y, textClipWidth, rowHeight);
            if (this.badge) {
               if (this.caption != null && !this.caption.equals("")) {
                  // In this layout the badge is drawn for any non-empty caption, with its right
                  // edge 38 pixels in from the row width.
                  drawBadge(graphics, this.caption, this.width - 30 - 8, this.y + (rowHeight - MainCanvas.fontSmallHeight >> 1));
               }
            } else if (this.fieldLabel != null) {
               if (this.caption != null) {
                  if (this.valueColor != -1) {
                     graphics.setColor(this.valueColor);
                  } else {
                     graphics.setColor(3303325);
                  }

                  graphics.drawString(this.caption, textX + this.scrollX, this.y + (rowHeight - MainCanvas.fontSmallHeight >> 1), 20);
               }
            } else if (this.caption != null) {
               graphics.setColor(this.labelColor);
               graphics.drawString(this.caption, textX + this.scrollX, this.y + (rowHeight - MainCanvas.fontSmallHeight >> 1), 20);
            }

            graphics.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
         } else {
            int iconY = this.y + (rowHeight - this.icon.getHeight() >> 1);
            graphics.setClip(this.x, this.y, this.width, this.height);
            graphics.drawImage(this.icon, this.x + 10, iconY, 20);
            int textX = this.x + this.icon.getWidth() + 10 + 8;
            int textY = this.y + (this.height - MainCanvas.fontSmallHeight >> 1);
            if (this.labelHighlight != -1) {
               graphics.setColor(this.labelHighlight);
            } else {
               graphics.setColor(this.labelColor);
            }

            if (this.fieldLabel != null && !this.fieldLabel.equals("")) {
               graphics.drawString(this.fieldLabel, textX, textY, 20);
               textX += this.labelWidth + 2;
               graphics.setColor(6842472);
            }

            graphics.clipRect(textX, this.y, textClipWidth, rowHeight);
            if (this.badge) {
               // Here the caption must parse as an integer, and a value of zero hides the badge; a
               // non-numeric caption makes Integer.parseInt throw NumberFormatException.
               if (this.caption != null && this.caption.length() != 0 && Integer.parseInt(this.caption) != 0) {
                  int length = this.caption.length();
                  int badgeWidth = MainCanvas.fontSmall.charWidth('8') * length + 8;
                  // The badge is skipped when it would reach the text start: width 220 and a
                  // 20-pixel badge require textX < 162.
                  if (textX < this.width - 38 - badgeWidth) {
                     drawBadge(graphics, this.caption, this.width - 30 - 8, textY);
                  }
               }
            } else if (this.fieldLabel != null) {
               if (this.caption != null) {
                  if (this.valueColor != -1) {
                     graphics.setColor(this.valueColor);
                  } else {
                     graphics.setColor(6842472);
                  }

                  graphics.drawString(this.caption, textX + this.scrollX, textY, 20);
               }
            } else if (this.caption != null) {
               if (this.valueColor != -1) {
                  graphics.setColor(this.valueColor);
               } else {
                  graphics.setColor(this.labelColor);
               }

               graphics.drawString(this.caption, textX + this.scrollX, textY, 20);
            }

            graphics.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
         }

         graphics.setColor(16777215);
         if (this.selected) {
            Widget.drawFrame(graphics, this.x, this.y, this.width, this.height, -1);
         }
      }

   }

   /**
    * Draws a rounded pill whose right edge is at right, sized by the width of '8' per character.
    * With '8' 6 pixels wide, "12" gives 20 pixels, and the text is inset 4 pixels.
    */
   private static void drawBadge(Graphics graphics, String text, int right, int top) {
      int length = text.length();
      int badgeWidth = MainCanvas.fontSmall.charWidth('8') * length + 8;
      graphics.setColor(16353830);
      graphics.fillRoundRect(right - badgeWidth, top, badgeWidth, MainCanvas.fontSmallHeight, 5, 5);
      graphics.setColor(16777213);
      graphics.drawString(text, right - badgeWidth + 4, top, 20);
   }

   /**
    * Showing or hiding the row restarts the caption from its unscrolled position.
    */
   public final void show() {
      this.scrollX = 0;
   }

   public final void hide() {
      this.scrollX = 0;
   }

   /**
    * Key bit 16384 always reaches the listener; 8192 does only after setShowArrow has enabled
    * canScroll. Both pass the row's name, 0 and userData, which is null when unset.
    */
   public final void update() {
      if (this.listener != null && (MainCanvas.currentKeys & 16384) != 0) {
         if (this.userData == null) {
            this.listener.onInput(this.name, 0, null);
            return;
         }
         this.listener.onInput(this.name, 0, this.userData);
         return;
      }
      if (this.listener != null && (MainCanvas.currentKeys & 8192) != 0 && this.canScroll) {
         if (this.userData == null) {
            this.listener.onInput(this.name, 0, null);
            return;
         }
         this.listener.onInput(this.name, 0, this.userData);
      }
   }
}
