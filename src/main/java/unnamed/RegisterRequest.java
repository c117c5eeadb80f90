/*
 * Serializes mobile, zoneCode and password into a JSON string. If put throws
 * DataTransferException, the exception is printed and the JSON built so far is returned.
 */
package unnamed;

public final class RegisterRequest {

    public String mobile;
    public String zoneCode;
    public String password;
    /**
     * toQuery reads only the first three names.
     */
    private String[] fieldNames = {"mobile", "zone_code", "password",
                                    "realname", "source", "password", "gender"};

    public final String toQuery() {
        JsonObject json = new JsonObject();
        try {
            json.put(fieldNames[0], this.mobile);
            json.put(fieldNames[1], this.zoneCode);
            json.put(fieldNames[2], this.password);
        } catch (DataTransferException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
