package com.evdabex.aliveecg.automaticreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.sync.Screens;
import com.evdabex.sync.SignedInUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The automatic-review welcome: learn more names the plan's review types, back returns, close ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class WelcomeToHTKCACRTest {

    @Test
    public void learnMoreNamesTheReviewTypesAndCloseEnds() {
        SignedInUser.signIn(RuntimeEnvironment.getApplication(), "ann@example.com");
        new UserProfile().load2().setConnectionJson("{\"status\":\"active\",\"autoOverreadDeterminations\":[\"AFIB\"]}").save();
        WelcomeToHTKCACR welcome = Robolectric.buildActivity(WelcomeToHTKCACR.class).setup().get();
        NavHostFragment host = (NavHostFragment) welcome.getSupportFragmentManager().findFragmentById(R.id.welcomeNavHost);
        String shown = Screens.texts(welcome.getWindow().getDecorView()); // the purchase screens' continue button, which this screen does not wire, and the BP legend
        assertFalse(shown, shown.contains("Continue") || shown.contains("Blood pressure categories"));

        Screens.tap(welcome.findViewById(R.id.scroll_third_button));
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.learnMoreDestination, host.getNavController().getCurrentDestination().getId());
        String types = ((TextView) welcome.findViewById(R.id.detail_title_text)).getText().toString();
        assertTrue(types, types.contains(welcome.getString(R.string.afib2)));

        welcome.findViewById(R.id.detail_action_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.whatsNewDestination, host.getNavController().getCurrentDestination().getId());

        // learn more again after the system back from it
        Screens.tap(welcome.findViewById(R.id.scroll_third_button));
        ShadowLooper.idleMainLooper();
        welcome.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.whatsNewDestination, host.getNavController().getCurrentDestination().getId());
        Screens.tap(welcome.findViewById(R.id.scroll_third_button));
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.learnMoreDestination, host.getNavController().getCurrentDestination().getId());
        welcome.findViewById(R.id.detail_action_button).performClick();
        ShadowLooper.idleMainLooper();
        Screens.tap(welcome.findViewById(R.id.scroll_fourth_icon));
        ShadowLooper.idleMainLooper();
        assertTrue(welcome.isFinishing());
    }
}
