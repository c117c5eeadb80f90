/*
 * Serializes a status id, text and optional comment id into a JSON string; comment_id is added
 * only when set, and on DataTransferException the trace is printed and the fields put so far are
 * returned.
 */
package unnamed;

public final class StatusRequest {
  public String statusId;
  public String text;
  public String commentId;

  public StatusRequest() {
  }

  public final String toJson() {
    JsonObject json = new JsonObject();
    try {
      json.put("statuses_id", this.statusId);
      json.put("text", this.text);
      if (this.commentId != null) {
        json.put("comment_id", this.commentId);
      }
    } catch (DataTransferException e) {
      e.printStackTrace();
    }
    return json.toString();
  }
}
