package com.evdabex.onboarding;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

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

/** The 6-lead lesson opens on its first screen, and its Next moves to the second. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class Triangle6LeadManualActivityTest {

    @Test
    public void opensOnTheFirstScreenAndSkipShowsTheSecond() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Triangle6LeadManualActivity.class);
        Triangle6LeadManualActivity activity = Robolectric.buildActivity(Triangle6LeadManualActivity.class, intent).setup().get();
        assertEquals(ResourceIds.screen1, activity.navController.getCurrentDestination().getId());
        assertEquals("Take a 6-Lead EKG", activity.headingView.getText().toString());

        assertEquals("Next", ((TextView) activity.findViewById(ResourceIds.action)).getText().toString());
        Screens.tap(activity.findViewById(ResourceIds.action));
        ShadowLooper.idleMainLooper();
        assertEquals(ResourceIds.screen2, activity.navController.getCurrentDestination().getId());
    }
}
