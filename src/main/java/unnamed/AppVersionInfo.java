/*
 * Builds the device information as a JSON string, with the app name sent as install id and signed
 * always false.
 */
package unnamed;

public final class AppVersionInfo {

    /** APP版本信息 device_info to json string */
    public static String buildDeviceInfoJson() {
        JsonObject obj = new JsonObject();

        try {
            obj.put("source", "6");
            obj.put("version", AppConfig.midletVersion);
            obj.put("install_id", AppConfig.appName);
            obj.put("phone_model", "");
            obj.putBoolean("signed", false);
        } catch (DataTransferException e) {
            // A failed put skips the later fields, and the string is still returned with those
            // added before.
            e.printStackTrace();
        }

        return obj.toString();
    }
}
