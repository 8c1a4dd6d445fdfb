package com.evdabex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdabex.aliveecg.AppIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.StringResources;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import com.evdabex.sync.Screens;

/**
 * The device manual opens on its first device step, and Next moves to the second, which says how to record; Next goes on
 * through every page to the last, which shows neither Back nor Next, and whose Done closes the manual.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TriangleManualActivityTest {

    @Test
    public void nextGoesThroughEveryPageToTheLastWhoseDoneCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriangleManualActivity.class);
        TriangleManualActivity activity = Robolectric.buildActivity(TriangleManualActivity.class, intent).setup().get();
        assertEquals(ResourceIds.deviceStepOneFragment, activity.navController.getCurrentDestination().getId());

        Screens.tap(activity.findViewById(ResourceIds.nextText));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // taps a second apart
        assertEquals(ResourceIds.deviceStepTwoFragment, activity.navController.getCurrentDestination().getId());
        assertEquals(activity.getString(StringResources.deviceStepTwoSubtitle), activity.subtitleText.getText().toString());
        assertEquals("Start a recording in the app, then hold your device as shown and keep still until the recording ends.",
                ((TextView) activity.findViewById(ResourceIds.triangle_intro_text)).getText().toString());

        for (int page = 3; page <= 6; page++) {
            Screens.tap(activity.nextText);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(ResourceIds.completed, activity.navController.getCurrentDestination().getId());
        assertEquals(View.GONE, activity.backText.getVisibility());
        assertEquals(View.GONE, activity.nextText.getVisibility());
        Screens.tap(activity.findViewById(AppIds.doneButton));
        assertTrue(activity.isFinishing());
    }
}
