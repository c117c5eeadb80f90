/*
 * Subclass of OAuthRequester that only hands its ActionHandler to the parent constructor.
 */
package unnamed;

public final class FavoriteTask extends OAuthRequester {
	public FavoriteTask(ActionHandler handler) {
		super(handler);
	}
}
