package unnamed;

/**
 * Adds nothing to OAuthRequester beyond passing the handler on.
 */
public final class ForwardPage extends OAuthRequester {
	public ForwardPage(ActionHandler handler) {
		super(handler);
	}
}
