/*
 * Posts a plain text message from a member to a conversation and reports success or failure to the
 * callback. The text goes into a TypedTextMessageInfo tagged with the type "text".
 */
package app.request;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import app.messaging.info.TypedTextMessageInfo;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class SendTextMessageRequest extends HttpRequest<Void> {

  private final static String TAG = "g8.k";

  // Properties
  private final String conversationId;
  private final String memberId;
  private final String text;

  public SendTextMessageRequest(@NonNull final String conversationId, @NonNull final String memberId, @NonNull final String text,
                                @NonNull final ApiCallback<Void> callback) {
    super(callback);
    // Logs the ids only; the message text stays out of the debug log.
    DebugLogger.debug(TAG, "SendTextMessageRequest:SendTextMessageRequest() conversationId: " + conversationId + " memberId: " + memberId);
    this.conversationId = conversationId;
    this.memberId = memberId;
    this.text = text;
  }

  @Override
  public String send(@NonNull Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "SendTextMessageRequest:send() retrofit: " + retrofit);

    // Send message
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);
    // The fixed "text" type sets this body apart from custom events, which use "custom:" plus a
    // name.
    TypedTextMessageInfo typedTextMessageInfo = new TypedTextMessageInfo(this.memberId, "text", this.text);
    // postMemberEvent carries the body; the conversation id is passed as a separate argument.
    Call<Void> call = conversationRetrofit.postMemberEvent(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(), this.conversationId, typedTextMessageInfo);
    call.enqueue(createCallback());

    // Returns while the call is still queued.
    return getRequestId();
  }
}
