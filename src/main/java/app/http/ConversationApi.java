/*
 * Declares Retrofit REST calls for conversations, users, devices, RTC sessions and conversation
 * events. The paths are relative to the base URL of the Retrofit instance. Every method sends
 * three headers: Authorization, a trace-id header and User-Agent. The argument filling the
 * trace-id header carries different names across methods. Each method returns an unexecuted Call
 * that the caller runs synchronously or asynchronously.
 */
package app.http;

import com.obrenor.clientcore.model.conversation.Conversation;
import com.obrenor.clientcore.model.events.Event;
import com.obrenor.clientcore.model.user.User;

import app.messaging.info.RtcCreateInfo;
import app.messaging.info.RtcMuteInfo;
import app.messaging.info.TextMessageInfo;
import app.messaging.info.TypedTextMessageInfo;
import app.messaging.response.RtcCreateResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConversationApi {

  /**
   * The conversationToken argument is sent in the trace-id header, not as a credential.
   */
  @GET("beta/conversations/{conversation_id}")
  Call<Conversation> getConversation(
      @Header("Authorization") String token,
      @Header("X-Nexmo-Trace-Id") String conversationToken,
      @Header("User-Agent") String userAgent,
      @Path("conversation_id") String conversationId);

  /**
   * Fetches one user by id; the refreshToken argument fills the trace-id header.
   */
  @GET("beta/users/{user_id}")
  Call<User> getUser(
      @Header("Authorization") String token,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("user_id") String id);

  /**
   * Returns Call<Void> because only the response status matters for a deletion.
   */
  @DELETE("beta/devices/{device_id}")
  Call<Void> deleteDevice(
      @Header("Authorization") String token,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("device_id") String id);

  /**
   * Creates an RTC session in a conversation; the request body is serialized by the configured
   * converter.
   */
  @POST("beta/conversations/{conversation_id}/rtc")
  Call<RtcCreateResponse> createRtc(
      @Header("Authorization") String bearerToken,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("conversation_id") String conversationId,
      @Body RtcCreateInfo rtcCreateInfo);

  @HTTP(method = "DELETE", path = "beta/conversations/{conversation_id}/rtc/{rtc_id}")
  Call<Void> deleteRtc(
      @Header("Authorization") String bearerToken,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("conversation_id") String conversationId,
      @Path("rtc_id") String rtcId,
      @Query("from") String from,
      @Query("originating_session") String sessionId);

  /**
   * The only call on the beta2 path. Every filter is a nullable query parameter that Retrofit
   * omits when null, so callers pass just the ones they need. For example, only pageSize 20 and an
   * order yields those two parameters. The result is one page of events.
   */
  @GET("beta2/conversations/{conversation_id}/events")
  Call<com.obrenor.clientcore.model.PageResponse<Event>> getEvents(
      @Header("Authorization") String bearerToken,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("conversation_id") String conversationId,
      @Query("start_id") Integer startId,
      @Query("end_id") Integer endId,
      @Query("page_size") Integer pageSize,
      @Query("order") String order,
      @Query("cursor") String cursor,
      @Query("event_type") String eventType);

  /**
   * This and the next two methods post to the same events endpoint and differ only in the body
   * type serialized.
   */
  @POST("beta/conversations/{conversation_id}/events")
  Call<Void> postRtcEvent(
      @Header("Authorization") String bearerToken,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("conversation_id") String conversationId,
      @Body RtcMuteInfo rtcMuteInfo);

  @POST("beta/conversations/{conversation_id}/events")
  Call<Void> postMessageEvent(
      @Header("Authorization") String bearerToken,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("conversation_id") String conversationId,
      @Body TextMessageInfo textMessageInfo);

  /**
   * Sends a TypedTextMessageInfo body, despite the method name.
   */
  @POST("beta/conversations/{conversation_id}/events")
  Call<Void> postMemberEvent(
      @Header("Authorization") String bearerToken,
      @Header("X-Nexmo-Trace-Id") String refreshToken,
      @Header("User-Agent") String userAgent,
      @Path("conversation_id") String conversationId,
      @Body TypedTextMessageInfo textMessageInfo);
}
