/*
 * Runs ContactSyncManager's local contact scan for the given MainMenuScreen on its own thread.
 */
package unnamed;

final class ActionThread extends Thread {
   private MainMenuScreen task;

   ActionThread(MainMenuScreen task) {
      this.task = task;
   }

   public final void run() {
      ContactSyncManager.getInstance().scanLocalContacts(this.task);
   }
}
