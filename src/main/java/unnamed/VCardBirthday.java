package unnamed;

/**
 * vCard BDAY property: stores the birthday date value.
 */
public final class VCardBirthday extends VCardProperty {
    /**
     * Holds one value, the BDAY text exactly as read, with no date parsing here.
     */
    public VCardBirthday() {
        this.propertyName = "BDAY";
        this.setValueCount(1);
    }

    public final String getBirthday() {
        return this.getFirstValue();
    }

    public final void setBirthday(String value) {
        this.setFirstValue(value);
    }
}
