/*
 * Represents one vCard ADR line on top of VCardProperty. setRawParams feeds parseTypes, which
 * turns type names into typeFlags; the setters fill value slots; toVCardString writes the line
 * back from those flags and slots. A custom label replaces the flags: setCustomLabel clears them,
 * and the line is then written as an item-grouped pair ending in an X-ABLabel line. getLabel and
 * getParams both read this shared flag and label state, so the flags must be allocated, as the
 * constructor does, before either one runs.
 */
package unnamed;

/**
 * ADR property with seven value slots and seven type flags. The named accessors reach value slots
 * 2 to 6 by position.
 */
public final class AddressProperty extends VCardProperty {
    /**
     * When true, getParams returns labelText instead of type names, and toVCardString takes the
     * item-grouped form.
     */
    public boolean customLabel;
    /**
     * Number written after "item" in both lines of the custom-label form; group 2 gives
     * "item2.ADR:" and "item2.X-ABLabel:".
     */
    public int group;
    private String labelText;
    /**
     * Position i here pairs with typeFlags[i], and this order is also the order in which names are
     * written out, so reordering it changes both parsing and output.
     */
    private static String[] typeNames = {"DOM", "INTL", "POSTAL", "PARCEL", "HOME", "WORK", "PREF"};

    public AddressProperty() {
        this.propertyName = "ADR";
        // One flag per type name; getLabel, parseTypes, getParams and clearFlags all index this
        // array.
        this.allocateFlags(7);
        this.setValueCount(7);
        this.labelText = "";
        this.customLabel = false;
    }

    public final String getLabel() {
        // HOME is tested before WORK, so a line flagged with both gets the HOME text; DOM, INTL,
        // POSTAL, PARCEL and PREF never affect the label.
        if (this.typeFlags[4]) {
            return "\u4f4f\u5b85";
        }
        if (this.typeFlags[5]) {
            return "\u5355\u4f4d";
        }
        if (!this.customLabel) {
            return "其他";
        }
        if (this.labelText != null && !this.labelText.equals("")) {
            return this.labelText;
        }
        return "未定义";
    }

    public final void setCustomLabel(String labelText) {
        // Flags are cleared first because getLabel tests HOME and WORK before the custom text, so
        // a leftover flag would hide the label.
        this.clearFlags();
        this.labelText = labelText;
        this.customLabel = true;
    }

    public final void setStreet(String value) {
        this.setValue(2, value);
    }

    public final String getStreet() {
        return this.getValue(2);
    }

    public final void setCity(String value) {
        this.setValue(3, value);
    }

    public final String getCity() {
        return this.getValue(3);
    }

    public final void setRegion(String value) {
        this.setValue(4, value);
    }

    public final String getRegion() {
        return this.getValue(4);
    }

    public final void setPostalCode(String value) {
        this.setValue(5, value);
    }

    public final String getPostalCode() {
        return this.getValue(5);
    }

    public final void setCountry(String value) {
        this.setValue(6, value);
    }

    public final String getCountry() {
        return this.getValue(6);
    }

    /**
     * Substring matching after upper-casing, so a name also matches inside a longer word. Callers
     * pass the parameters without the leading ';'. A null string throws. Flags only accumulate.
     */
    public final void parseTypes(String typeString) {
        if (typeString.equals("")) {
            return;
        }

        typeString = typeString.toUpperCase();

        for (int i = 0; i < typeNames.length; i++) {
            if (typeString.indexOf(typeNames[i]) != -1) {
                this.typeFlags[i] = true;
            }
        }
    }

    protected final String getParams() {
        if (this.customLabel) {
            return this.labelText;
        } else {
            StringBuffer sb = new StringBuffer();
            // Style 0 writes each set flag as its own parameter, so HOME and PREF give
            // ";HOME;PREF"; style 1 gives ";TYPE=HOME,PREF"; any other style, or no set flag,
            // gives the empty string.
            switch (this.paramStyle) {
                case 0:
                    for (int i = 0; i < typeNames.length; i++) {
                        if (this.typeFlags[i]) {
                            sb.append(';');
                            sb.append(typeNames[i]);
                        }
                    }
                    break;
                case 1:
                    boolean isFirst = true;
                    for (int i = 0; i < typeNames.length; i++) {
                        if (this.typeFlags[i]) {
                            if (isFirst) {
                                sb.append(";TYPE=");
                                isFirst = false;
                            } else {
                                sb.append(",");
                            }
                            sb.append(typeNames[i]);
                        }
                    }
                    break;
            }
            return sb.toString();
        }
    }

    /**
     * Same layout as Email. The line is returned without folding, and when rawParams is null no
     * type parameters are written.
     */
    public final String toVCardString() {
        StringBuffer buffer = new StringBuffer();
        if (!this.customLabel) {
            if (this.rawParams != null) {
                buffer.append(this.propertyName);
                // The parameters are rebuilt from the flags, not taken from the rawParams text,
                // which only decides whether any are written.
                buffer.append(this.getParams());
                // The global useQuotedPrintable switch forces quoted-printable even when the
                // parsed encoding is something else.
                if (this.encoding.equals("QUOTED-PRINTABLE") || ContactManager.useQuotedPrintable) {
                    buffer.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
                    buffer.append(":");
                    buffer.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
                } else {
                    buffer.append(new StringBuffer().append(":").append(this.getJoinedValue()).toString());
                }
                return buffer.toString();
            }

            buffer.append(this.propertyName);
            if (this.encoding.equals("QUOTED-PRINTABLE") || ContactManager.useQuotedPrintable) {
                buffer.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
                buffer.append(":");
                buffer.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
            } else {
                buffer.append(":");
                buffer.append(this.getJoinedValue());
            }
            return buffer.toString();
        }
        // The custom form writes the joined value with no parameters or quoted-printable, then the
        // label on a second line after foldSeparator; group 1 with label Office gives "item1.ADR:"
        // plus the value, the separator, then "item1.X-ABLabel:Office".
        return new StringBuffer().append("item").append(this.group).append(".").append(this.propertyName).append(":").append(this.getJoinedValue()).append(this.foldSeparator).append("item").append(this.group).append(".X-ABLabel").append(":").append(this.labelText).toString();
    }
}
