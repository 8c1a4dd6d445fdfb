/*
 * Authenticates against the human web service and keeps requests authorized through two OkHttp
 * interceptors. The first replaces a placeholder Authorization header with the token from the
 * token store. On a 401 from a URL without "authenticate", the second logs in again with the sync
 * account's saved credentials, unless another thread already refreshed the token; it then saves
 * the new token and resends the request once. Login results update the UserProfile and are
 * returned as a Bundle of token, user id, email and raw JSON. Handling of concurrent 401s is
 * serialized on this instance.
 */
package app.webapp;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.AuthenticationStrategy;
import com.evdabex.rest.RestController;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.AliveAccountAuthenticatorActivity;
import com.evdabex.sync.api.interfaces.IHumanWebApp;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;

public class TokenAuthenticator extends AuthenticationStrategy<Bundle> {

    private final Context context;
    private final AuthTokenStore tokenStore;

    public TokenAuthenticator(Context context, AuthTokenStore tokenStore) {
        super(tokenStore);
        this.tokenStore = tokenStore;
        this.context = context;
    }

    private Bundle loginWithCredentials(RestController controller, String userName, String password)
            throws IOException, AuthenticatorException {
        // Credential login sends exactly the email and password fields; the null token passed to
        // authenticate selects this path.
        Map<String, String> credentials = new HashMap<>(2);
        credentials.put("email", userName);
        credentials.put("password", password);
        return authenticate(controller, null, credentials);
    }

    private Bundle loginWithToken(RestController controller, String authToken)
            throws IOException, AuthenticatorException {
        return authenticate(controller, authToken, null);
    }

    /**
     * A null authToken selects credential login; otherwise the token is used and creds are
     * ignored. A server error (5xx) becomes an IOException, every other HttpException becomes an
     * AuthenticatorException, and only a 401 yields the invalid-credentials message.
     */
    private Bundle authenticate(RestController controller, String authToken, Map<String, String> creds)
            throws AuthenticatorException, IOException {

        JsonObject jsonResponse;
        try {
            IHumanWebApp authService = getAuthService(controller);
            if (authToken == null) {
                jsonResponse = WebAppService.executeAndGetBody(authService.authenticate(creds));
            } else {
                jsonResponse = WebAppService.executeAndGetBody(authService.tempAuthenticate(authToken));
            }
        } catch (HttpException e) {
            Logger2.i(e, "Error authenticating");
            // Without a response there is no status code to inspect, so only the generic failure
            // message can be reported.
            if (e.response() == null) {
                throw new AuthenticatorException(AliveECGApp.getAppContext().getString(StringResources.authentication_failed));
            } else if (e.response().code() == 401) {
                throw new AuthenticatorException(AliveECGApp.getAppContext().getString(StringResources.invalid_credentials));
            } else {
                ErrorReporter.INSTANCE.logError(AliveECGApp.getAppContext().getString(StringResources.authentication_failed) + " " + e.response().code() + " " + e);
                // Codes of 500 and above become an IOException, the same type network errors use;
                // for example, 503 gives the failure message followed by "503", while 403 becomes
                // an AuthenticatorException carrying 403.
                if (e.response().code() >= 500) {
                    throw new IOException(AliveECGApp.getAppContext().getString(StringResources.authentication_failed) + " " + e.response().code());
                }
                throw new AuthenticatorException(AliveECGApp.getAppContext().getString(StringResources.authentication_failed) + " " + e.response().code());
            }
        }

        // the response carries the auth token, so its content is not logged
        Logger2.d("JSON response received");
        // These three fields must be present; JsonObject.get returns null for a missing member, so
        // getAsString then fails.
        String userId = jsonResponse.get("public_id").getAsString();
        String authTokenReceived = jsonResponse.get("auth_token").getAsString();
        String userName = jsonResponse.get("email").getAsString();

        // Maintain a User Profile with the most recent info from the server
        synchronized (UserProfile.lock) {
            // The update and save happen under UserProfile.lock; a fresh profile is filled from
            // the JSON rather than loading the stored one.
            UserProfile profile = new UserProfile();
            try {
                profile.updateFromJson(jsonResponse);
                // When emrStatus is 2, the hide-notice flag is set before saving.
                if (profile.emrStatus == 2) {
                    profile.emrStatusHideNotice = true;
                }
                profile.save();
                Logger2.d("UserProfile from server.");
            } catch (ParseException e) {
                // A parse failure leaves the profile unsaved but does not fail the login, and the
                // Bundle is still returned.
                Logger2.i(e, "Error parsing user profile.  Very surprising");
            }
        }

        Logger2.d("Successful authentication");
        Bundle bundle = new Bundle();
        // The token goes under the AccountManager token key, so callers read it with the standard
        // constant.
        bundle.putString(AccountManager.KEY_AUTHTOKEN, authTokenReceived);
        bundle.putString("userid", userId);
        bundle.putString("email", userName);
        bundle.putString("user_json", jsonResponse.toString());
        return bundle;
    }

