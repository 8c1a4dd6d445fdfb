package com.evdabex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import device.DeviceType;

/**
 * Choosing the 6L device in device onboarding resumes setup at milestone 1: the success screen shows,
 * and its Next, at least 48dp wide, opens the 6-lead lesson and closes setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TriangleSetupActivityTest {

    @Test
    public void milestoneOneOpensTheSuccessScreenWhoseNextStartsTheLesson() throws InterruptedException {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
        AppPreferencesActivity.setOnboardingMilestone(1);
        EkgDeviceOnboardingActivity onboarding = Robolectric.buildActivity(EkgDeviceOnboardingActivity.class).setup().get();
        Screens.tap(Screens.row(onboarding.getWindow().getDecorView(), DeviceType.TRIANGLE.getName()));
        TriangleSetupActivity activity = Screens.open(TriangleSetupActivity.class, onboarding);
        assertEquals(ResourceIds.setupSuccessFragment, activity.navController.getCurrentDestination().getId());

        View next = activity.findViewById(ResourceIds.action);
        assertTrue(next.getWidth() >= 48 * activity.getResources().getDisplayMetrics().density);
        Screens.tap(next);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Triangle6LeadManualActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
