package unnamed;

/**
 * A single-value record under property "FN". Its text is the first value.
 */
public final class TextFieldItem extends RecordBase {
	public TextFieldItem() {
		propertyName = "FN";
		setValueCount(1);
	}

	public final String getText() {
		return getFirstValue();
	}

	public final void setText(String str) {
		setFirstValue(str);
	}
}