    private static IHumanWebApp getAuthService(RestController controller){
        return controller.getWebService(IHumanWebApp.class);
    }

    private Response addAuthorizationHeader(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // This placeholder value marks requests that want the stored token filled in.
        String placeHolder = originalRequest.header("Authorization");

        if("RestController.autoAuthtoken".equals(placeHolder)) {
            // retrieve the current authToken from the token store and add the authorization header
            Request.Builder requestBuilder = originalRequest.newBuilder().removeHeader("Authorization");

            String authToken = tokenStore.getToken();
            // With no stored token, the request goes out with no Authorization header at all, so
            // retryOnUnauthorized will not retry a resulting 401.
            if(authToken != null) {
                requestBuilder.header("Authorization", authToken);
            } else {
                Log.w("ContentValues", "Auto-Authtoken was requested, but no token was stored! Auth Header removed");
            }

            Request authorizedRequest = requestBuilder.build();
            return chain.proceed(authorizedRequest);
        } else {
            // Requests with no header, or with a literal token, pass through unchanged.
            return chain.proceed(originalRequest);
        }
    }

    private Response retryOnUnauthorized(RestController controller, Interceptor.Chain chain)
            throws IOException {
        // Because this interceptor is added after addAuthorizationHeader, chain.request() here
        // already carries the real token rather than the placeholder.
        Response originalResponse = chain.proceed(chain.request());

        // handle 401 unauthorized responses
        if(originalResponse.code() == 401 && (null != chain.request().header("Authorization")) &&
                !chain.request().url().toString().contains("authenticate")) {

            // close originalResponse to free up alive ResponseBody (otherwise we'll leak a connection)
            if(null != originalResponse.body()) {
                originalResponse.close();
            }

            // retry a potentially recoverable auth error by re-authenticating and re-sending the request
            Request authorizableRequest = chain.request();
            // This is the token the failed request actually used; it is non-null because the
            // condition above checked the header.
            String oldToken = authorizableRequest.header("Authorization");
            Logger2.warn("Possibly-recoverable auth error: %s", originalResponse);
            Logger2.d("Bad Auth token received");
            // Threads that waited here find the token already refreshed and skip logging in again.
            synchronized (this) {
                try {
                    String currentToken = tokenStore.getToken();
                    Logger2.d("Comparing auth tokens");
                    String freshToken;
                    // If the store still holds the token that just failed, nobody has refreshed it
                    // yet and a new login is needed; otherwise another thread has replaced it and
                    // that token is reused.
                    if(oldToken.equals(currentToken)) {
                        Logger2.d("Attempting re-authentication");
                        AccountHelper syncAccount = AccountHelper.findAccount(context);
                        if(null == syncAccount) {
                            // The account can vanish between request and retry, for example after
                            // a logout, and this aborts the retry as an IOException.
                            throw new IOException("No Account found.  Did user log out during request?");
                        }
                        String userName = syncAccount.getUserName();
                        String password = syncAccount.getPassword();

                        // Re-login uses the credentials saved on the sync account; authenticate
                        // turns a 401 here into an AuthenticatorException, which is handled below.
                        Bundle authBundle = loginWithCredentials(controller, userName, password);
                        freshToken = authBundle.getString(AccountManager.KEY_AUTHTOKEN);
                        // update the auth token in the account
                        tokenStore.setToken(freshToken);
                    } else {
                        Logger2.d("No need for re-authentication");
                        freshToken = currentToken;
                    }
                    // A null token means no retry is made, and control falls through to return the
                    // original response.
                    if(null != freshToken) {
                        Logger2.d("Retrying Request with new token");
                        // The retried request is built from this interceptor's input request, so
                        // only the Authorization header changes.
                        Request newRequest = chain.request().newBuilder()
                                // remove any placeholder "Authorization"="RestController.autoAuthtoken" requests
                                .removeHeader("Authorization")
                                .addHeader("Authorization", freshToken)
                                .build();
                        // The retry response is returned without being checked again, so a second
                        // 401 reaches the caller.
                        return chain.proceed(newRequest);
                    }
                } catch (AuthenticatorException e) {
                    // A credential rejection cannot be fixed by retrying, so the app is told
                    // through a broadcast carrying an intent for AliveAccountAuthenticatorActivity
                    // with the user's email and a confirm-credentials flag.
                    Logger2.i(e, "Couldn't re-authenticate due to an auth problem.   Notifying App");
                    // trigger app-wide notification and exception
                    Intent authIntent = new Intent(AliveECGApp.getAppContext(), AliveAccountAuthenticatorActivity.class);
                    AccountHelper syncAccount = AccountHelper.findAccount(AliveECGApp.getAppContext());
                    authIntent.putExtra("email", syncAccount.getUserName());
                    authIntent.putExtra("confirmCredentials", true);
                    Bundle loginOptions = new Bundle();
                    loginOptions.putParcelable(AccountManager.KEY_INTENT, authIntent);
                    Intent broadcast = new Intent("com.evdabex.aliveecg.ACTION_UNAUTHORIZED_PERMANENT");
                    broadcast.putExtra(AccountManager.KEY_INTENT, authIntent);
                    AliveECGApp.getInstance().broadcastIntent(broadcast);
                    // rethrow as an IOException to match existing exception handling
                    throw new IOException(e);
                } catch(IOException|HttpException e) {// catch IOException or HttpException
                    Logger2.i(e, "Failed to re-authenticate with old token.");
                    // Network or HTTP failures during re-login surface as an IOException wrapping
                    // the cause.
                    throw new IOException(e);
                } finally {
                    // close originalResponse to free up alive ResponseBody (otherwise we'll leak a connection)
                    if(null != originalResponse.body()) {
                        // Runs on every exit, including a successful retry; it closes only the
                        // original response, not the one returned from the retry.
                        originalResponse.body().close();
                    }
                }
            }
        }
        // pass down originalResponse for all other response codes
        return originalResponse;
    }

    @Override
    protected void configureHttpClient(RestController controller, OkHttpClient.Builder builder){
        // Order matters: the header-filling interceptor must come first so that the retry
        // interceptor sees, and compares, the real token.
        builder.interceptors().add(chain -> TokenAuthenticator.this.addAuthorizationHeader(chain));
        builder.interceptors().add(chain -> TokenAuthenticator.this.retryOnUnauthorized(controller, chain));
    }

    @Override
    public Bundle authenticateWithCredentials(RestController restController, String username, String password) throws IOException, HttpException {
        try {
            return loginWithCredentials(restController, username, password);
        } catch (AuthenticatorException e) {
            // Only the message is carried into the IOException; the original exception is not
            // attached as its cause.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public Bundle authenticateWithToken(RestController restController, String authToken) throws IOException, HttpException {
        try {
            return loginWithToken(restController, authToken);
        } catch (AuthenticatorException e) {
            // Same conversion as for credential login.
            throw new IOException(e.getMessage());
        }
    }
}
