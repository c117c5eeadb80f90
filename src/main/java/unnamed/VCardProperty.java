/*
 * Base for single vCard properties: it stores a name, raw parameters, an encoding, a fixed array
 * of value slots and a set of type flags, and converts them to and from text. Parsing goes through
 * setRawParams, which hands parameter text to the overridable parseTypes, then parseEncoding, then
 * parseValue, which splits the value on unescaped ';'. Output goes through toVCardString, which
 * joins the slots with escaping, adds getParams and encoding parameters, and folds the line.
 * Subclasses call setValueCount, and allocateFlags if they use flags, because both arrays start
 * out null.
 */
package unnamed;

abstract class VCardProperty {
    public String propertyName = "unKnown";   // name of the property
    public String rawParams;   // raw parameters string
    /**
     * Written between folded lines and, in subclasses, between the two lines of a grouped
     * property.
     */
    public String foldSeparator = "\r\n";
    /**
     * Stays empty until parseEncoding finds a known marker; toVCardString compares it with
     * "QUOTED-PRINTABLE".
     */
    public String encoding = "";   // encoding
    public String[] values;
    public boolean[] typeFlags;   // type flags
    public int paramStyle;
    /**
     * Cache of the last joined or parsed text; each getJoinedValue and parseValue call overwrites
     * it.
     */
    private String valueText;   // full value string (multiple values joined)
    private int flagCount;
    /**
     * A count of 1 marks a single-valued property, whose value is stored and written without
     * splitting or escaping; -1 is rejected.
     */
    private int valueCount;   // property value count

    public final void allocateFlags(int n) {
        this.flagCount = n;
        // A new array replaces any earlier one, so flags that were already set are lost.
        this.typeFlags = new boolean[this.flagCount];

        for (int i = 0; i < this.typeFlags.length; i++) {
            this.typeFlags[i] = false;
        }
    }

    // allocates the values array according to valueCount
    public final void setValueCount(int n) {
        // The array is created only while values is still null, so a later call with another count
        // changes valueCount but keeps the old array length, which is what setValue's bounds check
        // follows.
        this.valueCount = n;

        if (this.valueCount == -1) {
            System.out.println("vcard属性数组维数错误");
        } else {
            if (this.valueCount == 1) {
                if (this.values == null) {
                    this.values = new String[this.valueCount];
                }
            } else if (this.values == null) {
                this.values = new String[this.valueCount];
            }

        }
    }

    protected final String getFirstValue() {
        return this.getValue(0);
    }

    // get value at certain index in the values array
    protected final String getValue(int index) {
        // Unset slots read as the empty string; the index must lie within the array, or the access
        // throws.
        return this.values[index] != null ? this.values[index] : "";
    }

    // set the first value of the values array
    protected final boolean setFirstValue(String s) {
        // Only single-valued properties accept this; others return false and keep their values.
        if (this.valueCount == 1) {
            this.setValue(0, s);
            return true;
        } else {
            return false;
        }
    }

    protected final boolean setValue(int index, String s) {
        if (index >= 0 && index < this.values.length) {
            this.values[index] = s;
            return true;
        } else {
            return false;
        }
    }

    // get value string of multiple values
    public final String getJoinedValue() {
        StringBuffer sb = new StringBuffer();
        // Multi-valued: each non-empty slot is escaped and slots are joined with ';', so {"a;b",
        // null, "c"} gives "a\;b;;c"; empty or null slots still keep their separator.
        if (this.valueCount != 1) {
            for (int i = 0; i < this.values.length; i++) {
                if (this.values[i] != null && !this.values[i].equals("")) {
                    sb.append(escape(this.values[i]));
                } else {
                    sb.append("");
                }

                if (i < this.values.length - 1) {
                    sb.append(";");
                }
            }
        } else if (this.values[0] == null) {
            sb.append("");
        } else {
            sb.append(this.values[0]);
        }

        this.valueText = sb.toString();
        return this.valueText;
    }

    // get parameter string
    protected String getParams() {
        return this.rawParams;
    }

    public final void parseValue(String valueText) throws VCardException {
        if (valueText != null) {
            this.valueText = valueText;

            if (this.valueCount == -1) {
                throw new VCardException("valueArrayCount没有定义");
            } else {
                // single value
                if (this.valueCount == 1) {
                    if (this.values == null) {
                        this.values = new String[this.valueCount];
                    }

                    // A single value is stored whole, so any ';' or backslash stays in it.
                    this.values[0] = this.valueText;
                    return;
                }

                if (this.values == null) {
                    this.values = new String[this.valueCount];
                }

                int i = 0;
                int j = 0;
                String[] valArray = this.values;
                valueText = this.valueText;
                char[] valueChar = valueText.toCharArray();

                // 清空values
                for (int index = 0; index < valArray.length; index++) {
                    // Slots are cleared first, so values from an earlier parse do not survive in
                    // slots that the new text does not reach.
                    valArray[index] = null;
                }

                // split on ';' that is not escaped by a backslash
                for (int index = 0; index < valueChar.length; index++) {
                    // value = ";" case
                    if (index == 0 && valueChar[index] == ';') {
                        // Index 0 is handled on its own because the escape test below reads the
                        // character before the ';'.
                        valArray[j++] = "";
                        i = index + 1;
                    } else if (valueChar[index] == ';' && valueChar[index - 1] != '\\') {
                        // With seven slots, ";;Main St;Town;;12345;" fills slots 0 to 5 with "",
                        // "", "Main St", "Town", "", "12345" and leaves slot 6 null, which
                        // getValue reads as "". Text that splits into more pieces than there are
                        // slots throws ArrayIndexOutOfBoundsException.
                        valArray[j++] = unescape(String.valueOf(valueChar, i, index - i));
                        i = index + 1;
                    }
                }

                // Text after the last separator goes into the next slot; a trailing ';' leaves
                // nothing to store.
                if (i < valueChar.length) {
                    if (j != this.values.length - 1) {
                        valArray[j] = unescape(String.valueOf(valueChar, i, valueChar.length - i));
                    } else {
                        valArray[j] = unescape(String.valueOf(valueChar, i, valueChar.length - i));
                    }
                }

                this.values = valArray;
                return;
            }
        }
    }

