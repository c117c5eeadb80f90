/*
 * Parses one JSON record into public fields for a post that concerns the current user, plus an
 * optional quoted reply. The constructor does all the work in a fixed order: scalar fields first,
 * then the optional "text_reply" object, then the top-level "at" mention list, and last
 * "comment_ids". Each mention list turns "[@i]" placeholders in its text into "@name" and adds one
 * ContactRecord per entry, in array order.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class AboutMeTweet{
	public String id;
	public String statusId;
	public String favoriteId;
	public String userId;
	public String userName;
	public String text;
	public String createdAt;
	/** 评论ID */
	public Hashtable commentIds;
	/** 提到的人 */
	public Vector mentions;

	public boolean isNew;
	
	public String replyText;
	public String replyUserName;
	public Vector replyMentions;
	private JsonArray atList;

	public AboutMeTweet(String in) throws JsonException{
		commentIds=new Hashtable();
		mentions=new Vector();
		replyMentions=new Vector();
		isNew=false;
		JsonObject jsonobject=new JsonObject(in);
		id=jsonobject.getString("id");
		statusId=jsonobject.getJsonObject("statuses").getString("id");
		// favoriteId is not read from the input. It always starts as an empty string.
		favoriteId="";
		userId=jsonobject.getJsonObject("user").getString("id");
		userName=jsonobject.getJsonObject("user").getString("name");
		text=jsonobject.getString("text");
		createdAt=jsonobject.getString("created_at");
		// This is true only when "new" is exactly the string "1". Values such as "0" or "true"
		// give false.
		isNew=jsonobject.getString("new").equals("1");
		JsonObject reply=new JsonObject(jsonobject.getString("text_reply"));
		// When "text_reply" parses to an empty object, replyText and replyUserName stay null and
		// replyMentions stays empty.
		if (reply.length() > 0){
			replyText=reply.getString("text");
			replyUserName=reply.getJsonObject("user").getString("name");
			atList=new JsonArray(reply.getString("at"));
			int count=atList.length();
			for (int i = 0; i < count; i++){
				IdNamePair pair=new IdNamePair(atList.get(i));
				ContactRecord record=new ContactRecord();
				record.userId=pair.userId;
				record.displayName=pair.userName;
				// The placeholder number is the array position. For "hi [@0]" with entry 0 named
				// Amy, the text becomes "hi @Amy". The closing bracket keeps "[@1]" from matching
				// inside "[@10]".
				replyText=CommonUtils.replaceAll(replyText, new StringBuffer("[@").append(i).append("]").toString(), new StringBuffer("@").append(record.displayName).toString());
				replyMentions.addElement(record);
			}
		}
		// atList is reused here, so the reply's mention array is replaced by the top-level one.
		atList=new JsonArray(jsonobject.getString("at"));
		int count=atList.length();
		for (int i = 0; i < count; i++){
			IdNamePair pair=new IdNamePair(atList.get(i));
			ContactRecord record=new ContactRecord();
			record.userId=pair.userId;
			record.displayName=pair.userName;
			text=CommonUtils.replaceAll(text, new StringBuffer("[@").append(i).append("]").toString(), new StringBuffer("@").append(record.displayName).toString());
			mentions.addElement(record);
		}
		JsonArray commentIdList=new JsonArray(jsonobject.getString("comment_ids"));
		count=commentIdList.length();
		for (int i = 0; i < count; i++){
			// Each id is stored as both key and value, so the table works as a set and a duplicate
			// id leaves a single entry.
			commentIds.put(commentIdList.get(i), commentIdList.get(i));
		}
	}
}
