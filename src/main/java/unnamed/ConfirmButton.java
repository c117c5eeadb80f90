package unnamed;

/**
 * Only hands the listener to BaseView and adds no behaviour of its own.
 */
public final class ConfirmButton extends BaseView {

	public ConfirmButton(SyncListener listener) {
		super(listener);

	}
}
