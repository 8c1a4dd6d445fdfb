/*
 * Resets the tutorial progress saved in preferences, then hands off to the EKG device onboarding
 * screen with a flag saying it was opened from settings. The activity shows no UI of its own and
 * finishes right after starting the onboarding screen.
 */
package com.evdabex.aliveecg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdabex.onboarding.EkgDeviceOnboardingActivity;

/**
 * Resets the tutorial state and shows the EKG recording tutorial, launched from settings.
 */
public class EkgTutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View frontLayout = findViewById(android.R.id.content);
        handleEdgeToEdgeContent((ViewGroup) frontLayout);

        // Setting the milestone to 0 and clearing both shown flags makes the onboarding tutorial
        // play again from the start.
        AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(0);
        AppPreferencesActivity.setKm1lRecordTutorialShown(false);
        AppPreferencesActivity.setKm6lRecordTutorialShown(false);

        Intent intent = new Intent(this, EkgDeviceOnboardingActivity.class);
        intent.putExtra("show_tutorial_launch_from_settings", true);
        // If onboarding is already in the task, the activities above it are cleared and the
        // existing instance receives this intent instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        // Finishing removes this screen, so pressing back from onboarding does not return here.
        finish();
    }
}
