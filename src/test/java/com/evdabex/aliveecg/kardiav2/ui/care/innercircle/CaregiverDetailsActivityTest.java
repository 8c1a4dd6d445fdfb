package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.data.models.Caregiver;
import com.google.gson.Gson;

import com.evdabex.sync.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A caregiver row opens its details, and Edit leads to the edit form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class CaregiverDetailsActivityTest {

    @Test
    public void detailsShowTheCaregiverAndEditOpensTheForm() {
        Caregiver caregiver = new Caregiver("user-1");
        caregiver.name = "Ann Lee";
        caregiver.email = "ann@example.com";
        caregiver.reportIntervalDays = 7;
        caregiver.shareFields = "EKG";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaregiverDetailsActivity.class);
        intent.putExtra("care_giver_details", new Gson().toJson(caregiver));
        CaregiverDetailsActivity activity = Robolectric.buildActivity(CaregiverDetailsActivity.class, intent).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.caregiverNavHost)).getNavController();
        assertEquals(R.id.caregiverDetailsFragment, nav.getCurrentDestination().getId());
        assertEquals("Ann Lee", ((TextView) activity.findViewById(ResourceIds.detailsName)).getText().toString());

        Screens.tap(activity.findViewById(ResourceIds.editButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.caregiverEditFragment, nav.getCurrentDestination().getId());
    }
}
