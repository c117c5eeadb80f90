package unnamed;

/**
 * vCard VERSION property carrying exactly one value.
 */
public final class ClientVersion extends VCardProperty{

    public ClientVersion() {
        super();
        this.propertyName = "VERSION";
        setValueCount(1);
    }

}
