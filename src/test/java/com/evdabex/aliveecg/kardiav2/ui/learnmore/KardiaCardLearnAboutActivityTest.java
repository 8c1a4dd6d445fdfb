package com.evdabex.aliveecg.kardiav2.ui.learnmore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** From settings, the learn-about pages open on the first page and page on with the buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class KardiaCardLearnAboutActivityTest {

    @Test
    public void settingsOpenTheFirstPageAndTheSecondButtonPagesOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KardiaCardLearnAboutActivity.class);
        intent.putExtra("IS_FROM_SETTING", true);
        KardiaCardLearnAboutActivity activity = Robolectric.buildActivity(KardiaCardLearnAboutActivity.class, intent).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.nav_host_fragment)).getNavController();
        assertEquals(ResourceIds.learn_about_first_page, nav.getCurrentDestination().getId());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.panel_action_button).getVisibility());

        Screens.tap(activity.findViewById(ResourceIds.panel_secondary_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ResourceIds.learn_about_second_page, nav.getCurrentDestination().getId());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.panel_tertiary_button).getVisibility());
    }
}
