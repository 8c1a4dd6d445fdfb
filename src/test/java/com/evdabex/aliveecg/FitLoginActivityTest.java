package com.evdabex.aliveecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.evdabex.sync.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Connecting Google Fit asks Google's sign-in for the Fit account; declining is remembered and closes the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class FitLoginActivityTest {

    @Test
    public void connectAsksGoogleSignInAndDeclineIsRemembered() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.BODY_SENSORS,
                Manifest.permission.ACCESS_FINE_LOCATION);
        FitLoginActivity fit = Robolectric.buildActivity(FitLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) fit.getSupportFragmentManager().findFragmentByTag(FitSignInFragment.TAG);
        dialog.getView().findViewById(ResourceIds.idFitConnectButton).performClick();
        Intent signIn = shadowOf(fit).getNextStartedActivity();
        assertTrue(String.valueOf(signIn), signIn != null && signIn.getComponent().getClassName().contains("SignIn"));

        dialog.getView().findViewById(ResourceIds.idFitDeclineButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fit.isFinishing());
        assertEquals(true, AppPreferencesActivity.getDefaultPrefs().getBoolean("fit signin declined", false));
    }
}
