package unnamed;

/**
 * Adds nothing to OAuthRequester and only passes the action handler up.
 */
public final class ContactRecord2 extends OAuthRequester {
    public ContactRecord2(ActionHandler onActionListener) {
        super(onActionListener);
    }
}
