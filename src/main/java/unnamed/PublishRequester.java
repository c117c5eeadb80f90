/*
 * OAuthRequester subclass whose constructor only hands the ActionHandler to its superclass.
 */
package unnamed;

public final class PublishRequester extends OAuthRequester {
	public PublishRequester(ActionHandler handler) {
		super(handler);
	}
}
