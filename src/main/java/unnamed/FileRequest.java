/*
 * Builds JSON text with md5, size and a fixed category "0". If put throws a DataTransferException,
 * the trace is printed and the partly filled object is still returned as text.
 */
package unnamed;

public final class FileRequest {

    public String md5;

    public String size;

    public final String toJson() {
        final JsonObject json = new JsonObject();
        try {
            json.put("md5", this.md5);
            json.put("size", this.size);
            json.put("category", "0");
        } catch (final DataTransferException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
