package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.api.EvdaBexDevice;
import com.evdabex.ecg.record.RecordedEkgs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import analytics.AuthKitInitializer;

import migration.BaseDevice;
import sdk.ekg.R;
import sdk.ekg.repository.EkgRecordContract;

/**
 * Once the recording kit is started for the user, as the splash screen starts it, the record flow
 * opened through the kit's record contract records the recorder's input on its recording screen,
 * goes through its steps and returns its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class EKGRecordActivityTest {

    @Rule
    public RecordedEkgs.Input folder = new RecordedEkgs.Input();

    @Test
    public void recordsTheInputAndReturnsOkAfterItsSteps() throws Exception {
        AuthKitInitializer.INSTANCE.initialize(UserProfile.load()).subscribe();
        ShadowLooper.idleMainLooper();
        RecordedEkgs.recorder(folder.newFile("ecg.txt"));
        EkgRecordContract contract = new EkgRecordContract();
        EKGRecordActivity activity = recordThroughItsSteps(contract.createIntent(RuntimeEnvironment.getApplication(), EvdaBexDevice.TRIANGLE));
        assertTrue(activity.isFinishing());
        assertTrue(contract.parseResult(shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent()));
    }

    /**
     * Opens the record flow on its recording screen, records until the recording is complete, then
     * taps through its steps: done, symptoms, activity and the sent screen's complete.
     */
    private static EKGRecordActivity recordThroughItsSteps(Intent intent) throws InterruptedException {
        EKGRecordActivity activity = Robolectric.buildActivity(EKGRecordActivity.class, intent).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(BaseDevice.navHostFragment);
        assertEquals(BaseDevice.recordingDestination, host.getNavController().getCurrentDestination().getId());
        for (int i = 0; i < 40 && host.getNavController().getCurrentDestination().getId() == BaseDevice.recordingDestination; i++) {
            RecordedEkgs.idle(1);
        }
        assertEquals(R.id.recordingComplete, host.getNavController().getCurrentDestination().getId());
        for (int step : new int[]{R.id.detailButton, R.id.detailButton, R.id.detailButton, R.id.actionButton}) {
            if (host.getNavController().getCurrentDestination().getId() == R.id.symptomCheck) {
                String symptoms = com.evdabex.sync.Screens.texts(host.getChildFragmentManager().getPrimaryNavigationFragment().requireView());
                assertFalse(symptoms, symptoms.contains("Label"));
            }
            com.evdabex.sync.Screens.tap(host.getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(step));
            RecordedEkgs.idle(1);
        }
        return activity;
    }
}
