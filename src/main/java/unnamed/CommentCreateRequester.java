package unnamed;

/**
 * Only hands the listener to OAuthRequester and adds no behaviour of its own.
 */
public final class CommentCreateRequester extends OAuthRequester {

	public CommentCreateRequester(ActionHandler listener) {
		super(listener);
	}
}
