/*
 * Reads the "id" and "name" fields of a JSON string into two string fields.
 */
package unnamed;

public final class IdNamePair {
	public String userId;
	public String userName;
	private String[] keys = { "id", "name" };
	
	public IdNamePair(String jsonStr) {
		JsonObject jo = new JsonObject(jsonStr);
		this.userId = jo.getString(keys[0]);
		this.userName = jo.getString(keys[1]);
	}
}
