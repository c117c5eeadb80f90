/*
 * Subclasses OAuthRequester and only passes its handler to the parent constructor.
 */
package unnamed;

public final class PraiseRequester extends OAuthRequester {

	public PraiseRequester(ActionHandler actionHandler) {
		super(actionHandler);
	}

}
