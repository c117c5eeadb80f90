package unnamed;

/**
 * Reply of /photo/bp_upload.json, both to the first request (6021) and to each chunk (6022).
 */
public final class UploadResult {
	public boolean uploaded;
	public String sessionId;
	public String imageId;
	public String imageSrc;

	/**
	 * A malformed reply throws DataTransferException; missing keys leave null or false.
	 */
	public UploadResult(String json) throws DataTransferException {
		JsonObject data = new JsonObject(json);
		this.sessionId = data.getString("upload_id");
		this.uploaded = data.getBoolean("uploaded");
		this.imageId = data.getString("id");
		this.imageSrc = data.getString("src");
	}

	public String toString() {
		return new StringBuffer("upload_id=").append(this.sessionId).append(" uploaded=").append(this.uploaded)
				.append(" id=").append(this.imageId).append(" src=").append(this.imageSrc).toString();
	}
}
