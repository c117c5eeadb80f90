/*
 * A vCard property named VERSION, set up to hold a single value.
 */
package unnamed;

public final class VCardVersion extends VCardProperty{

    public VCardVersion() {
        super();
        this.propertyName = "VERSION";
        setValueCount(1);
    }

}
