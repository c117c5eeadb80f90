package unnamed;

/**
 * Only hands the listener to BaseView and adds no behaviour of its own.
 */
public final class CancelButton extends BaseView {

	public CancelButton(SyncListener listener) {
		super(listener);
	}
}
