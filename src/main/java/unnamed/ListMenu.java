/*
 * Shows a popup list of labels above the bottom bar. The constructor sizes the list from the label
 * count and places it by recomputing the static listTop, which all instances share. handleKeys
 * moves the selection, scrolls by whole rows when the selection passes the bar bounds, and reports
 * a choice to the Touchable. paint draws the panel, the selected row and the bottom bar. Clearing
 * the static visible flag closes the menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu {
   private static int listTop = PagedCanvas.screenHeight >> 1;
   private String title;
   private Vector items = new Vector();
   private int selected;
   public static boolean visible;
   public static boolean showBackground;
   private String[] labels;
   private int itemHeight = 30;
   private int scrollOffset = 0;
   private int scrollBase = 0;
   private int itemWidth;
   private int listHeight;
   private Touchable listener;

   public ListMenu(String title, String[] labels, Touchable listener) {
      this.title = title;
      this.labels = labels;
      this.listener = listener;
      this.listHeight = this.itemHeight * labels.length;
      // Example: screen height 320, four labels (120 pixels) and a 30-pixel title bar give listTop
      // = 320 - 120 - 30 - 2 = 168.
      listTop = PagedCanvas.screenHeight - this.listHeight - PagedCanvas.titleBarHeight - 2;
      this.itemWidth = PagedCanvas.screenWidth;
      this.items = new Vector();

      for(int i = 0; i < this.labels.length; ++i) {
         Rect item = new Rect(5, listTop + this.itemHeight * i + this.scrollOffset, this.itemWidth - 10, this.itemHeight);
         this.items.addElement(item);
      }

   }

   /**
    * Recomputes each row rectangle from listTop and the current scrollOffset, so it runs after
    * every scroll change.
    */
   private void rebuildItems() {
      this.items.removeAllElements();

      for(int i = 0; i < this.labels.length; ++i) {
         Rect item = new Rect(5, listTop + this.itemHeight * i + this.scrollOffset, this.itemWidth - 10, this.itemHeight);
         this.items.addElement(item);
      }

   }

   public final void paint(Graphics graphics) {
      if (showBackground) {
         ImageUtil.tileFill(graphics, ImageResources.getInstance().loadImage("95"), 0, PagedCanvas.titleBarHeight, PagedCanvas.screenWidth, PagedCanvas.screenHeight - (PagedCanvas.titleBarHeight << 1) - this.listHeight);
      }

      // The panel tile starts 4 pixels above listTop, with a separator line drawn at listTop - 3.
      ImageUtil.tileFill(graphics, ImageResources.getInstance().loadImage("96"), 0, listTop - 4, PagedCanvas.screenWidth, this.listHeight + 6);
      graphics.setColor(1582643);
      graphics.drawLine(0, listTop - 3, PagedCanvas.screenWidth, listTop - 3);

      for(int i = 0; i < this.labels.length; ++i) {
         if (i == this.selected) {
            graphics.setColor(1666753);
            // The highlight is a 30-pixel rounded bar starting 1 pixel above the row top.
            graphics.fillRoundRect(2, listTop + this.itemHeight * i + this.scrollOffset + 1 - 2, PagedCanvas.screenWidth - 4, 30, 5, 5);
         }

         graphics.setColor(15198183);
         graphics.setFont(MainCanvas.fontBold);
         int textOffset = this.itemHeight - MainCanvas.fontBoldHeight >> 1;
         graphics.drawString(this.labels[i], 20, listTop + this.itemHeight * i + this.scrollOffset + textOffset - 2, 20);
      }

      graphics.setClip(0, 0, PagedCanvas.screenWidth, PagedCanvas.screenHeight);
      int barHeight = PagedCanvas.titleBarHeight;
      int textOffset = barHeight - MainCanvas.fontMediumHeight >> 1;
      ImageUtil.tileHorizontal(graphics, ImageResources.getInstance().loadImage("16"), 0, PagedCanvas.screenHeight - barHeight, PagedCanvas.screenWidth, barHeight);
      graphics.setColor(16777215);
      graphics.setFont(MainCanvas.fontMedium);
      // Anchor 40 is BOTTOM|RIGHT, so the label sits right-aligned and vertically centered in the
      // bottom bar.
      graphics.drawString("取消", PagedCanvas.screenWidth - 2, PagedCanvas.screenHeight - textOffset, 40);
      graphics.setFont(MainCanvas.fontBold);
   }

   public final boolean handleKeys() {
      int itemTop;
      // Key bits: 2048 moves down, 1024 moves up, 16384 or 32768 picks the selection, and 65536
      // closes the menu.
      if ((MainCanvas.currentKeys & 2048) != 0) {
         if (this.selected < this.labels.length - 1) {
            ++this.selected;
            // Moving below the bottom bar's top edge shifts the list up one row; moving above the
            // title bar shifts it down one row.
            if ((itemTop = listTop + this.itemHeight * this.selected + this.scrollOffset) > PagedCanvas.screenHeight - PagedCanvas.titleBarHeight) {
               this.scrollOffset -= this.itemHeight;
               this.rebuildItems();
            }
         }
      } else if ((MainCanvas.currentKeys & 1024) != 0) {
         if (this.selected > 0) {
            --this.selected;
            if ((itemTop = listTop + this.itemHeight * this.selected + this.scrollOffset) < PagedCanvas.titleBarHeight) {
               this.scrollOffset += this.itemHeight;
               this.rebuildItems();
            }
         }
      } else if ((MainCanvas.currentKeys & 16384) != 0 || (MainCanvas.currentKeys & 32768) != 0) {
         if (this.listener != null) {
            // Reports the menu title and the selected index.
            this.listener.onTouch(this.title, this.selected);
         }
      } else if ((MainCanvas.currentKeys & 65536) != 0) {
         visible = false;
      }

      // Clears all keys so each press acts only once; the method returns false in every case.
      MainCanvas.currentKeys = 0;
      return false;
   }
}
