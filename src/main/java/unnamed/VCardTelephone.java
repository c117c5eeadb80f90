package unnamed;

/**
 * Single-valued TEL property with seven type flags whose indices match typeNames and labelNames.
 * A custom label takes over from the flags when the line is written.
 */
public final class VCardTelephone extends VCardProperty {
    public boolean isPreferred;
    public boolean customLabel;
    public int group;
    private String labelText;
    private static String[] typeNames = {"HOME", "WORK", "FAX", "PAGER", "VOICE", "CELL", "PREF"};
    private static String[] labelNames = {"住宅", "单位", "传真", "寻呼", "电话", "手机", "首选"};
    // the order in which getTypeCode tests the flags
    private static int[] typeOrder = {5, 2, 3, 0, 1, 4};

    public VCardTelephone() {
        this.propertyName = "TEL";
        this.setValueCount(1);
        this.allocateFlags(7);
        this.labelText = "";
    }

    /**
     * CELL is tested first, then FAX, PAGER, HOME, WORK and VOICE. With none of them set the
     * number is a plain voice line (4), the vCard default.
     */
    public final int getTypeCode() {
        for (int i = 0; i < typeOrder.length; i++) {
            if (this.typeFlags[typeOrder[i]]) {
                return typeOrder[i];
            }
        }
        return 4;
    }

    public final String getLabel() {
        if (!this.customLabel) {
            return labelNames[this.getTypeCode()];
        }
        if (this.labelText != null && !this.labelText.equals("")) {
            return this.labelText;
        }
        return "未定义";
    }

    /**
     * The type sent to the server: the lower-case vCard type, or the custom label text.
     */
    public final String getTypeToken() {
        if (this.customLabel) {
            return this.labelText;
        }
        return typeNames[this.getTypeCode()].toLowerCase();
    }

    /**
     * The flags are cleared so that getLabel reaches the custom text.
     */
    public final void setCustomLabel(String str) {
        this.clearFlags();
        this.labelText = str;
        this.customLabel = true;
    }

    public final String getNumber() {
        return this.getValue(0);
    }

    public final void setNumber(String number) {
        this.setValue(0, number);
    }

    /**
     * Takes vCard parameters ("CELL;VOICE", "TYPE=CELL,VOICE"), a JSON type token ("cell") or a
     * display label ("手机"). Flags are only set, never cleared, so repeated calls add up.
     */
    public final void parseTypes(String types) {
        if (types == null || types.equals("")) {
            return;
        }
        String upper = types.toUpperCase();

        for (int i = 0; i < typeNames.length; i++) {
            if (upper.indexOf(typeNames[i]) != -1 || types.indexOf(labelNames[i]) != -1) {
                this.typeFlags[i] = true;
            }
        }
        if (this.typeFlags[6]) {
            this.isPreferred = true;
        }
    }

    /**
     * Style 0 gives ";CELL;PREF" and style 1 gives ";TYPE=CELL,PREF", always in typeNames order;
     * a preferred number gets PREF.
     */
    protected final String getParams() {
        if (this.customLabel) {
            return this.labelText;
        }
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < typeNames.length; i++) {
            if (this.typeFlags[i] || (i == 6 && this.isPreferred)) {
                if (this.paramStyle == 0) {
                    sb.append(';');
                } else if (first) {
                    sb.append(";TYPE=");
                } else {
                    sb.append(",");
                }
                first = false;
                sb.append(typeNames[i]);
            }
        }
        return sb.toString();
    }

    /**
     * The type parameters come from the flags, so a number read from JSON keeps its type. A
     * custom-labelled number is written as a grouped pair: "item2.TEL:value", foldSeparator,
     * "item2.X-ABLabel:label".
     */
    public final String toVCardString() {
        if (this.customLabel) {
            return new StringBuffer().append("item").append(this.group).append(".").append(this.propertyName).append(":").append(this.getFirstValue()).append(this.foldSeparator).append("item").append(this.group).append(".X-ABLabel").append(":").append(this.labelText).toString();
        }
        StringBuffer sb = new StringBuffer();
        sb.append(this.propertyName);
        sb.append(this.getParams());
        if (this.encoding.equals("QUOTED-PRINTABLE") || ContactManager.useQuotedPrintable) {
            sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
            sb.append(":");
            sb.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
        } else {
            sb.append(":");
            sb.append(this.getJoinedValue());
        }
        return sb.toString();
    }
}
