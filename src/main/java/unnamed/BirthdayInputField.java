/*
 * Edits an eight-digit date shown as a ten-character text with '/' at positions 4 and 7, drawn
 * after a label. setBirthday loads the digits from such a text, update moves a cursor over the
 * eight digits and writes one digit per key bit read from MainCanvas.currentKeys, and paint draws
 * the label, digits and separators from that same state. Typing works only once active is true,
 * which show() or key bit 16384 sets; nothing in this class sets it back to false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BirthdayInputField extends Widget {

   /**
    * While true, update accepts digit and cursor keys and paint highlights the cursor cell.
    */
   public boolean active;
   private boolean committed = false;
   /**
    * Index into digits, kept within 0..7 by update; starts at 0 and is not reset by show or
    * setBirthday.
    */
   int cursorPos;
   /**
    * The eight date digits in text order; setBirthday and update write them, paint reads them.
    */
   public char[] digits = new char[]{'0', '0', '0', '0', '0', '0', '0', '0'};
   // index of each digit within the 10-character date text
   private int[] digitPositions = new int[]{0, 1, 2, 3, 5, 6, 8, 9};
   private int charWidth;
   private int charHeight;
   InputListener listener;
   private String text;
   private int textWidth;

   public BirthdayInputField(int left, int top, String name) {
      super(left, top, name);
      this.cursorPos = 0;
      // One cell is the small font's '0' glyph plus 2 pixels; every text position, separators
      // included, takes one cell.
      this.charWidth = MainCanvas.fontSmall.stringWidth("0") + 2;
      this.charHeight = MainCanvas.fontSmallHeight + 4;
      // Ten cells cover the whole date text; e.g. a 6-pixel '0' gives charWidth 8 and width 80.
      this.width = 10 * this.charWidth;
      // Height follows image "29", the same image paint tiles when the field is selected.
      this.height = ImageResources.getInstance().loadImage("29").getHeight();
      this.enabled = true;
      this.focusable = true;
      this.layoutMode = 10;
   }

   /**
    * Caches the label's pixel width, which paint adds to every digit and separator x position, so
    * the label should be set before the field is painted.
    */
   public final void setText(String text) {
      this.text = text;
      this.textWidth = MainCanvas.fontSmall.stringWidth(this.text);
   }

   public final void setListener(InputListener listener) {
      this.listener = listener;
   }

   public final void paint(Graphics graphics) {
      // Centres the text row vertically with half the spare height; e.g. height 30 and charHeight
      // 18 give an offset of 6.
      int textY = this.y + (this.height - this.charHeight >> 1);
      graphics.setColor(8947848);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x + 10, textY) is the label's top-left
      // corner.
      graphics.drawString(this.text, this.x + 10, textY, 20);

      for(int index = 0; index < this.digits.length; ++index) {
         if(this.active) {
            if(index == this.cursorPos) {
               graphics.setColor(this.borderColor);
               // The filled cursor cell starts 2 pixels left of its glyph, because the glyph x
               // below adds one more 2.
               graphics.fillRect(this.x + this.digitPositions[index] * this.charWidth + this.textWidth + 10 + 2, textY, this.charWidth, this.charHeight);
            }

            if(index == this.cursorPos) {
               graphics.setColor(8355711);
            } else {
               graphics.setColor(this.borderColor);
            }

            // A digit is placed by its text position, not its index, so index 4 (position 5) skips
            // the separator cell.
            graphics.drawChar(this.digits[index], this.x + 2 + this.digitPositions[index] * this.charWidth + this.textWidth + 10 + 2, textY, 20);
         } else {
            graphics.setColor(this.borderColor);
            graphics.drawChar(this.digits[index], this.x + 2 + this.digitPositions[index] * this.charWidth + this.textWidth + 10 + 2, textY, 20);
         }
      }

      graphics.setColor(this.borderColor);
      // Separators sit in cells 4 and 7, the two positions absent from digitPositions.
      graphics.drawChar('/', this.x + 2 + 4 * this.charWidth + this.textWidth + 10 + 2, textY, 20);
      graphics.drawChar('/', this.x + 2 + 7 * this.charWidth + this.textWidth + 10 + 2, textY, 20);
      // When selected, the tiled image is drawn last, across the full screen width from the
      // field's x, over the text.
      if(this.selected) {
         ImageUtil.tileHorizontal(graphics, ImageResources.getInstance().loadImage("29"), this.x, this.y, PagedCanvas.screenWidth, ImageResources.getInstance().loadImage("29").getHeight());
      }

   }

   /**
    * Copies the characters at the eight digit positions; e.g. "1990/05/17" yields 1,9,9,0,0,5,1,7,
    * and the characters at positions 4 and 7 are not checked. Any other length only prints a
    * message and leaves digits unchanged.
    */
   public final void setBirthday(String birthday) {
      if(birthday.length() != 10) {
         System.out.println("生日格式不对");
      } else {
         for(int index = 0; index < this.digits.length; ++index) {
            this.digits[index] = birthday.charAt(this.digitPositions[index]);
         }

      }
   }

   public final void onEnter() {
   }

   public final void show() {
      // Widget.editing is static, so this flag is shared by all widgets, not just this field.
      Widget.editing = true;
      this.active = true;
      this.committed = false;
   }

   public final void hide() {
   }

   public final void update() {
      // Key bit 16384 activates the field before the digit checks below, so a frame with that bit
      // and a digit bit both set also writes the digit.
      if((MainCanvas.currentKeys & 16384) != 0) {
         Widget.editing = true;
         this.active = true;
         this.committed = false;
      }

      // The else-if chain handles one key per call: the lowest set bit among 1 through 512 writes
      // '0' through '9', checked before the cursor bits 4096 and 8192.
      if(this.active) {
         if((MainCanvas.currentKeys & 1) != 0) {
            // 48 is the char code of '0'; after each write the digits pass through
            // CommonUtils.normalizeDateChars and the cursor advances but stays on 7, so further
            // digits keep overwriting the last cell.
            this.digits[this.cursorPos] = 48;
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 2) != 0) {
            this.digits[this.cursorPos] = 49;
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 4) != 0) {
            this.digits[this.cursorPos] = 50;
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 8) != 0) {
            this.digits[this.cursorPos] = 51;
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 16) != 0) {
            this.digits[this.cursorPos] = 52;
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 32) != 0) {
            this.digits[this.cursorPos] = '5';
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 64) != 0) {
            this.digits[this.cursorPos] = '6';
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 128) != 0) {
            this.digits[this.cursorPos] = '7';
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 256) != 0) {
            this.digits[this.cursorPos] = '8';
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 512) != 0) {
            this.digits[this.cursorPos] = '9';
            this.digits = CommonUtils.normalizeDateChars(this.digits);
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         } else if((MainCanvas.currentKeys & 4096) != 0) {
            // Moves left without writing, stopping at 0.
            --this.cursorPos;
            if(this.cursorPos < 0) {
               this.cursorPos = 0;
            }
         } else if((MainCanvas.currentKeys & 8192) != 0) {
            // Moves right without writing, stopping at 7.
            ++this.cursorPos;
            if(this.cursorPos > 7) {
               this.cursorPos = 7;
            }
         }
      }

   }
}
