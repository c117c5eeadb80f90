package unnamed;

public final class ContactApiRequest extends OAuthRequester {

    public ContactApiRequest(ActionHandler actionHandler) {
        super(actionHandler);
    }
}
