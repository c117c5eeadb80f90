/*
 * Builds a JSON request body that holds statusId under the single key statuses_id.
 */
package unnamed;

public final class StatusIdRequest {
	public String statusId;
	
	public final String buildBody() {
		final JsonObject data = new JsonObject();
		
		try {
			data.put("statuses_id", statusId);
		}
		catch (DataTransferException e) {
			e.printStackTrace();
		}

		return data.toString();
	}

	
}