    public final void setRawParams(String s) {
        this.rawParams = s;
        // The flags come only from this text; parseTypes does nothing unless a subclass overrides
        // it.
        this.parseTypes(s);
    }

    public final void parseEncoding(String s) {
        if (s != null) {
            // Matching is case-sensitive; when both markers appear, "b" wins because it is tested
            // second.
            if (s.indexOf("ENCODING=QUOTED-PRINTABLE") != -1) {
                this.encoding = "QUOTED-PRINTABLE";
            }

            if (s.indexOf("ENCODING=b") != -1) {
                this.encoding = "b";
            }
        }
    }

    protected void parseTypes(String s) {
    }

    private static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        char[] sChar = s.toCharArray();
        int i;
        for (i = 0; i < sChar.length; i++) {
            // A backslash before ';' yields the ';'. Before any other character the backslash is
            // dropped and that character is kept, and a final backslash is kept, so a\;b gives a;b
            // and a\nb gives anb.
            if (sChar[i] == '\\' && i < sChar.length - 1) {
                if (sChar[i + 1] == ';') {
                    ++i;
                    sb.append(sChar[i]);
                }
            } else {
                sb.append(sChar[i]);
            }
        }

        s = sb.toString();
        return s;
    }

    private static String escape(String value) {
        // Returns null for null or empty input; getJoinedValue only calls it for non-empty slots.
        if (value != null && value.length() > 0) {
            StringBuffer sb = new StringBuffer();
            char[] valueChar = value.toCharArray();

            for (int i = 0; i < valueChar.length; i++) {
                if (valueChar[i] == ';') {
                    sb.append("\\");
                    sb.append(valueChar[i]);
                } else {
                    sb.append(valueChar[i]);
                }
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    public final void clearFlags() {
        // typeFlags must already exist; on a property that never called allocateFlags this loop
        // throws.
        for (int i = 0; i < this.typeFlags.length; i++) {
            this.typeFlags[i] = false;
        }
    }

    // builds the property line: name, parameters, optional encoding and value
    public String toVCardString() {
        // When rawParams is null no parameters are written, only the encoding ones. The result is
        // folded either way.
        StringBuffer sb = new StringBuffer();
        if (this.rawParams != null) {
            sb.append(this.propertyName);
            sb.append(this.getParams());
            // ContactManager.useQuotedPrintable forces quoted-printable output regardless of the
            // parsed encoding.
            if (this.encoding.equals("QUOTED-PRINTABLE") || ContactManager.useQuotedPrintable) {
                sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
                sb.append(":");
                sb.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
            } else {
                sb.append(new StringBuffer().append(":").append(this.getJoinedValue()).toString());
            }

            return this.foldLines(sb.toString());
        } else {
            sb.append(this.propertyName);
            if (this.encoding.equals("QUOTED-PRINTABLE") || ContactManager.useQuotedPrintable) {
                sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
                sb.append(":");
                sb.append(VCardParser.encodeQuotedPrintable(this.getJoinedValue()));
            } else {
                sb.append(":");
                sb.append(this.getJoinedValue());
            }

            return this.foldLines(sb.toString());
        }
    }

    /**
     * The whole line is broken every 75 characters, so a 160-character line breaks before
     * characters 75 and 150. Quoted-printable lines get a soft break "=" plus the separator, put
     * earlier where it would split an "=XX" escape; other lines get the separator plus a tab as the
     * continuation. Any exception returns null.
     */
    protected final String foldLines(String vcardString) {
        try {
            // The folding style is chosen by this text appearing anywhere in the line, the value
            // included.
            if (vcardString.indexOf("QUOTED-PRINTABLE") != -1) {
                StringBuffer sb = new StringBuffer();
                char[] vcardStringChar = vcardString.toCharArray();
                if (vcardString.length() > 75) {
                    int col = 0;
                    for (int i = 0; i < vcardString.length(); i++) {
                        // An "=XX" escape that would cross the mark starts the next line instead.
                        if (col == 75 || col > 72 && vcardStringChar[i] == '=') {
                            sb.append("=");
                            sb.append(this.foldSeparator);
                            col = 0;
                        }

                        sb.append(vcardStringChar[i]);
                        col++;
                    }

                    return sb.toString();
                }
                return vcardString;

            } else {
                StringBuffer sb = new StringBuffer();
                char[] vcardStringChar = vcardString.toCharArray();
                if (vcardString.length() > 75) {
                    for (int i = 0; i < vcardString.length(); i++) {
                        // Breaks follow the input index, not the output, so the inserted separator
                        // and tab do not count toward the 75.
                        if (i % 75 == 0 && i != 0) {
                            sb.append(this.foldSeparator);
                            sb.append('\t');
                        }

                        sb.append(vcardStringChar[i]);
                    }

                    return sb.toString();
                }
                return vcardString;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
