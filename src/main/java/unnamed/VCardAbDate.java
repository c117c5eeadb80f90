/*
 * Holds a date under an item label and writes it as an Apple-style item pair: an ".X-ABDATE" line
 * and a matching ".X-ABLabel" line sharing the same index. parseTypes records the label that
 * getParams and toVCardString later emit.
 */
package unnamed;

/**
 * vCard .X-ABDATE extension property: a date with an item label.
 */
public final class VCardAbDate extends VCardProperty {
    public int index;
    private static String[] labelNames = new String[]{"anniversary", "other"};
    private String customLabel = "\u672a\u5b9a\u4e49";
    private boolean hasCustomLabel;

    public VCardAbDate() {
        this.propertyName = ".X-ABDATE";
        this.setValueCount(1);
        this.allocateFlags(2);
    }

    /**
     * An empty label changes nothing. Any other label is stored as the custom label, even when it
     * also matches a known name and sets that name's flag.
     */
    public final void parseTypes(String label) {
        if (label.equals("")) {
            return;
        }

        for(int labelIndex = 0; labelIndex < labelNames.length; ++labelIndex) {
            if (label.indexOf(labelNames[labelIndex]) != -1) {
                this.typeFlags[labelIndex] = true;
                break;
            }
        }

        this.hasCustomLabel = true;
        this.customLabel = label;
    }

    public final void setDate(String value) {
        this.setFirstValue(value);
    }

    /**
     * Without a custom label, this returns "anniversary" when flag 0 is set and "other" otherwise.
     */
    protected final String getParams() {
        byte labelIndex = 1;
        if (this.typeFlags[0]) {
            labelIndex = 0;
        }

        return !this.hasCustomLabel ? labelNames[labelIndex] : this.customLabel;
    }

    /**
     * With index 2 the output is "item2.X-ABDATE:" plus the date, then "item2.X-ABLabel:" plus the
     * label, each followed by foldSeparator.
     */
    public final String toVCardString() {
        return !this.hasCustomLabel ? (new StringBuffer("item")).append(this.index).append(this.propertyName).append(":").append(this.getFirstValue()).append(this.foldSeparator).append("item").append(this.index).append(".X-ABLabel").append(":").append(this.getParams()).append(this.foldSeparator).toString() : (new StringBuffer("item")).append(this.index).append(this.propertyName).append(":").append(this.getFirstValue()).append(this.foldSeparator).append("item").append(this.index).append(".X-ABLabel").append(":").append(this.customLabel).append(this.foldSeparator).toString();
    }
}
