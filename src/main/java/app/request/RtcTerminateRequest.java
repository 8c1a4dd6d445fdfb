/*
 * Ends an RTC session by asking the conversation API to delete it. The session is identified by
 * conversation, rtc and member ids, plus an optional session id.
 */
package app.request;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RtcTerminateRequest extends HttpRequest<Void> {

  private final static String TAG = "g8.i";

  // Properties
  private final String conversationId;
  private final String rtcId;
  private final String memberId;
  /**
   * Separate from the session id in RequestContext. Both are sent, and this one may be null
   * because the constructor does not mark it non-null.
   */
  private final String sessionId;

  public RtcTerminateRequest(@NonNull final String conversationId, @NonNull final String rtcId,
                             @NonNull final String memberId, final String sessionId,  @NonNull final ApiCallback<Void> callback) {
    super(callback);
    DebugLogger.debug(TAG, "RtcTerminateRequest:RtcTerminateRequest() with conversationId: " + conversationId + " rtcId: " + rtcId + " memberId: " + memberId + " sessionId: " + sessionId);
    DebugLogger.debug(TAG, "RtcTerminateRequest:RtcTerminateRequest() with conversationId: " + conversationId + " rtcId: " + rtcId);
    this.conversationId = conversationId;
    this.rtcId = rtcId;
    this.memberId = memberId;
    this.sessionId = sessionId;
  }

  @Override
  public String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "RtcTerminateRequest:send() retrofit: " + retrofit);

    // Hangup (delete) Rtc
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);

    // Argument order matters: the context's session id comes third and the stored sessionId last,
    // after the conversation, rtc and member ids.
    Call<Void> call = conversationRetrofit.deleteRtc(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(), this.conversationId, this.rtcId, this.memberId, this.sessionId);
    call.enqueue(createCallback());

    // The response is Void, so the callback's success carries no data.
    return getRequestId();
  }
}
