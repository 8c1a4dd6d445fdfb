package com.evdabex.aliveecg.kardiav2.ui.bp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The blood-pressure legend, as the reading's detail screen opens it: each category opens its article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class BpLegendTest {

    @Test
    public void eachCategoryOpensItsArticle() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.signIn(app, "ann@example.com");
        BpLegend legend = Robolectric.buildActivity(BpLegend.class, new Intent(app, BpLegend.class)).setup().get();
        ShadowActivity shadow = shadowOf(legend);
        // The legend alone: none of the membership welcome's texts.
        String shown = Screens.texts(legend.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Blood pressure categories") && !shown.contains("Welcome to Premium") && !shown.contains("Share reports"));

        legend.findViewById(ResourceIds.arrowIcon).performClick();
        assertEquals(Intent.ACTION_VIEW, shadow.peekNextStartedActivity().getAction());
        assertEquals("https://www.mayoclinic.org/diseases-conditions/low-blood-pressure/symptoms-causes/syc-20355465",
                shadow.getNextStartedActivity().getDataString());
        legend.findViewById(ResourceIds.labelText).performClick();
        assertEquals("https://www.mayoclinic.org/diseases-conditions/high-blood-pressure/in-depth/blood-pressure/art-20050982",
                shadow.getNextStartedActivity().getDataString());
        legend.findViewById(ResourceIds.unitText).performClick();
        assertEquals("https://www.mayoclinic.org/diseases-conditions/high-blood-pressure/expert-answers/hypertensive-crisis/faq-20058491",
                shadow.getNextStartedActivity().getDataString());

        legend.findViewById(ResourceIds.iconImage).performClick();
        assertEquals(true, legend.isFinishing());
    }
}
