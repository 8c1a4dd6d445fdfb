/*
 * Defines the HTTP layer: setters hold the host and tokens that sendRequest later uses when
 * running a typed request against a base path.
 */
package app.http;

import android.content.Context;

import com.google.gson.Gson;

import app.request.HttpRequest;

public interface HttpManager {
  <T> String sendRequest(Context context, HttpRequest<T> request, String path, Gson gson);

  void setRestEnvironmentHost(String restEnvironmentHost);

  void setSessionToken(String sessionToken);

  void setRefreshToken(String refreshToken);

  void setAuthToken(String authToken);

  void clearAuthToken();
}
