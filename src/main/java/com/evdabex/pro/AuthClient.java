/*
 * Authenticates a team member with HTTP Basic credentials. authenticateWithCredentials builds a
 * Basic header value, fetches the profile with it on the io scheduler and blocks until the result
 * arrives. When the call succeeds, that header value is saved in the shared token store.
 * configureHttpClient adds an interceptor that passes every request through the base class's
 * addAuthHeader.
 */
package com.evdabex.pro;

import okhttp3.Credentials;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.AuthenticationStrategy;
import com.evdabex.rest.RestController;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Response;

import retrofit2.HttpException;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

class AuthClient extends AuthenticationStrategy<TeamMember> {

    private final AuthTokenStore client;

    AuthClient(AuthTokenStore client) {
        super(client);
        this.client = client;
    }

    private void storeToken(String token, TeamMember me) throws Exception {
        client.setToken(token);
    }

    private Response intercept(RestController rc, Interceptor.Chain chain) throws IOException {
        return addAuthHeader(chain, rc, null);
    }

    /**
     * OkHttp's Credentials.basic returns "Basic " followed by the Base64 of name:password.
     */
    String buildCredentials(String name, String password) {
        return Credentials.basic(name, password);
    }

    @Override
    protected void configureHttpClient(RestController rc, OkHttpClient.Builder client) {
        client.interceptors()
              .add((chain) -> this.intercept(rc, chain));
    }

    @Override
    public TeamMember authenticateWithCredentials(RestController rc,
                                                  String name,
                                                  String password) throws IOException, HttpException {
        // The Basic header value serves as the token. It is sent to getProfile and is the exact
        // string stored afterwards.
        String token = buildCredentials(name, password);
        // subscribeOn moves the request onto the io scheduler, but blockingGet still holds the
        // caller until the profile arrives or the error is rethrown. storeToken runs only on
        // success.
        return rc.getWebService(EcgApi.class)
                 .getProfile(token)
                 .doOnSuccess((m) -> storeToken(token, m))
                 .subscribeOn(Schedulers.io())
                 .blockingGet();
    }

    @Override
    public TeamMember authenticateWithToken(RestController rc,
                                            String token) throws IOException, HttpException {
        return null;
    }

}
