/*
 * Runs requests through a Retrofit client built afresh for each call. The client uses OkHttp with
 * full-body logging and a Gson converter. Every request receives the same RequestContext, which
 * the token setters write into. sendRequest refuses to send when that context has no auth header:
 * it reports an error through the request's callback and returns null.
 */
package app.http;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.content.Context;

import com.google.gson.Gson;

import logging.DebugLogger;
import app.request.HttpRequest;
import app.request.RequestContext;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManagerImpl implements HttpManager {
  private static final String TAG = "f8.a";

  private String restEnvironmentHost;
  /**
   * Shared by every request, so a token set or cleared here affects all later sends.
   */
  private final RequestContext tokenStore = new RequestContext();

  public HttpManagerImpl() {}

  private static Retrofit buildService(String restEnvironmentHost, Gson gson) {
    DebugLogger.debug(
        TAG,
        "HttpManager:buildService() with restEnvironmentHost: "
            + restEnvironmentHost
            + " gson: "
            + gson);
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(DebugLogger.getHttpLogger());
    // BODY level logs headers and bodies of both requests and responses through the app's HTTP
    // logger.
    interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();

    // A null gson falls back to a default Gson instance.
    GsonConverterFactory converterFactory =
        (gson == null) ? GsonConverterFactory.create() : GsonConverterFactory.create(gson);
    // Retrofit rejects a base URL that does not end in "/", so a host of that form fails here.
    return new Retrofit.Builder()
        .baseUrl(restEnvironmentHost)
        .addConverterFactory(converterFactory)
        .client(okHttpClient)
        .build();
  }

  @Override
  public void clearAuthToken() {
    tokenStore.setAuthToken(null);
  }

  @Override
  public void setRefreshToken(String refreshToken) {
    // The refresh token is stored in the context's client id slot.
    tokenStore.setClientId(refreshToken);
  }

  @Override
  public void setAuthToken(String authToken) {
    DebugLogger.debug(TAG, "HttpManager:setAuthToken()");
    tokenStore.setAuthToken(authToken);
  }

  @Override
  public <T> String sendRequest(
      Context context, HttpRequest<T> request, String path, Gson gson) {
    DebugLogger.debug(
        TAG, "HttpManager:sendRequest() with request: " + request + " url: " + path + " gson: " + gson);
    // A null path uses the host from setRestEnvironmentHost, so that host must be set before such
    // calls.
    if (path == null) {
      path = restEnvironmentHost;
    }

    // Without an auth header the request is never sent, and the caller sees only the callback
    // error and a null return.
    if (tokenStore.getAuthHeader() == null) {
      request
          .getCallback()
          .onError(
              conversation2.ConversationApiError.fromAuthResource(
                  context, "The authToken was never initialized."));
      return null; // Not able to run request
    } else {
      // A new client is built for each call, so the path and gson passed to this call decide the
      // base URL and converter.
      return request.send(buildService(path, gson), tokenStore);
    }
  }

  @Override
  public void setSessionToken(String sessionToken) {
    tokenStore.setSessionId(sessionToken);
  }

  @Override
  public void setRestEnvironmentHost(String restEnvironmentHost) {
    DebugLogger.debug(TAG, "HttpManager:setRestEnvironmentHost() with: " + restEnvironmentHost);
    this.restEnvironmentHost = restEnvironmentHost;
  }
}
