package unnamed;

/**
 * Only hands the listener to OAuthRequester and adds no behaviour of its own.
 */
public final class CancelButton extends OAuthRequester {

	public CancelButton(ActionHandler listener) {
		super(listener);
	}
}
