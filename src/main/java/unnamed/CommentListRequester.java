package unnamed;

/**
 * Only hands the listener to OAuthRequester and adds no behaviour of its own.
 */
public final class CommentListRequester extends OAuthRequester {

	public CommentListRequester(ActionHandler listener) {
		super(listener);
	}
}
