/*
 * Runs ContactSyncManager's local contact scan for the given screen on its own thread.
 */
package unnamed;

final class TaskThread extends Thread {
	private NewsCommentScreen task;

	TaskThread(NewsCommentScreen listener) {
		this.task = listener;
	}

	public final void run() {
		ContactSyncManager.getInstance().scanLocalContacts(task);
	}
}
