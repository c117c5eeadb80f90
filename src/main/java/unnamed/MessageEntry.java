/*
 * Parses one notification JSON string into display fields. The constructor uses the kind value to
 * pick the title text and a source object. It then replaces each [@i] placeholder in the title
 * with @ and the name at position i of the mention array, collecting one ContactRecord per
 * mention. When a non-empty source exists, the same is done for the reply text and replyMentions.
 * The constructor declares DataTransferException and catches nothing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 消息条目
 * 
 */
public final class MessageEntry {
	/**
	 * 消息ID
	 */
	public String id;

	/**
	 * 关联推文
	 */
	public String statusId;

	/**
	 * 关联用户
	 */
	public String userId;

	/**
	 * 内容
	 */
	public String title;

	/**
	 * Set to empty by the constructor and not otherwise filled here.
	 */
	public String summary;

	/**
	 * 创建时间
	 */
	public String createdAt;

	/**
	 * The constructor does not touch extras or flagged.
	 */
	public Hashtable extras = new Hashtable();

	public Vector mentions = new Vector();

	public boolean flagged = false;

	public String replyText;

	public String replyUserName;

	public Vector replyMentions = new Vector();

	/**
	 * Holds the title's mention array, then is reused for the source's array.
	 */
	private JsonArray mentionList;

	/**
	 * 构造函数
	 */
	public MessageEntry(final String json) throws DataTransferException {
		final JsonObject data = new JsonObject(json);

		id = data.getString("id");

		statusId = data.getString("statuses_id");
		userId = data.getObject("user").getString("id");

		summary = "";
		createdAt = data.getString("created_at");

		int type = data.getInt("kind");
		JsonObject source;

		source = null;

		// Kinds other than 1, 3, 5 and 6 leave both title and source null. Kind 5 has no mention
		// array, and kind 6 takes its source from reply_source.
		switch (type) {
		case 1:
			title = new StringBuffer("我评论")
					.append(data.getObject("user").getString("name"))
					.append("道：").append(
							data.getObject("opt").getObject("comment")
									.getString("text")).toString();
			// The statuses value is a string that is parsed as a second JSON object.
			source = new JsonObject(data.getObject("opt").getString("statuses"));
			mentionList = new JsonArray(data.getObject("opt").getObject(
					"comment").getString("at"));

			break;
		case 3:
			title = new StringBuffer("我评论中提到").append(
					data.getObject("user").getString("name")).append("：")
					.append(
							data.getObject("opt").getObject("comment")
									.getString("text")).toString();
			source = new JsonObject(data.getObject("opt").getString("statuses"));
			mentionList = new JsonArray(data.getObject("opt").getObject(
					"comment").getString("at"));

			break;
		case 5:
			title = new StringBuffer("我提到").append(
					data.getObject("user").getString("name")).toString();
			source = new JsonObject(data.getObject("opt").getString("statuses"));

			break;
		case 6:
			title = new StringBuffer("我回复：").append(
					data.getObject("opt").getObject("comment").getString("text"))
					.toString();
			source = new JsonObject(data.getObject("opt").getString("reply_source"));
			mentionList = new JsonArray(data.getObject("opt").getObject("comment").getString("at"));

			break;
		}

		int i, j;

		j = 0;
		
		if (mentionList != null) {
			j = mentionList.length();
		}

		for (i = 0; i < j; i++) {
			final IdNamePair pair = new IdNamePair(mentionList.get(i));

			final ContactRecord record = new ContactRecord();

			record.userId = pair.userId;
			record.displayName = pair.userName;

			// Placeholders are numbered by array position: with names A and B, "[@0] and [@1]"
			// becomes "@A and @B".
			title = CommonUtils.replaceAll(
					title, new StringBuffer("[@").append(i).append("]")
							.toString(), new StringBuffer("@").append(
							record.displayName).toString());

			mentions.addElement(record);
		}
		
		// The reply fields stay null unless the kind has a source object and it has entries.
		if (source != null && source.size()  > 0) {
			// 设置回复
	
	        replyText = source.getString("text");
	        
	        replyUserName = source.optString("name");
	        
			// An empty name falls back to user.name when the user object exists.
			if (replyUserName.equals("")) {
				final JsonObject user = source.optObject("user");
				
				if (user != null) {
					replyUserName = user.getString("name");
				}
			}
	
	        mentionList = new JsonArray(source.getString("at"));
	        
	        j = mentionList.length();
	
	        for (i = 0; i < j; i++) {
	        	final IdNamePair pair = new IdNamePair(mentionList.get(i));
	        	
	        	final ContactRecord record = new ContactRecord();
	        	
	        	record.userId = pair.userId;
	        	record.displayName = pair.userName;
	
	        	replyText = CommonUtils.replaceAll(
	        			replyText, new StringBuffer("[@").append(i).append("]")
	        					.toString(), new StringBuffer("@").append(
	        					record.displayName).toString());
	
	        	replyMentions.addElement(record);
	        }
		}
	}
}
