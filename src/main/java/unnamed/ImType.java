/*
 * Represents a vCard instant-messaging property that holds one value and an index into a fixed
 * table of service names. parseTypeName sets the index from a type string, and toVCardString
 * writes the name as the property name, followed by the value, quoted-printable encoded when the
 * encoding asks for it.
 */
package unnamed;

public final class ImType extends VCardProperty {
	/**
	 * typeIndex indexes this table; until it is set, it is 0, which gives QQ.
	 */
	private static String[] typeNames = { "QQ", "MSN", "AIM", "91U", "GTALK", "ICQ", "JABBER", "SKYPE", "YAHOO" };

	private int typeIndex;

	public final String getNumber() {
		return super.getFirstValue();
	}

	public final void setNumber(String id) {
		super.setFirstValue(id);
	}

	public final String getTypeName() {
		return typeNames[typeIndex];
	}

	public final void setTypeIndex(int type) {
		this.typeIndex = type;
	}

	/**
	 * Takes the first table name contained in the uppercased string and leaves the index unchanged
	 * if none matches.
	 */
	public final void parseTypeName(String typeStr) {
		typeStr = typeStr.toUpperCase();
		for (int i = 0; i < typeNames.length; i++) {
			if (typeStr.indexOf(typeNames[i]) != -1) {
				this.typeIndex = i;
				break;
			}
		}
	}

	public ImType() {
		setValueCount(1);
	}

	public final String toVCardString() {
		StringBuffer sb = new StringBuffer();
		sb.append(typeNames[this.typeIndex]);
		if (this.encoding.equals("QUOTED-PRINTABLE")) {
			sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8");
			sb.append(":");
			sb.append(VCardParser.encodeQuotedPrintable(getJoinedValue()));
		} else {
			sb.append(":");
			sb.append(getJoinedValue());
		}
		return sb.toString();
	}
}
