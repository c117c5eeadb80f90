/*
 * Draws a 7-pixel-wide vertical scroll bar at the right screen edge: a filled track from y for
 * height pixels, with a thumb image at positionY. Its input hooks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar
   extends Widget
{

   public int positionY;
   public boolean scrollable = true;

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public ScrollBar(int top, int thumbPosition, int barHeight) {
      super(0, 0);
      this.offset = 2;
      this.layoutMode = 9;
      this.visible = false;
      this.attached = false;
      this.x = PagedCanvas.screenWidth - 7;
      this.y = top;
      this.positionY = thumbPosition;
      this.width = 7;
      this.height = barHeight;
      this.attached = true;
   }

   public final void paint(Graphics g) {
      g.setColor(5470618);
      // The track starts one pixel above y and is one pixel taller.
      g.fillRect(this.x, this.y - 1, this.width, this.height + 1);
      // Anchor 20 is TOP | LEFT, so the thumb's top edge sits at positionY.
      g.drawImage(ImageResources.getInstance().loadImage("14"), this.x, this.positionY, 20);
   }

   public final void onEnter() {
   }

   public final void show() {
   }

   public final void hide() {
   }

   public final void update() {
   }
}
