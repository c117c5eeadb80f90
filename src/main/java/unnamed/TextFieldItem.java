package unnamed;

/**
 * A single-value record under property "FN". Its text is the first value.
 */
public final class TextFieldItem extends VCardProperty {
	public TextFieldItem() {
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
