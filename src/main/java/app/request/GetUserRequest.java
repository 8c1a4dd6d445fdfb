/*
 * Fetches a single user by id from the conversation API and delivers the User to the callback, or
 * an error built by HttpRequest.
 */
package app.request;

import androidx.annotation.NonNull;

import app.http.ConversationApi;
import com.obrenor.clientcore.model.user.User;
import conversation.ApiCallback;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Retrofit;

public class GetUserRequest extends HttpRequest<User> {

  private final static String TAG = "g8.d";

  // Properties
  private final String userId;

  public GetUserRequest(@NonNull final String userId, @NonNull final ApiCallback<User> callback) {
    super(callback);
    DebugLogger.debug(TAG, "GetUserRequest:GetUserRequest() userId: " + userId);
    // The user id is kept as given; nothing checks that it is non-empty.
    this.userId = userId;
  }

  @Override
  public String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext) {
    DebugLogger.debug(TAG, "GetUserRequest:send() retrofit: " + retrofit);

    // Call service
    final ConversationApi conversationRetrofit = retrofit.create(ConversationApi.class);
    // The auth header is null when no token was set on the context, and it is passed along as null
    // in that case.
    Call<User> call = conversationRetrofit.getUser(requestContext.getAuthHeader(), requestContext.getClientId(), requestContext.getSessionId(), this.userId);
    call.enqueue(createCallback());

    return getRequestId();
  }
}
