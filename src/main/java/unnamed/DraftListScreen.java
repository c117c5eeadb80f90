package unnamed;

/**
 * Adds nothing to OAuthRequester; it only passes the handler on.
 */
public final class DraftListScreen extends OAuthRequester {

	public DraftListScreen(ActionHandler actionHandler) {
		super(actionHandler);
	}

}
