package unnamed;

/**
 * Only hands the listener to OAuthRequester and adds no behaviour of its own.
 */
public final class ConfirmButton extends OAuthRequester {

	public ConfirmButton(ActionHandler listener) {
		super(listener);

	}
}
