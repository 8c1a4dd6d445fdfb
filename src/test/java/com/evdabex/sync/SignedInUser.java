package com.evdabex.sync;

import android.content.Context;
import android.content.Intent;

import com.evdabex.aliveecg.UserProfile;

/** Stores an account the way the sign-in screen does once the server has accepted the user. */
public final class SignedInUser {
    public static void signIn(Context context, String email) {
        // The e-mail is in the profile before the account exists, or the start's clean-up of
        // accounts without one (AliveECGApp.removeStaleAccounts, on a background thread) takes it.
        UserProfile profile = new UserProfile().load2();
        profile.email = email;
        profile.save();
        AliveAccountActivity.createAccountIntent(context, email, "secret", "user-1", "token-1", new Intent());
    }
}
