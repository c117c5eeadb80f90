/*
 * Draws tiled and three-part images with MIDP Graphics. The tiling helpers divide the area by the
 * tile size and draw one extra tile per axis to cover any remainder. They clip drawing to the
 * target rectangle and then restore the caller's clip. drawTriPartBar uses tileHorizontal for its
 * stretched middle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
   public static int spinnerFrame;

   public static void drawTriPartBar(Graphics graphics, Image left, Image middle, Image right, int x, int y, int width) {
      graphics.drawImage(left, x, y, 20);
      // The middle fills the gap between the two caps: for width 100 with 10-pixel caps, it is
      // tiled over 80 pixels starting at x + 10.
      tileHorizontal(graphics, middle, x + left.getWidth(), y, width - right.getWidth() - left.getWidth(), middle.getHeight());
      // Anchor 24 is TOP|RIGHT, so the right cap ends at x + width - 1.
      graphics.drawImage(right, x + width - 1, y, 24);
   }

   public static void tileFill(Graphics graphics, Image image, int x, int y, int width, int height) {
      int tileWidth = image.getWidth();
      int tileHeight = image.getHeight();
      // Zero-sized images return early, so the divisions below never divide by zero.
      if (tileWidth == 0) {
         return;
      }
      if (tileHeight == 0) {
         return;
      }
      int columns = width / tileWidth;
      int rows = height / tileHeight;
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(x, y, width, height);

      // The extra column and row cover a partial tile: width 50 with 16-pixel tiles draws four
      // columns, and the clip cuts the last one off at x + 50.
      for(int column = 0; column < columns + 1; ++column) {
         for(int row = 0; row < rows + 1; ++row) {
            graphics.drawImage(image, x + column * tileWidth, y + row * tileHeight, 20);
         }
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public static void tileHorizontal(Graphics graphics, Image image, int x, int y, int width, int height) {
      int tileWidth = image.getWidth();
      if (tileWidth == 0) {
         return;
      }
      int columns = width / tileWidth;
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(x, y, width, height);

      for(int column = 0; column < columns + 1; ++column) {
         graphics.drawImage(image, x + column * tileWidth, y, 20);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
