package unnamed;

/**
 * Steps through the string items of the "data" array inside a JSON object, one item per nextLine
 * call.
 */
public class DataCursor {
	public int count;
	private JsonArray reader;
	private int position;

	public DataCursor(String jsonData) throws DataTransferException {

		try {
			JsonObject json = new JsonObject(jsonData);
			String data = json.getString("data");
			this.reader = new JsonArray(data);
			this.count = this.reader.size();
			System.out.println(this.reader.size());
			this.position = 0;
		} catch (DataTransferException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DataCursor() {
	}

	/**
	 * Returns null when the array is used up or was never parsed.
	 */
	public final String nextLine() throws DataTransferException {
		if (this.reader == null || this.position >= this.reader.size()) {
			return null;
		} else {
			String line = this.reader.get(this.position);
			++this.position;
			return line;
		}
	}

	// Maps a device key code to its bit in the key state mask.
	public static int keyToFlag(int keyCode) {
		// Each key maps to its own bit, so presses can be OR-ed into one mask. 48 to 57 are
		// Canvas.KEY_NUM0 to KEY_NUM9, and 35 and 42 are KEY_POUND and KEY_STAR. Unknown codes
		// give 0 and leave a mask unchanged.
		switch (keyCode) {
		case 48:
			return 1;
		case 49:
			return 2;
		case 50:
			return 4;
		case 51:
			return 8;
		case 52:
			return 16;
		case 53:
			return 32;
		case 54:
			return 64;
		case 55:
			return 128;
		case 56:
			return 256;
		case 57:
			return 512;
		case 35:
			return 524288;
		case 42:
			return 262144;
		case -7:
			return 65536;
		case -6:
			return 32768;
		case -5:
			return 16384;
		case -4:
			return 8192;
		case -3:
			return 4096;
		case -2:
			return 2048;
		case -1:
			return 1024;
		case -8:
			return 4194304;
		case 10:
			return 1048576;
		case 11:
			return 2097152;
		default:
			return 0;
		}
	}
}
