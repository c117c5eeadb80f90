/*
 * Holds one vCard EMAIL line with a single value slot and INTERNET, HOME and WORK flags.
 * setRawParams passes parameter text to parseTypes, which sets flags. getLabel and getParams read
 * those flags back. toVCardString writes the line either with type parameters or, once
 * setCustomLabel has run, as an item-grouped pair followed by an X-ABLabel line.
 */
package unnamed;

public final class Email extends VCardProperty {
    private String labelText;
    /**
     * Set only by setCustomLabel; it switches getParams to labelText and toVCardString to the
     * grouped form.
     */
    public boolean customLabel;
    public int group;
    /**
     * typeFlags[i] stands for typeNames[i]; this order also fixes the order in which type names
     * are written.
     */
    private static String[] typeNames = {"INTERNET", "HOME", "WORK"};

    public Email() {
        this.propertyName = "EMAIL";
        this.setValueCount(1);
        // Three flags, one per type name; the value count of 1 makes getJoinedValue return the
        // slot as is, without escaping.
        this.allocateFlags(3);
        this.labelText = "";
    }

    public final String getLabel() {
        // HOME wins over WORK when both are set; INTERNET alone does not change the label, so such
        // an address falls through to the custom or fixed text.
        if (this.typeFlags[1]) {
            return "家庭";
        }
        if (this.typeFlags[2]) {
            return "单位";
        }
        if (!this.customLabel) {
            return "其他";
        }
        if (this.labelText != null && !this.labelText.equals("")) {
            return this.labelText;
        }
        return "未定义";
    }

    public final void setCustomLabel(String str) {
        // Flags are cleared so that getLabel reaches the custom text instead of a HOME or WORK
        // label.
        this.clearFlags();
        this.labelText = str;
        this.customLabel = true;
    }

    public final String getPrimaryValue() {
        // An unset address reads as the empty string, not null.
        return this.getValue(0);
    }

    public final void setAddress(String str) {
        this.setValue(0, str);
    }

    /**
     * Matching is by substring after upper-casing, so ";type=home,work" sets both HOME and WORK.
     * Callers pass the parameters without the leading ';' ("HOME;INTERNET", or "home" from JSON).
     * Flags are only set, never cleared, so repeated calls add up. A null string throws.
     */
    public final void parseTypes(String str) {
        if (str.equals("")) {
            return;
        }
        str = str.toUpperCase();

        int i = 0;
        while (i < typeNames.length) {

            if (str.indexOf(typeNames[i]) != -1) {
                this.typeFlags[i] = true;
            }
            ++i;
        }
        return;
    }

    protected final String getParams() {
        if (this.customLabel) {
            return this.labelText;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            // HOME and WORK set give ";HOME;WORK" in style 0 and ";TYPE=HOME,WORK" in style 1; any
            // other style gives an empty string.
            switch (this.paramStyle) {
                case 0: {
                    int i = 0;
                    while (i < typeNames.length) {
                        if (this.typeFlags[i]) {
                            stringBuffer.append(';');
                            stringBuffer.append(typeNames[i]);
                        }
                        ++i;
                    }

                    break;
                }
                case 1: {
                    boolean isFirst = true;
                    int i = 0;
                    while (i < typeNames.length) {
                        if (this.typeFlags[i]) {
                            if (isFirst) {
                                stringBuffer.append(";TYPE=");
                                isFirst = false;
                            } else {
                                stringBuffer.append(",");
                            }
                            stringBuffer.append(typeNames[i]);
                        }
                        ++i;
                    }
                    break;
                }
            }
            return stringBuffer.toString();
        }
    }

    /**
     * This override returns the line without folding. When rawParams is null, no type parameters
     * are written at all.
     */
    public final String toVCardString() {
        StringBuffer stringBuffer = new StringBuffer();
        if (!this.customLabel) {
            if (this.rawParams != null) {
                stringBuffer.append(this.propertyName);
                // Type parameters are rebuilt from the flags; rawParams only has to be non-null
                // for them to be written.
                stringBuffer.append(this.getParams());

                // Quoted-printable is used if parsing found it or if the global ContactManager
                // switch is on.
                if (this.encoding.equals("QUOTED-PRINTABLE") || ContactManager.useQuotedPrintable) {
                    stringBuffer.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
                    stringBuffer.append(":");
                    stringBuffer.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
                } else {
                    stringBuffer.append(new StringBuffer().append(":").append(this.getJoinedValue()).toString());
                }

                return stringBuffer.toString();
            } else {
                stringBuffer.append(this.propertyName);

                if (this.encoding.equals("QUOTED-PRINTABLE") || ContactManager.useQuotedPrintable) {
                    stringBuffer.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
                    stringBuffer.append(":");
                    stringBuffer.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
                } else {
                    stringBuffer.append(":");
                    stringBuffer.append(this.getJoinedValue());
                }

                return stringBuffer.toString();
            }
        } else {
            // The grouped form skips parameters and encoding; group 3 with label Blog yields
            // "item3.EMAIL:" plus the address, foldSeparator, then "item3.X-ABLabel:Blog".
            return new StringBuffer().append("item").append(this.group).append(".").append(this.propertyName).append(":").append(this.getFirstValue()).append(this.foldSeparator).append("item").append(this.group).append(".X-ABLabel").append(":").append(this.labelText).toString();
        }
    }
}
