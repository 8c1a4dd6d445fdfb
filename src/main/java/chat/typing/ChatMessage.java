/*
 * Base for chat events: subclasses name an event type and build a JSON body. On a JSONException,
 * toJson prints the stack trace and returns null.
 */
package chat.typing;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatMessage {

  public enum Status {
    SUCCESS,
    ILLEGAL_ARGS,
    CONNECTION_ERROR,
    GENERAL_ERROR
  }

  public abstract String getEventType();


  public JSONObject toJson() {
    try {
      return buildJson();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  abstract JSONObject buildJson() throws JSONException;
}
