package unnamed;

/**
 * Single-valued PHOTO property with no type flags, so its parameters come straight from rawParams.
 */
public final class PhotoProperty extends VCardProperty {
    public PhotoProperty() {
        this.propertyName = "PHOTO";
        this.setValueCount(1);
    }
}
