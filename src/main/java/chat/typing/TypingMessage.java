/*
 * Typing-indicator chat event whose type comes from the TypingState and whose JSON body holds a
 * fresh random "tid" plus the conversation and sender IDs.
 */
package chat.typing;

import com.obrenor.clientcore.model.enums.TypingState;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message telling whether a user is typing in a conversation.
 */
public class TypingMessage extends ChatMessage {

  private final String conversationId;
  private final String senderId;
  private final TypingState typingState;

  public TypingMessage(String conversationId, String senderId, TypingState typingState) {
    this.conversationId = conversationId;
    this.senderId = senderId;
    this.typingState = typingState;
  }

  @Override
  public String getEventType() {
    // Any state other than ON or OFF gives an empty string; a null typingState throws
    // NullPointerException.
    switch (typingState) {
      case ON:
        return "text:typing:on";
      case OFF:
        return "text:typing:off";
      default:
        return "";
    }
  }

  @Override
  JSONObject buildJson() throws JSONException {
    return new JSONObject()
      .put("tid", UUID.randomUUID().toString())
      .put("cid", conversationId)
      .put("from", senderId);
  }
}
