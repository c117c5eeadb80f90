/*
 * Parses and builds JSON objects with a small recursive-descent reader. readObject, readArray and
 * readValue call one another and share one int[] cursor, which skipSpace and expect move forward.
 * Values sit in a Hashtable, and a parallel Vector of keys keeps insertion order for toString.
 * putValue keeps the two in step. write serialises any stored value and is shared with JsonArray.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON object that keeps its keys in insertion order. Getters are lenient: a missing key or a
 * JSON null gives null, 0 or false, and getString of a nested object or array gives its JSON text.
 * Malformed text and values of the wrong kind throw JsonException, which is unchecked.
 */
public class JsonObject {
	/** Stands for a JSON null, since a Hashtable cannot hold null. */
	static final Object NULL = new Object();
	/**
	 * Parsed values are String, Integer, Long, Double, Boolean, NULL, JsonObject or JsonArray. A
	 * key is appended to keys only on its first put, so putting it again keeps its original
	 * position.
	 */
	private Hashtable values = new Hashtable();
	private Vector keys = new Vector();

	public JsonObject() {
	}

	public JsonObject(String text) {
		int[] pos = new int[] { 0 };
		if (text == null || skipSpace(text, pos) != '{') {
			throw new JsonException("JSON object expected");
		}
		readObject(text, pos, this);
		// skipSpace returns 0 only at the end of the text, so any trailing non-space character is
		// an error.
		if (skipSpace(text, pos) != 0) {
			throw new JsonException("text after JSON object at " + pos[0]);
		}
	}

	public Object get(String key) {
		Object value = values.get(key);
		return value == NULL ? null : value;
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public String getStringValue(String key) {
		return getString(key);
	}

	public String optString(String key) {
		String value = getString(key);
		return value == null ? "" : value;
	}

	public int getInt(String key) {
		// The long is cast down, so out-of-range values wrap: 4294967297 gives 1.
		return (int) getLong(key);
	}

	public int getNumber(String key) {
		return getInt(key);
	}

	public long getLong(String key) {
		Object value = get(key);
		if (value == null) {
			return 0;
		}
		if (value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		if (value instanceof Long) {
			return ((Long) value).longValue();
		}
		if (value instanceof Double) {
			// A Double is truncated toward zero: 2.9 gives 2 and -2.9 gives -2.
			return (long) ((Double) value).doubleValue();
		}
		try {
			// Strings are trimmed and parsed, so " 42 " gives 42. A non-numeric string or a
			// Boolean throws JsonException.
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JsonException(key + " is not a number");
		}
	}

	public boolean getBoolean(String key) {
		return optBoolean(key, false);
	}

	public boolean optBoolean(String key, boolean fallback) {
		Object value = get(key);
		if (value == null) {
			return fallback;
		}
		String text = value.toString();
		// The value is compared by its text, so Boolean true, the string "1" and the Integer 1 all
		// give true. Anything else, such as "yes", gives false.
		return text.equals("true") || text.equals("1");
	}

	public JsonObject getObject(String key) {
		Object value = get(key);
		if (value == null || value instanceof JsonObject) {
			return (JsonObject) value;
		}
		// A string value is parsed as JSON object text. Any other text throws JsonException.
		return new JsonObject(value.toString());
	}

	public JsonObject getJsonObject(String key) {
		return getObject(key);
	}

	public JsonObject optObject(String key) {
		return getObject(key);
	}

	public JsonObject optJsonObject(String key) {
		return getObject(key);
	}

	public JsonArray getArray(String key) {
		Object value = get(key);
		if (value == null || value instanceof JsonArray) {
			return (JsonArray) value;
		}
		return new JsonArray(value.toString());
	}

	public JsonArray getJsonArray(String key) {
		return getArray(key);
	}

	public JsonArray optArray(String key) {
		return getArray(key);
	}

	public int length() {
		return keys.size();
	}

	public int size() {
		return keys.size();
	}

	public JsonObject put(String key, String value) {
		return putValue(key, value);
	}

	public JsonObject put(String key, int value) {
		return putValue(key, new Integer(value));
	}

	public JsonObject put(String key, JsonObject value) {
		return putValue(key, value);
	}

	public JsonObject put(String key, JsonArray value) {
		return putValue(key, value);
	}

	public JsonObject putBoolean(String key, boolean value) {
		return putValue(key, value ? Boolean.TRUE : Boolean.FALSE);
	}

	private JsonObject putValue(String key, Object value) {
		// Hashtable rejects null keys, so they are refused up front with a JsonException.
		if (key == null) {
			throw new JsonException("null key");
		}
		if (!values.containsKey(key)) {
			keys.addElement(key);
		}
		// A null value is stored as NULL, because a Hashtable cannot hold null.
		values.put(key, value == null ? NULL : value);
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			if (i > 0) {
				sb.append(',');
			}
			write(key, sb);
			sb.append(':');
			write(values.get(key), sb);
		}
		return sb.append('}').toString();
	}

	/**
	 * Appends value as JSON: strings quoted and escaped, NULL as null, anything else as its
	 * toString.
	 */
	static void write(Object value, StringBuffer sb) {
		if (value == NULL) {
			sb.append("null");
		} else if (value instanceof String) {
			String s = (String) value;
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c == '\n') {
					sb.append("\\n");
				} else if (c == '\r') {
					sb.append("\\r");
				} else if (c == '\t') {
					sb.append("\\t");
				} else if (c < 0x20) {
					String hex = Integer.toHexString(c);
					sb.append("\\u00").append(hex.length() < 2 ? "0" : "").append(hex);
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			// Numbers and Booleans append their own text. Nested objects and arrays serialise
			// recursively through their toString.
			sb.append(value);
		}
	}

	/**
	 * Skips white space and returns the character at pos[0], or 0 at the end of the text.
	 */
	static char skipSpace(String text, int[] pos) {
		while (pos[0] < text.length()) {
			char c = text.charAt(pos[0]);
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
				return c;
			}
			pos[0]++;
		}
		// 0 doubles as the end-of-text marker for every caller.
		return 0;
	}

