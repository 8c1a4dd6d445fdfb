/*
 * Base for one-shot API calls. Each subclass builds a Retrofit call in send, enqueues the callback
 * from createCallback, and returns the request id made at construction. That callback turns an
 * HTTP success into onSuccess with the body, and every other outcome into onError with a
 * ConversationApiError.
 */
package app.request;

import java.io.IOException;
import java.util.UUID;

import androidx.annotation.NonNull;

import conversation.ApiCallback;
import conversation2.ConversationApiError;
import logging.DebugLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class HttpRequest<T> {

  // Properties
  private final ApiCallback<T> callback;
  private final String requestId;


  HttpRequest(@NonNull final ApiCallback<T> callback) {
    this.callback = callback;
    // A fresh random UUID for each instance, so each request gets its own id.
    this.requestId = UUID.randomUUID().toString();
  }

  String getRequestId() {
    return requestId;
  }

  Callback<T> createCallback() {
    return new Callback<T>() {
              @Override
              public void onFailure(@NonNull final Call<T> call, @NonNull final Throwable t) {
                DebugLogger.error(this.getClass().getName(), "HttpRequest:send():onFailure: " + t);
                callback.onError(ConversationApiError.create(this.getClass().getName() + " failed", t.getMessage()));
              }

              @Override
              public void onResponse(@NonNull final Call<T> call, @NonNull final Response<T> response) {
                DebugLogger.debug(this.getClass().getName(), "HttpRequest:send():onResponse: " + response);
                // Success means a 2xx status; the body may be null, as it is for Void responses.
                if (response.isSuccessful()) {
                  callback.onSuccess(response.body());
                } else {
                  try {
                    // Uses the error body text as the detail, or null when there is no error body.
                    callback.onError(ConversationApiError.create(this.getClass().getName() + " failed", response.errorBody() != null ? response.errorBody().string() : null));
                  } catch (IOException e) {
                    // Reading the error body failed, so the HTTP status message is used instead.
                    callback.onError(ConversationApiError.create(this.getClass().getName() + " failed", response.message()));
                  }
                }
              }
            };
  }

  public ApiCallback<T> getCallback() {
    return callback;
  }


  // Abstract public methods
  public abstract String send(@NonNull final Retrofit retrofit, @NonNull RequestContext requestContext);

}
