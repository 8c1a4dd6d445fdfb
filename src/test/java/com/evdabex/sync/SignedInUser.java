package com.evdabex.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evdabex.aliveecg.UserProfile;

/** Stores an account the way the sign-in screen does once the server has accepted the user. */
public final class SignedInUser {
    public static void signIn(Context context, String email) {
        // The e-mail is in the profile before the account exists, or the start's clean-up of
        // accounts without one (AliveECGApp.removeStaleAccounts, on a background thread) takes it.
        // The public id is the account's, as the server's answer gives it to both.
        UserProfile profile = new UserProfile().load2();
        profile.email = email;
        profile.publicId = "user-1";
        profile.save();
        AliveAccountActivity.createAccountIntent(context, email, "secret", "user-1", "token-1", new Intent());
    }

    /**
     * Signs in a user whose profile is complete and who lets the app post notifications, so that the
     * app's start goes on to the main screen.
     */
    public static void signInWithProfile(Application app, String email) {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        signIn(app, email);
        UserProfile profile = new UserProfile().load2();
        profile.firstName = "Ann";
        profile.lastName = "Lee";
        profile.dob = 0L;
        profile.height = 170f;
        profile.gender = 1;
        profile.save();
    }
}
