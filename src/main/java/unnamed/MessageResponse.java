/*
 * Reads the "msg" string from a JSON reply, falling back to a fixed placeholder text when parsing
 * fails.
 */
package unnamed;

public final class MessageResponse {
	public String message;
	private String[] keys = new String[]{"msg"};
	
	public MessageResponse(String json) {
		super();
		try {
			this.message = new JsonObject(json).getString(this.keys[0]);
		}
		catch(Exception e) {
			System.out.println("ResponseMessage getModel error");
			this.message = "无效数据";
		}
	}
}
