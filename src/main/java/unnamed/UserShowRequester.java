package unnamed;

/**
 * Only hands the listener to OAuthRequester and adds no behaviour of its own.
 */
public final class UserShowRequester extends OAuthRequester {

	public UserShowRequester(ActionHandler listener) {
		super(listener);

	}
}
