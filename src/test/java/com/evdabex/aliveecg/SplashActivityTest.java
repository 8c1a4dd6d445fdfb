package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdabex.sync.AliveAccountAuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The program starts: the app comes up and the splash screen sends a user without an account to sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class SplashActivityTest {

    @Test
    public void startWithoutAccountOpensSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AliveAccountAuthenticatorActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The notification prompt is answered Allow: sign-in opens once, not again when the splash resumes. */
    @Test
    public void allowingNotificationsOpensSignInOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        int request = shadowOf(controller.get()).getLastRequestedPermission().requestCode;
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.get().onRequestPermissionsResult(request, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        ShadowLooper.idleMainLooper();
        int signIns = 0;
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            signIns += next.getComponent() != null && AliveAccountAuthenticatorActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, signIns);
    }
}
