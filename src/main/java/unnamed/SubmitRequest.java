/*
 * Sends an UpgradeRequest's body, method and URL through the inherited OAuthRequester send path,
 * always tagged with code 1999.
 */
package unnamed;

public final class SubmitRequest extends OAuthRequester {
    public SubmitRequest(ActionHandler delegate) {
        super(delegate);
    }

    public final void submitRequest(UpgradeRequest upgrade, int requestCode) {
        this.send(upgrade.body, upgrade.getMethod(), upgrade.getUrl(), 1999);
    }
}
