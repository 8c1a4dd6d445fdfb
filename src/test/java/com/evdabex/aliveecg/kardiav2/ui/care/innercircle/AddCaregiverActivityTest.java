package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The add-caregiver flow opens on the name and email step, with no step to go back to. Next reads
 * the caregivers on file from the encrypted database, whose key store Robolectric lacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class AddCaregiverActivityTest {

    @Test
    public void opensOnTheFirstOfFourSteps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCaregiverActivity.class);
        AddCaregiverActivity activity = Robolectric.buildActivity(AddCaregiverActivity.class, intent).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.addCaregiverNavHost)).getNavController();
        assertEquals(ResourceIds.addCaregiverFragment, nav.getCurrentDestination().getId());
        // The first step's indicator: there is no step to go back to.
        assertFalse(activity.findViewById(ResourceIds.addCaregiverCancel).isEnabled());
    }
}
