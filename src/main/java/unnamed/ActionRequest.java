/*
 * Serializes action and statusId into a JSON string under the keys act and id. If put throws
 * DataTransferException, the exception is printed and the JSON built so far is returned.
 */
package unnamed;

public final class ActionRequest {

    public String action;
    public String statusId;

    public final String toQuery() {
        JsonObject json = new JsonObject();
        try {
            json.put("act", this.action);
            json.put("id", this.statusId);
        } catch (DataTransferException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public ActionRequest() {
        super();
    }


}
