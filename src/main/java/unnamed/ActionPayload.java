/*
 * Serializes action and itemId into JSON text under the keys act and id; a failed put is printed,
 * not thrown.
 */
package unnamed;

public final class ActionPayload {

	public String action;
	public String itemId;

	public final String toJson() {
		final JsonObject json = new JsonObject();
		try {
			json.put("act", this.action);
			json.put("id", this.itemId);
		}
		catch (final JsonException ex) {
			ex.printStackTrace();
		}
		return json.toString();
	}
}
