/*
 * vCard N property with five values (family name, given name, middle name, prefix and suffix),
 * kept in slots 0 to 4 through the parent's setValue and getValue.
 */
package unnamed;

public final class StructuredName extends VCardProperty {
	public StructuredName() {
		propertyName = "N";
		setValueCount(5);
	}

	public final void setFamilyName(String s) {
		setValue(0, s);
	}

	public final String getFamilyName() {
		return getValue(0);
	}

	public final void setGivenName(String s) {
		setValue(1, s);
	}

	public final String getGivenName() {
		return getValue(1);
	}

	public final void setMiddleName(String s) {
		setValue(2, s);
	}

	public final String getMiddleName() {
		return getValue(2);
	}

	public final void setPrefix(String s) {
		setValue(3, s);
	}

	public final String getPrefix() {
		return getValue(3);
	}

	public final void setSuffix(String s) {
		setValue(4, s);
	}

	public final String getSuffix() {
		return getValue(4);
	}
}
