/*
 * Posts a named custom event with a map of data to a conversation on behalf of a member. It reuses
 * the text-message body type, with a prefixed event name.
 */
package app.request;

import java.util.HashMap;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import app.messaging.info.TextMessageInfo;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class SendCustomEventRequest extends HttpRequest<Void> {

  private final static String TAG = SendTextMessageRequest.class.getName();

  // Properties
  private final String conversationId;
  private final String memberId;
  private final String eventName;
  private final HashMap eventData;

  public SendCustomEventRequest(@NonNull String conversationId, @NonNull String memberId, @NonNull String eventName, @NonNull HashMap<String, Object> eventData,
                                @NonNull final ApiCallback<Void> callback) {
    super(callback);
    // Only conversationId and memberId are logged; the event name and data are not.
    DebugLogger.debug(TAG, "SendTextMessageRequest:SendCustomEventRequest() conversationId: " + conversationId + " memberId: " + memberId);
    this.conversationId = conversationId;
    this.memberId = memberId;
    this.eventName = eventName;
    this.eventData = eventData;
  }

  @Override
  public String send(@NonNull Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "SendTextMessageRequest:send() retrofit: " + retrofit);

    // Send message
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);
    // The wire type is "custom:" plus the event name, so eventName "typing" becomes
    // "custom:typing".
    TextMessageInfo textMessageInfo = new TextMessageInfo(this.memberId, "custom:" + eventName, eventData);
    // Sent through postMessageEvent, whereas plain text messages use postMemberEvent.
    Call<Void> call = conversationRetrofit.postMessageEvent(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(), this.conversationId, textMessageInfo);
    call.enqueue(createCallback());

    // The request id is returned immediately; the Void result reaches the callback later.
    return getRequestId();
  }
}
