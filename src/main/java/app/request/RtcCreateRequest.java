/*
 * Creates an RTC session in a conversation by posting the member id, rtc id and SDP offer, and
 * passes the server's RtcCreateResponse to the callback.
 */
package app.request;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import app.messaging.info.RtcCreateInfo;
import app.messaging.response.RtcCreateResponse;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RtcCreateRequest extends HttpRequest<RtcCreateResponse> {

  private final static String TAG = "g8.g";

  // Properties
  private final String conversationId;
  private final String memberId;
  private final String rtcId;
  private final String sdpOffer;

  /**
   * All three ids and the offer are stored as given; none is checked here.
   */
  public RtcCreateRequest(@NonNull final String conversationId, @NonNull final String memberId, @NonNull final String rtcId,
                               @NonNull final String sdpOffer, @NonNull final ApiCallback<RtcCreateResponse> callback) {
    super(callback);
    this.conversationId = conversationId;
    this.memberId = memberId;
    this.rtcId = rtcId;
    this.sdpOffer = sdpOffer;
  }

  @Override
  public String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "RtcCreateRequest:send() retrofit: " + retrofit);

    // Create Rtc
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);

    // The body holds memberId, rtcId and sdpOffer in that constructor order; the conversation id
    // goes to createRtc as a separate argument.
    RtcCreateInfo rtcCreateInfo = new RtcCreateInfo(this.memberId, this.rtcId, this.sdpOffer);

    Call<RtcCreateResponse> call = conversationRetrofit.createRtc(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(), this.conversationId, rtcCreateInfo);
    call.enqueue(createCallback());

    // Returns before the server answers; the response reaches the caller only through the
    // callback.
    return getRequestId();
  }
}
