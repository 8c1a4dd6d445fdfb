package com.evdabex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

/**
 * Device onboarding resumes setup at milestone 1: the success screen shows, and its Next opens the
 * 6-lead lesson and closes setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TriangleSetupActivityTest {

    @Test
    public void milestoneOneOpensTheSuccessScreenWhoseNextStartsTheLesson() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriangleSetupActivity.class)
                .putExtra("onboarding_milestone", 1);
        TriangleSetupActivity activity = Robolectric.buildActivity(TriangleSetupActivity.class, intent).setup().get();
        assertEquals(ResourceIds.setupSuccessFragment, activity.navController.getCurrentDestination().getId());

        Screens.tap(activity.findViewById(ResourceIds.action));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Triangle6LeadManualActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
