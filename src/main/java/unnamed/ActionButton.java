package unnamed;

/**
 * Only hands the listener to BaseView and adds no behaviour of its own.
 */
public final class ActionButton extends BaseView {

	public ActionButton(SyncListener listener) {
		super(listener);
	}
}
