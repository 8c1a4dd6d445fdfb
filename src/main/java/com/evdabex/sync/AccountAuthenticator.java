/*
 * Serves the Android account framework for this app's single account type. It refuses a second
 * account, hands out a cached or freshly fetched auth token, and falls back to a sign-in screen
 * when the stored credentials fail. Token and password storage go through AccountHelper and login
 * calls go to WebAppService. A failed login both returns the sign-in intent to the framework and
 * broadcasts it to the app. Removal approval waits for SyncManager to finish scheduling a logout
 * before the framework gets its answer.
 */
package com.evdabex.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;

import app.webapp.WebAppService;
import logging.Logger2;

import java.io.IOException;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;
    private final Handler handler;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
        // The Handler binds to the looper of the thread that builds the authenticator; addAccount
        // posts its toast through it so the toast runs on that thread rather than the calling one.
        this.handler = new Handler();
    }
    /**
     * Creates an intent to log into an ECG account for an app.
     * @param context The caller's context
     * @return The intent
     */
    public static Intent createLoginIntent(Context context, String accountName, String userId, String password, String authToken) {
         // Delegates to AliveAccountActivity.createAccountIntent, passing a fresh empty Intent as
         // the base.
         return AliveAccountActivity.createAccountIntent(context, accountName, userId, password, authToken, new Intent());
    }
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        Logger2.debug("addAccount()");
        Bundle reply = new Bundle();
        // Restrict account creation to just one account in this app.

        if (AccountHelper.hasAccount(context)) {
            // Show error code
            reply.putInt(AccountManager.KEY_ERROR_CODE, Activity.RESULT_FIRST_USER);
            reply.putString(AccountManager.KEY_ERROR_MESSAGE, "Only one account allowed");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AccountAuthenticator.this.context, StringResources.oneAccountAllowed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Otherwise the framework launches the sign-in activity, which receives the response
            // object so it can report the outcome back to the framework.
            Intent i = new Intent(context, AliveAccountAuthenticatorActivity.class);
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            reply.putParcelable(AccountManager.KEY_INTENT, i);
        }
        return reply;
    }
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
            Account account, Bundle options) {
        Logger2.debug("confirmCredentials()");
        // Returns null without using the response object.
        return null;
    }
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Logger2.debug("editProperties()");
        throw new UnsupportedOperationException();
    }
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        Logger2.debug("getAccountRemovalAllowed");
        // The base class decides whether removal is allowed; this override only reacts when it
        // gets a plain yes/no answer.
        Bundle result = super.getAccountRemovalAllowed(response, account);
        if (result.containsKey(AccountManager.KEY_BOOLEAN_RESULT) && !result.containsKey(AccountManager.KEY_INTENT)) {
            Logger2.debug("getAccountRemovalAllowed: had a result but no intent");
            boolean isRemovalAllowed = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            if (isRemovalAllowed) {
                Logger2.debug("getAccountRemovalAllowed: Scheduling logout.");
                // blockingAwait holds this callback until the logout is scheduled, so the
                // framework does not get the removal answer before that.
                SyncManager.getInstance().scheduleLogout().blockingAwait();
            } else {
                Logger2.warn("Remove account is not allowed!");
            }
            // The logout broadcast goes out whether or not removal was allowed, as long as the
            // result held a boolean and no intent.
            AliveECGApp.getInstance().broadcastAction("com.evdabex.aliveecg.ACTION_LOGOUT");
        } else {
            Logger2.warn("DO NOT CONTAINS NEEDED!");
        }
        return result;
    }
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) throws NetworkErrorException {
        Logger2.debug("getAuthToken()");
        // If the caller requested an authToken type we don't support, then
        // return an error
        if (!authTokenType.equals(context.getString(StringResources.accountType))) {
            Logger2.debug("Invalid Authtoken type! " + authTokenType);
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        // Extract the username and password from the Account Manager, and
        // ask the server for an authenticated auth token.
        final AccountHelper helper = AccountHelper.findAccount(context);
        String authToken = helper.getAuthToken();
        // A token found in the in-memory cache or in AccountManager is returned at once, without a
        // network call.
        String cachedAuthToken = authToken;
        if (cachedAuthToken != null) {
            Logger2.debug("Had cached auth token !");
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountHelper.getAccountType(context));
            result.putString(AccountManager.KEY_AUTHTOKEN, cachedAuthToken);
            return result;
        }
        Logger2.info("Had no cached token.  Attempting to auth again");
        String password = helper.getPassword();
        if (password != null) {
            String accountName = helper.getUserName();
            String userId = null;
            try {
                // If this throws, authToken keeps the null it had from the cache lookup, so the
                // isEmpty check below fails and the code drops through to the sign-in prompt.
                BaseBundle userInfo = WebAppService.getInstance().authenticateWithCredentials(accountName, password);
                authToken = userInfo.getString(AccountManager.KEY_AUTHTOKEN);
                userId = userInfo.getString("userid");
            } catch (IOException e) {
                Logger2.error(e, "Couldn't auth! Setting failed result");
            }
            if (!TextUtils.isEmpty(authToken)) {
                // The fresh token is stored through saveAuthToken, and the bundle returns the
                // string that saveAuthToken hands back.
                String encryptedAuthToken = helper.saveAuthToken(authToken);
                if (!TextUtils.isEmpty(userId)) {
                    // A missing or empty userid leaves the stored user id as it was.
                    helper.setUserId(userId);
                }
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountHelper.getAccountType(context));
                result.putString(AccountManager.KEY_AUTHTOKEN, encryptedAuthToken);
                return result;
            }
        }
        Logger2.info("getAuthToken(): Could not authenticate with stored credentials!");
        // If we get here, then we couldn't authenticate with the stored credentials - so we
        // need to re-prompt the user for them. We do that by creating
        // an intent to display our AuthenticatorActivity.
        final Intent intent = new Intent(context, AliveAccountAuthenticatorActivity.class);
        intent.putExtra("email", account.name);
        intent.putExtra("authtokenType", authTokenType);
        intent.putExtra("confirmCredentials", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        // The same sign-in intent is also broadcast under the unauthorized action, so app
        // components listening for it can start the prompt themselves.
        final Intent intentEv = new Intent("com.evdabex.aliveecg.ACTION_UNAUTHORIZED_PERMANENT");
        intentEv.putExtra(AccountManager.KEY_INTENT, intent);
        AliveECGApp.getInstance().broadcastIntent(intentEv);
        return bundle;
    }
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Logger2.debug("getAuthTokenLabel()");
        return null;
    }
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
            Account account, String[] features) {
        Logger2.debug("hasFeatures()");
        final Bundle result = new Bundle();
        // Reports every requested feature as unsupported, whatever the list holds.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
            Account account, String authTokenType, Bundle options) {
        Logger2.debug("updateCredentials()");
        return null;
    }
}
