/*
 * Fills the screen with the background colour and switches to screen 1 when key bit 0x10000 is
 * set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyPage extends PagedCanvas {

   /**
    * Only resumes MainCanvas input.
    */
   protected final void resetTheme() {
      MainCanvas.resumeInput();
   }

   public final void onEnter() {
   }

   public final void releaseResources() {
   }

   protected final void paintContent(Graphics graphics) {
      graphics.setColor(this.backgroundColor);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
   }

   protected final boolean isReady() {
      // Returns false on the frame that calls navigateTo, true otherwise.
      if((MainCanvas.currentKeys & 0x10000) != 0) {
         ScreenManager.getInstance().navigateTo(1, null, false);
         return false;
      } else {
         return true;
      }
   }

   public final void onInput(String name, int value, Object data) {
   }

   public final void onTouch(String name, int state) {
   }

   public final void onAction(String message) {
   }
}
