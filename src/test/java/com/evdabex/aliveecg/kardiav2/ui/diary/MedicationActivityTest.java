package com.evdabex.aliveecg.kardiav2.ui.diary;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The diary's medication screen opens on the add form for a new entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class MedicationActivityTest {

    @Test
    public void newMedicationOpensTheAddForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicationActivity.class);
        MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class, intent).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.medicationNavHost);
        assertEquals(ResourceIds.medicationAddDestination, host.getNavController().getCurrentDestination().getId());
    }
}
