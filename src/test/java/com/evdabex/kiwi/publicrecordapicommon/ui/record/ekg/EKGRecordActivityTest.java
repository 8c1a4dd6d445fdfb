package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.api.EvdaBexDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import analytics.AuthKitInitializer;

import migration.BaseDevice;
import sdk.ekg.repository.EkgRecordContract;

/**
 * Once the recording kit is started for the user, as the splash screen starts it, the record flow
 * opened through the kit's record contract shows the recording screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class EKGRecordActivityTest {

    @Test
    public void opensOnTheRecordingScreen() {
        AuthKitInitializer.INSTANCE.initialize(UserProfile.load()).subscribe();
        ShadowLooper.idleMainLooper();
        Intent intent = new EkgRecordContract().createIntent(RuntimeEnvironment.getApplication(), EvdaBexDevice.TRIANGLE);
        EKGRecordActivity activity = Robolectric.buildActivity(EKGRecordActivity.class, intent).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(BaseDevice.navHostFragment);
        assertEquals(BaseDevice.recordingDestination, host.getNavController().getCurrentDestination().getId());
    }
}
