/*
 * An OAuthRequester subtype that only passes its ActionHandler listener to the superclass.
 */
package unnamed;

public final class CallbackRequest extends OAuthRequester {

    public CallbackRequest(ActionHandler listener) {
        super(listener);
    }

}
