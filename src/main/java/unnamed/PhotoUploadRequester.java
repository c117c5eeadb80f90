/*
 * OAuthRequester subclass that only passes its action handler to the parent.
 */
package unnamed;

public final class PhotoUploadRequester extends OAuthRequester {
    public PhotoUploadRequester(ActionHandler onActionListener) {
        super(onActionListener);
    }
}
