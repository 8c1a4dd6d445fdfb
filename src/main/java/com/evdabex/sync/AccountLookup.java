package com.evdabex.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountLookup {

    private final Context context;

    public AccountLookup(Context context) {
        this.context = context;
    }

    /**
     * Get an AccountHelper for the first account of the app's account type.
     *
     * @return AccountHelper or null if there is no account of that type.
     */
    public AccountHelper findAccount() {
        Context applicationContext = context.getApplicationContext();
        AccountManager manager = AccountManager.get(applicationContext);
        // getAccountsByType returns an empty array rather than null. Only the first account is
        // used when several exist, and none yields null, so callers must check.
        Account[] logins = manager.getAccountsByType(AccountHelper.getAccountType(context));
        if ( logins.length > 0 ) {
            return new AccountHelper(context, manager, logins[0]);
        }
        return null;
    }
}
