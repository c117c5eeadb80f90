/*
 * Passes the action handler to OAuthRequester, adding no behaviour of its own.
 */
package unnamed;

public final class UserInfoRequester extends OAuthRequester {

    public UserInfoRequester(ActionHandler actionHandler) {
        super(actionHandler);
    }
}
