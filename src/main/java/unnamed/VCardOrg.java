/*
 * Stores a contact's organization in value slot 0 and its unit in slot 1, and writes them as one
 * ORG line. toVCardString picks plain or quoted-printable output and passes the result through
 * foldLines.
 */
package unnamed;

/**
 * vCard ORG property: stores organization and unit name.
 */
public final class VCardOrg extends VCardProperty {
    public VCardOrg() {
        this.propertyName = "ORG";
        this.setValueCount(2);
    }

    public final void setOrganization(String value) {
        this.setValue(0, value);
    }

    public final String getOrganization() {
        return this.getValue(0);
    }

    public final void setUnit(String value) {
        this.setValue(1, value);
    }

    public final String getUnit() {
        return this.getValue(1);
    }

    /**
     * The ENCODING and CHARSET parameters go before the colon, so only the value after it is
     * encoded. Plain output is "ORG:" followed by the value.
     */
    public final String toVCardString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.propertyName);
        // When displayFlags is 1 only the organization is written, otherwise the joined values.
        // Either way, quoted-printable is used when encoding is QUOTED-PRINTABLE or useQuotedPrintable is
        // set.
        if (AppConfig.displayFlags == 1) {
            if (!this.encoding.equals("QUOTED-PRINTABLE") && !ContactManager.useQuotedPrintable) {
                buffer.append(":");
                buffer.append(this.values[0]);
            } else {
                buffer.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
                buffer.append(":");
                buffer.append(VCardParser.encodeQuotedPrintable(this.values[0]));
            }
        } else if (!this.encoding.equals("QUOTED-PRINTABLE") && !ContactManager.useQuotedPrintable) {
            buffer.append(":");
            buffer.append(this.getJoinedValue());
        } else {
            buffer.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
            buffer.append(":");
            buffer.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
        }

        return this.foldLines(buffer.toString());
    }
}
