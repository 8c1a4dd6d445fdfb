/*
 * Reports a member's mute state for an RTC session by posting an RtcMuteInfo event to the
 * conversation. The call is typed Void, so success carries no data to the callback.
 */
package app.request;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import app.media.MuteState;
import app.messaging.info.RtcMuteInfo;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RtcMuteRequest extends HttpRequest<Void> {

  private final static String TAG = "g8.h";

  // Properties
  private final String conversationId;
  private final String rtcId;
  private final String memberId;
  private final MuteState muteState;

  public RtcMuteRequest(@NonNull final String conversationId, @NonNull final String rtcId, @NonNull final String memberId,
                        @NonNull final MuteState muteState, @NonNull final ApiCallback<Void> callback) {
    super(callback);
    // Logs every argument at construction, so the requested state can be traced before send runs.
    DebugLogger.debug(TAG, "RtcMuteRequest:RtcMuteRequest() conversationId: " + conversationId + " rtcId: " + rtcId + " memberId: " + memberId + " muteState: " + muteState);
    this.conversationId = conversationId;
    this.rtcId = rtcId;
    this.memberId = memberId;
    this.muteState = muteState;
  }

  @Override
  public String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "RtcMuteRequest:send() retrofit: " + retrofit);

    // Post mute state of the Rtc
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);

    // The argument order here is memberId, rtcId, muteState, which differs from the constructor's
    // conversationId, rtcId, memberId order.
    RtcMuteInfo rtcMuteInfo = new RtcMuteInfo(this.memberId, this.rtcId, this.muteState);

    // Goes through postRtcEvent with the conversation id beside the body; enqueue runs the call
    // off the calling thread.
    Call<Void> call = conversationRetrofit.postRtcEvent(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(), this.conversationId, rtcMuteInfo);
    call.enqueue(createCallback());

    return getRequestId();
  }
}
