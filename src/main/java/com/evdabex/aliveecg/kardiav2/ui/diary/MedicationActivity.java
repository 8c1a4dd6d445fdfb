/*
 * Hosts the add and edit medication screens in one navigation host and shares a
 * MedicationViewModel with them. On creation it hands the host views to the view model, reads edit
 * mode, the medication to edit and the selected date from the launching intent, and then builds
 * the navigation graph. The graph's start destination and the background colours are chosen by
 * edit mode. Each save-complete value posted by a fragment is passed on to checkDailyTaskInDb.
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
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import app.attrs.StringIds;
import com.evdabex.aliveecg.kardiav2.model.diary.MedicationDiaryItem;
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicationViewModel;

import org.joda.time.DateTime;

public class MedicationActivity extends BaseActivity {
    private MedicationViewModel viewModel;
    View navHostView;
    View backgroundView;

    @Override
    public void onBackPressed() {
        // Calls finish() after the default back handling, so the activity closes whatever that
        // handling did.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityMedication);
        handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.medicationNavHostBackground));
        backgroundView = findViewById(ResourceIds.medicationNavHostBackground);
        navHostView = findViewById(ResourceIds.medicationNavHost);
        // The view model is scoped to this activity, so fragments asking for it through
        // requireActivity() get this same instance.
        viewModel = new ViewModelProvider(this).get(MedicationViewModel.class);
        viewModel.setMedicationNavHostBackground(backgroundView);
        viewModel.setMedicationNavHost(navHostView);
        viewModel.isSaveComplete().observe(this, isComplete -> {
            this.checkDailyTaskInDb(isComplete);
        });


        // Edit mode and the medication are read only on first creation; after recreation the
        // activity-scoped view model still holds them.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            viewModel.setEditMode(intent.getBooleanExtra("is_edit_mode", false));
            if (viewModel.getIsEditMode()) {
                MedicationDiaryItem medication = intent.getParcelableExtra("medication_to_edit");
                viewModel.setMedication(medication);
            }
        }

        // Get the selected date from intent (default to today if not provided)
        Intent intent = getIntent();
        // Read on every creation; when the extra is absent, the current time is used.
        long selectedDateMillis = intent.getLongExtra("SELECTED_DATE", DateTime.now().getMillis());
        DateTime selectedDate = new DateTime(selectedDateMillis);

        // postValue delivers on the main thread later, so observers do not see the date within
        // onCreate.
        viewModel.selectedDate.postValue(selectedDate);
        updateNavGraph();

    }



    /**
     * The start destination must be set before setGraph, because setGraph opens the graph at its
     * start destination.
     */
    private void updateNavGraph() {
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.medicationNavHost);
        NavController navController = navHostFragment.getNavController();
        NavInflater inflater = navController.getNavInflater();
        NavGraph graph = inflater.inflate(NavigationResources.medicationNavGraph);

        if (viewModel.getIsEditMode()) {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.editModeBackground));
            navHostView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.editModeBackground));

            graph.setStartDestination(ResourceIds.medicationEditDestination);
        } else {
            backgroundView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.addModeBackground));
            navHostView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), StringIds.addModeBackground));
            graph.setStartDestination(ResourceIds.medicationAddDestination);
        }
        navController.setGraph(graph);
    }

}
