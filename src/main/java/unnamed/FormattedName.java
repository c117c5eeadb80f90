/*
 * A vCard FN property with one value, which is stored and returned as its first value.
 */
package unnamed;

public final class FormattedName extends VCardProperty {
	public FormattedName() {
		propertyName = "FN";
		setValueCount(1);
	}

	public final String getText() {
		return getFirstValue();
	}

	public final void unescape(String str) {
		setFirstValue(str);
	}
}
