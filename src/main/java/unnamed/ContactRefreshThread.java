/*
 * Runs ContactSyncManager's local contact scan for the given form on its own thread.
 */
package unnamed;

final class ContactRefreshThread extends Thread {
	private NewsShareForm form;

	ContactRefreshThread(NewsShareForm form) {
		this.form = form;
	}

	public void run() {
		ContactSyncManager.getInstance().scanLocalContacts(form);
	}
}