	private static void expect(String text, int[] pos, char wanted) {
		if (skipSpace(text, pos) != wanted) {
			throw new JsonException("'" + wanted + "' expected at " + pos[0]);
		}
		// The expected character is consumed, so the cursor ends just past it.
		pos[0]++;
	}

	/**
	 * Reads the object that starts at pos[0] ('{') into target.
	 */
	static void readObject(String text, int[] pos, JsonObject target) {
		expect(text, pos, '{');
		if (skipSpace(text, pos) == '}') {
			pos[0]++;
			return;
		}
		while (true) {
			// Keys must be quoted strings. That check makes the String cast below hold, because
			// readValue returns a String for a quote.
			if (skipSpace(text, pos) != '"') {
				throw new JsonException("key expected at " + pos[0]);
			}
			String key = (String) readValue(text, pos);
			expect(text, pos, ':');
			// With a duplicate key the later value wins, but the key keeps its first position.
			target.putValue(key, readValue(text, pos));
			char c = skipSpace(text, pos);
			// The cursor moves past the separator before the check, so the error position is
			// pos[0] - 1.
			pos[0]++;
			if (c == '}') {
				return;
			}
			if (c != ',') {
				throw new JsonException("',' or '}' expected at " + (pos[0] - 1));
			}
		}
	}

	/**
	 * Reads one value at pos[0]: String, Integer, Long, Double, Boolean, NULL, JsonObject or
	 * JsonArray.
	 */
	static Object readValue(String text, int[] pos) {
		char c = skipSpace(text, pos);
		if (c == '{') {
			JsonObject object = new JsonObject();
			readObject(text, pos, object);
			return object;
		}
		if (c == '[') {
			JsonArray array = new JsonArray();
			JsonArray.readArray(text, pos, array);
			return array;
		}
		if (c == '"') {
			StringBuffer sb = new StringBuffer();
			// Skips the opening quote. Characters are then copied until an unescaped closing
			// quote.
			pos[0]++;
			while (true) {
				if (pos[0] >= text.length()) {
					throw new JsonException("unterminated string");
				}
				c = text.charAt(pos[0]++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos[0] >= text.length()) {
					throw new JsonException("unterminated string");
				}
				c = text.charAt(pos[0]++);
				switch (c) {
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					if (pos[0] + 4 > text.length()) {
						throw new JsonException("bad \\u escape at " + pos[0]);
					}
					try {
						sb.append((char) Integer.parseInt(text.substring(pos[0], pos[0] + 4), 16));
					} catch (NumberFormatException e) {
						throw new JsonException("bad \\u escape at " + pos[0]);
					}
					pos[0] += 4;
					break;
				case '"':
				case '\\':
				case '/':
					sb.append(c);
					break;
				default:
					throw new JsonException("bad escape at " + pos[0]);
				}
			}
		}
		int start = pos[0];
		// Collects a bare word from characters that can appear in numbers or in true, false and
		// null. For example, 12,3 stops at the comma and gives "12".
		while (pos[0] < text.length() && "+-.0123456789eEtrufalsn".indexOf(text.charAt(pos[0])) >= 0) {
			pos[0]++;
		}
		String word = text.substring(start, pos[0]);
		if (word.equals("true")) {
			return Boolean.TRUE;
		}
		if (word.equals("false")) {
			return Boolean.FALSE;
		}
		if (word.equals("null")) {
			return NULL;
		}
		// Words that are not keywords must start with a digit or '-'. This rejects partial
		// keywords such as "tru" and a missing value.
		if (word.length() == 0 || "-0123456789".indexOf(word.charAt(0)) < 0) {
			throw new JsonException("value expected at " + start);
		}
		try {
			long n = Long.parseLong(word);
			// Whole numbers that fit an int become Integer. Larger ones, such as 3000000000,
			// become Long.
			if (n == (int) n) {
				return new Integer((int) n);
			}
			return new Long(n);
		} catch (NumberFormatException e) {
			// not a whole number within long: kept as a double
		}
		try {
			// Fractions, exponents and integers beyond long range become Double, so "1.5" gives
			// 1.5 and "1e3" gives 1000.0.
			return Double.valueOf(word);
		} catch (NumberFormatException e) {
			throw new JsonException("bad number at " + start);
		}
	}
}
