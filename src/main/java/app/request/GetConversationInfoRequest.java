/*
 * Fetches one conversation by id from the conversation API and hands the parsed Conversation to
 * the callback. The auth header, client id and session id come from the RequestContext at send
 * time.
 */
package app.request;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import com.obrenor.clientcore.model.conversation.Conversation;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class GetConversationInfoRequest extends HttpRequest<Conversation> {

  private final static String TAG = "g8.b";

  // Properties
  private final String conversationId;

  public GetConversationInfoRequest(@NonNull final String conversationId, @NonNull final ApiCallback<Conversation> callback) {
    super(callback);
    DebugLogger.debug(TAG, "GetConversationInfoRequest:GetConversationInfoRequest() conversationId: " + conversationId);
    this.conversationId = conversationId;
  }

  @Override
  public String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "GetConversationInfoRequest:send() retrofit: " + retrofit);

    // Call service
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);
    // Header values are read from requestContext at this point, so a context updated between
    // construction and send is what the server sees.
    Call<Conversation> call = conversationRetrofit.getConversation(requestContext.getAuthHeader(), requestContext.getClientId(),  requestContext.getSessionId(), this.conversationId);
    call.enqueue(createCallback());

    // Returns the id generated in HttpRequest's constructor while the call is still in flight.
    return getRequestId();
  }
}
