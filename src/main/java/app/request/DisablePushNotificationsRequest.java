/*
 * Asks the conversation API to delete this device's registration, using a device id read once at
 * construction, and reports the outcome to the caller's callback asynchronously.
 */
package app.request;

import android.content.Context;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import app.identity2.DeviceInfo;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DisablePushNotificationsRequest extends HttpRequest<Void> {

  private static final String TAG = "g8.a";

  // Properties
  private final String deviceId;

  public DisablePushNotificationsRequest(@NonNull final Context context, @NonNull final ApiCallback<Void> callback) {
    super(callback);
    // Resolved in the constructor rather than in send, so the id is fixed for the life of the
    // request even if it is sent later.
    this.deviceId = DeviceInfo.getUniqueId(context);
    DebugLogger.debug(TAG, "DisablePushNotificationsRequest:DisablePushNotificationsRequest() " + this.toString());
  }

  @Override
  public String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "DisablePushNotificationsRequest:send() retrofit: " + retrofit);

    // Call service
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);
    Call<Void> call = conversationRetrofit.deleteDevice(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(), this.deviceId);
    call.enqueue(createCallback());

    // Returns at once with the request id; success or failure arrives later through the enqueued
    // callback.
    return getRequestId();
  }
}
