/*
 * Hosts the diary activity screens. onCreate creates the activity-scoped ActivityViewModel and
 * gives it the root and nav host views so fragments can recolor them. On first creation it reads
 * the edit flag, the item to edit and the selected date from the launch intent.
 * configureNavigation then picks the start destination and background color from the edit flag.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem;
import com.evdabex.aliveecg.kardiav2.viewmodel.ActivityViewModel;
import app.attrs.StringIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;

import org.joda.time.DateTime;

public class ActivityEventActivity extends BaseActivity {

    View backgroundView;
    View navHostView;
    ActivityViewModel viewModel;
    NavGraph navGraph;

    /**
     * Runs on every creation, recreation included; after a recreation the edit flag comes from the
     * retained view model.
     */
    private void configureNavigation() {
        NavController navController = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(ResourceIds.navHost))
                .getNavController();

        // Alter the background color for the activity considering the current screen flow.
        navGraph = navController.getNavInflater().inflate(NavigationResources.activityNavGraph);

        if(viewModel.getIsEditMode()) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.secondaryBackground));
            navHostView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.secondaryBackground));
            navGraph.setStartDestination(ResourceIds.editModeStart); // Edit mode.
        }
        else {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.primaryBackground));
            navHostView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.primaryBackground));
            navGraph.setStartDestination(ResourceIds.defaultStart);
        }

        // setGraph navigates to the chosen start destination.
        navController.setGraph(navGraph);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling whatever that did, so a back press closes
        // this activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityActivityEvent);

        handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.activityRoot));

        backgroundView = findViewById(ResourceIds.activityRoot);
        navHostView = findViewById(ResourceIds.navHost);

        // Scoped to this activity, so both fragments get the same instance.
        viewModel = new ViewModelProvider(this).get(ActivityViewModel.class);
        viewModel.setActivityNavHostBackground(backgroundView);
        viewModel.setActivityNavHost(navHostView);

        // Extras are read only on first creation; a recreated activity keeps the values in the
        // retained view model.
        if(savedInstanceState == null) {
            Intent intent = getIntent();

            viewModel.setEditMode(intent.getBooleanExtra("is_edit_mode", false));

            if(viewModel.getIsEditMode()) {
                // Read only in edit mode; the extra must be an ActivityDiaryItem.
                ActivityDiaryItem activityEventToEdit = intent.getParcelableExtra("activity_to_edit");
                viewModel.setActivityToEdit(activityEventToEdit);
            }
        }

        configureNavigation();

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // SELECTED_DATE falls back to now, and it is applied on first creation only, so a
            // date picked before a recreation stays.
            DateTime dateTime = new DateTime(intent.getLongExtra("SELECTED_DATE", DateTime.now().getMillis()));
            viewModel.setSelectedDate(dateTime);
        }
    }

}
