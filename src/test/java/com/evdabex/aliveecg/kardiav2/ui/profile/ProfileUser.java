package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.sync.SignedInUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A user as sign-in leaves one: an account, a complete profile with its public id and plan status,
 * on a device that may set exact alarms.
 */
final class ProfileUser {

    /** A member's plan is KardiaCare, paid until its end date; anyone else's is basic. */
    static Application signIn(boolean member) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SignedInUser.signIn(app, "ann@example.com");
        UserProfile profile = new UserProfile().load2();
        profile.publicId = "user-1";
        profile.firstName = "Ann";
        profile.lastName = "Lee";
        profile.dob = 0L;
        profile.height = 170f;
        profile.gender = 1;
        profile.setConnectionJson(member ? "{\"status\":\"basic\",\"kardiaCareStatus\":\"kardia_care_active\","
                + "\"nextBillingDate\":\"2027-06-01\",\"subscriptionEndsAt\":\"2027-06-01\"}" : "{\"status\":\"basic\"}");
        profile.save();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        return app;
    }

    /** The app's start for that user, from the splash to the main screen on the given tab. */
    static ActivityController<MainActivity> startOnTab(int tab) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        main.get().selectNavItem(tab);
        settle();
        return main;
    }

    /** Runs the main looper while the app's background work (database, network) finishes. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    private ProfileUser() {
    }
}
