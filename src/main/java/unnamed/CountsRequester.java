/*
 * An OAuthRequester that only passes its ActionHandler to the superclass constructor.
 */
package unnamed;

public final class CountsRequester extends OAuthRequester {
	public CountsRequester(ActionHandler handler) {
		super(handler);
	}
}
