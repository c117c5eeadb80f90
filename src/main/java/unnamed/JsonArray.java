/*
 * Parses JSON array text and builds arrays for output. Parsing shares JsonObject's recursive
 * reader: one int[] cursor is passed through readArray, JsonObject.readValue and skipSpace, so
 * each call continues where the last one stopped. Elements live in a Vector, with a null stored as
 * JsonObject.NULL. Output goes through JsonObject.write.
 */
package unnamed;

import java.util.Vector;

/**
 * A JSON array. Elements are read as text: strings as they are, nested objects and arrays as their
 * JSON text, a JSON null as null.
 */
public class JsonArray {
	private Vector items = new Vector();

	public JsonArray() {
	}

	public JsonArray(String text) {
		// A one-element array serves as a mutable cursor that every reader advances in place.
		int[] pos = new int[] { 0 };
		if (text == null || JsonObject.skipSpace(text, pos) != '[') {
			throw new JsonException("JSON array expected");
		}
		readArray(text, pos, this);
		// skipSpace returns 0 only at the end of the text, so anything other than white space
		// after ']' is rejected.
		if (JsonObject.skipSpace(text, pos) != 0) {
			throw new JsonException("text after JSON array at " + pos[0]);
		}
	}

	public int size() {
		return items.size();
	}

	public int length() {
		return items.size();
	}

	public String get(int index) {
		Object value = items.elementAt(index);
		// Non-string elements become text through toString, so a parsed 5 gives "5" and a nested
		// object gives its JSON text.
		return value == JsonObject.NULL ? null : value.toString();
	}

	public String getItem(int index) {
		return get(index);
	}

	public String getString(int index) {
		return get(index);
	}

	public JsonObject getObject(int index) {
		Object value = items.elementAt(index);
		if (value == JsonObject.NULL) {
			return null;
		}
		if (value instanceof JsonObject) {
			return (JsonObject) value;
		}
		// A string element is parsed as an object, so the text {"a":1} yields an object with key
		// a; any other text throws JsonException.
		return new JsonObject(value.toString());
	}

	public JsonArray add(JsonObject value) {
		items.addElement(value == null ? JsonObject.NULL : value);
		return this;
	}

	public JsonArray add(String value) {
		items.addElement(value == null ? JsonObject.NULL : value);
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			JsonObject.write(items.elementAt(i), sb);
		}
		return sb.append(']').toString();
	}

	/**
	 * Reads the array that starts at pos[0] ('[') into target.
	 */
	static void readArray(String text, int[] pos, JsonArray target) {
		// Precondition: pos[0] is on '['. It is skipped before the empty-array check.
		pos[0]++;
		if (JsonObject.skipSpace(text, pos) == ']') {
			pos[0]++;
			return;
		}
		while (true) {
			target.items.addElement(JsonObject.readValue(text, pos));
			char c = JsonObject.skipSpace(text, pos);
			// The cursor moves past the separator before the check, so the error position is
			// pos[0] - 1.
			pos[0]++;
			if (c == ']') {
				return;
			}
			if (c != ',') {
				throw new JsonException("',' or ']' expected at " + (pos[0] - 1));
			}
		}
	}
}
