/*
 * Parses an update-check JSON reply into version, size, date, download URL and remark fields.
 */
package unnamed;

public final class VersionInfo {
	public String version;
	public String fileSize;
	public String publishDate;
	public String downloadUrl;
	public String remark;
	private String[] keys = new String[]{"current_version","file_size","publish_date","download_url","remark"};
	
	public VersionInfo(String text) {
		super();
		try {
			JsonObject json = (new JsonObject(text));
			this.version = json.getString(this.keys[0]);
			this.fileSize = json.getString(this.keys[1]);
			this.publishDate = json.getString(this.keys[2]);
			this.downloadUrl = json.getString(this.keys[3]);
			this.remark = json.getString(this.keys[4]);
			return;
		}
		catch(Exception e) {
		}
		
		// Reached only when parsing throws; fields read before the failure keep their values and
		// the rest stay null.
		System.out.println("ResponseMessage getModel error");
	}
}
