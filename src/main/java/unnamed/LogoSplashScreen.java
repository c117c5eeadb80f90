/*
 * Shows a splash screen that fills the background and centers the logo image, with the title bar
 * hidden, then navigates onward.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoSplashScreen extends PagedCanvas {
   private int frames = 0;

   public final void onEnter() {
      showTitleBar = false;
   }

   public final void releaseResources() {
   }

   protected final boolean isReady() {
      // Starting at 11 means the first paint after this draws the logo and already passes the
      // frames > 10 check, so it navigates in the same call.
      this.frames = 11;
      return true;
   }

   protected final void paintContent(Graphics graphics) {
      if (this.frames > 0) {
         graphics.setColor(backgroundColor);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         // Anchor 3 is HCENTER|VCENTER, which centers the image on the screen.
         graphics.drawImage(ImageResources.getInstance().loadImage("19"), screenWidth >> 1, screenHeight >> 1, 3);
      }

      if (this.frames++ > 10) {
         if (AppConfig.awaitingVerifyCode) {
            Object[] args;
            (args = new Object[1])[0] = new Integer(5);
            ScreenManager.getInstance().navigateTo(3, args, false);
            return;
         }
         ScreenManager.getInstance().navigateTo(29, null, false);
      }

   }

   protected final void resetTheme() {
      MainCanvas.resumeInput();
   }

   public final void onInput(String name, int value, Object data) {
   }

   public final void onTouch(String name, int value) {
   }

   public final void onAction(String message) {
   }
}
