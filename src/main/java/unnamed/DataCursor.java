package unnamed;

import javax.microedition.lcdui.Canvas;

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
		// Each key maps to its own bit, so presses can be OR-ed into one mask. Unknown codes
		// give 0 and leave a mask unchanged.
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			return 1;
		case Canvas.KEY_NUM1:
			return 2;
		case Canvas.KEY_NUM2:
			return 4;
		case Canvas.KEY_NUM3:
			return 8;
		case Canvas.KEY_NUM4:
			return 16;
		case Canvas.KEY_NUM5:
			return 32;
		case Canvas.KEY_NUM6:
			return 64;
		case Canvas.KEY_NUM7:
			return 128;
		case Canvas.KEY_NUM8:
			return 256;
		case Canvas.KEY_NUM9:
			return 512;
		case Canvas.KEY_POUND:
			return 524288;
		case Canvas.KEY_STAR:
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
