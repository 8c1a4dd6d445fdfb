package com.evdabex.rest;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.util.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;

/**
 * An abstract base for creating a strategy for authenticating HTTP REST connections
 */
public abstract class AuthenticationStrategy<ResponseType> {

  // Place to save the authentication token between runs
  protected final AuthTokenStore authTokenStore;

  /***
   * Authentication Strategy base class constructor
   * @param authTokenStore — the place we should save auth tokens between runs
   */
  protected AuthenticationStrategy(AuthTokenStore authTokenStore) {
    // Every request reads this store through addAuthHeader, so a token saved later applies to the
    // next call without rebuilding the http client.
    this.authTokenStore = authTokenStore;
  }

  /**
   * A method that modifies a HTTP client being created to include the
   * necessary authentication headers/infrastructure needed to have
   * automatic '"Authentication" header' functionality via HEADER_AUTO_AUTHTOKEN
   * @param builder — the http client builder that needs modification to add
   *                 the needed header injection and token saving/restoring
   */
  protected abstract void configureHttpClient(RestController forRestController, OkHttpClient.Builder builder);

  /**
   * Method to authenticate with the server, while generating a new token
   * @param restController the RestController making the request
   * @param userName the requested login name (or email)
   * @param password the requested password
   * @return the expected login response from this authentication strategy
   * @throws IOException from communication
   */
  public abstract ResponseType authenticateWithCredentials(
      RestController restController, String userName, String password)
      throws IOException, HttpException;

  /**
   * Method to authenticate with the server, using only the token — No server credential authentication
   * @param restController the RestController making the request
   * @param token the token to use for the authentication
   * @return the expected login response from this authentication strategy
   * @throws IOException from communication
   */
  public abstract ResponseType authenticateWithToken(RestController restController, String token)
      throws IOException, HttpException;

  /**
   * A helper method to give child classes a way to add a "'Authentication' header" to
   * a given request chain
   * @param chain — the request chain we're processing
   * @return a new response that has the auth header injected
   * @throws IOException if proceeding with the request chain fails
   */
  protected Response addAuthHeader(
      Interceptor.Chain chain, RestController forRestController,
      String authPrefix)
      throws IOException {
    Request  request = chain.request();

    // check if request wants us to supply an auth token
    boolean autoInsertAuthtoken = "RestController.autoAuthtoken".equals(
        request.header("Authorization"));

    // Only a request whose Authorization value is exactly the placeholder is rebuilt; any other
    // request, including one with a real Authorization value, is passed on unchanged.
    Request authRequest;
    if (autoInsertAuthtoken) {
      // replace the "Authorization" header with the real token
      Request.Builder b = request.newBuilder()
          .removeHeader("Authorization"); // remove the placeholder (must be first!)

      // get the auth token string from the provider
      String token = this.authTokenStore.getToken();

      // With no stored token the placeholder is still removed, so the server gets no Authorization
      // header rather than the placeholder text.
      if (token != null) {
        // The prefix is joined to the token with nothing in between: prefix "Bearer " and token
        // "abc" give "Bearer abc". A null prefix sends the bare token.
        b.header("Authorization",
            authPrefix != null ? authPrefix + token : token); // set the auth header
      } else {
        // this will cause an auth to failed request, but this might be intended to logout
        // (Thus, we will just pass back the request without an auth header)
        Log.w(TAG, "Auto-Authtoken was requested, but no token was stored! Auth Header removed");
      }
      authRequest = b.build();
    } else {
      // just pass throught the original request
      authRequest = request;
    }
    // The rebuilt request, not the original, is what continues down the chain.
    return chain.proceed(authRequest);
  }

  private static final String TAG = "ContentValues";
}
