package com.evdabex.aliveecg.presenter.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The welcome's record button sets up the EKG device, from its choice of device, then opens the recorder and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class WelcomeToKardiaTest {

    @Test
    public void recordingAfterTheDeviceSetupOpensTheRecorder() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
        WelcomeToKardia welcome = Robolectric.buildActivity(WelcomeToKardia.class).setup().get();
        welcome.findViewById(R.id.recordEcgButton).performClick();
        Intent setup = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(EkgDeviceOnboardingActivity.class.getName(), setup.getComponent().getClassName());
        // The setup opens on its choice of device, without the buttons of its later prompts.
        EkgDeviceOnboardingActivity devices = Robolectric.buildActivity(EkgDeviceOnboardingActivity.class, setup).setup().get();
        ShadowLooper.idleMainLooper();
        String choice = Screens.texts(devices.findViewById(android.R.id.content));
        for (int button : new int[]{R.id.optionButton, R.id.continueButton}) {
            assertFalse(choice, choice.contains(((TextView) devices.findViewById(button)).getText()));
        }

        shadowOf(welcome).receiveResult(setup, Activity.RESULT_OK, null);
        assertEquals(ConsumerEkgActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
