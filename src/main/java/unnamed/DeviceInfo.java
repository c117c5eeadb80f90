/*
 * Serialises device and user identifiers into a JSON string for use as request parameters. The
 * install_id entry is always 0.
 */
package unnamed;

public final class DeviceInfo {
	public String mobile;
	public String zoneCode;
	public String phoneModel;
	public String osVersion;
	public int clientId;
	public String deviceId;
	public int uid;

	/**
	 * Position matters: toParams reads these keys by index, in this exact order.
	 */
	private String[] keys = { "mobile", "zone_code", "install_id",
			"phone_model", "os", "client_id", "device_id", "uid" };

	public final String toParams() {
		JsonObject json = new JsonObject();
		try {
			json.put(keys[0], mobile);
			json.put(keys[1], zoneCode);
			json.put(keys[2], 0);
			json.put(keys[3], phoneModel);
			json.put(keys[4], osVersion);
			json.put(keys[5], clientId);
			json.put(keys[6], deviceId);
			json.put(keys[7], uid);
		} catch (DataTransferException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
