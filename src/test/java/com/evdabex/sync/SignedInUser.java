package com.evdabex.sync;

import android.content.Context;
import android.content.Intent;

/** Stores an account the way the sign-in screen does once the server has accepted the user. */
public final class SignedInUser {
    public static void signIn(Context context, String email) {
        AliveAccountActivity.createAccountIntent(context, email, "secret", "user-1", "token-1", new Intent());
    }
}
