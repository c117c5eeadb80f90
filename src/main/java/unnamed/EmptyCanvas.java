/*
 * A widget at (x, y) with the given height that cannot take focus, is disabled and attached, uses
 * layout mode 13, and whose show, hide, paint, update and onEnter do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyCanvas extends Widget {
   public EmptyCanvas(int x, int y, int height) {
      super(x, y);
      this.height = height;
      this.focusable = false;
      this.enabled = false;
      this.attached = true;
      this.layoutMode = 13;
      this.index = 0;
   }

   public final void show() {
   }

   public final void hide() {
   }

   public final void paint(Graphics g) {
   }

   public final void update() {
   }

   public final void onEnter() {
   }
}
