package unnamed;

/**
 * Only hands the listener to OAuthRequester and adds no behaviour of its own.
 */
public final class ActionButton extends OAuthRequester {

	public ActionButton(ActionHandler listener) {
		super(listener);
	}
}
