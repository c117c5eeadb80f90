package unnamed;

/**
 * Adds nothing to OAuthRequester beyond passing the handler on.
 */
public final class ContactPage extends OAuthRequester {
	public ContactPage(ActionHandler handler) {
		super(handler);
	}
}
