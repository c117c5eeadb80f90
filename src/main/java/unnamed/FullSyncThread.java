/*
 * Runs restartSync and then uploadChanges(null) on the given manager, off the caller's thread.
 */
package unnamed;

final class FullSyncThread extends Thread {

    private ContactSyncManager task;

    FullSyncThread(ContactSyncManager task) {
        this.task = task;
    }

    public final void run() {
        this.task.restartSync();
        this.task.uploadChanges(null);
    }
}
