/*
 * Implements the auth token store on top of the sync account, looking the account up again through
 * AccountHelper on every read, write or clear. When no account exists, writes and clears do
 * nothing beyond logging a warning, and reads return null.
 */
package app.webapp;

import android.content.Context;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.sync.AccountHelper;

import logging.Logger2;

/**
 * Stores the authentication token for the app in the sync account
 */
public class AccountTokenStore implements AuthTokenStore {
    private final Context context;

    public AccountTokenStore(Context context) {
        this.context = context;
    }

    private AccountHelper getSyncAccount() {
        return AccountHelper.findAccount(context);
    }

    @Override
    public void setToken(String token) {
        AccountHelper account = getSyncAccount();
        if (account != null) {
            account.saveAuthToken(token);
        } else {
            Logger2.warn("writeAuthToken(): No Account Available.");
        }
    }

    @Override
    public String getToken() {
        AccountHelper account = getSyncAccount();
        if (account != null) {
            return account.getAuthToken();
        } else {
            Logger2.warn("readAuthToken(): No Account available");
            // A null token makes the authorization interceptor in TokenAuthenticator send the
            // request with no Authorization header.
            return null;
        }
    }

    @Override
    public void clear() {
        AccountHelper account = getSyncAccount();
        if (account != null) {
            account.invalidateAuthToken();
        } else {
            Logger2.warn("clear(): No Account Available.");
        }
    }
}
