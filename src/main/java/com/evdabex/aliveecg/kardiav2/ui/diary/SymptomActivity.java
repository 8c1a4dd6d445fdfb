/*
 * Hosts the symptom flow. Its background view and nav host view are handed to the activity-scoped
 * SymptomViewModel so fragments can reach them. On first creation only, the launch intent seeds
 * edit mode, the item to edit and the selected date, and a missing "SELECTED_DATE" falls back to
 * the current time. The edit flag is stored before configureNavGraph, which reads it to choose the
 * colors and start destination.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.kardiav2.model.diary.SymptonDiaryItem;
import com.evdabex.aliveecg.kardiav2.viewmodel.SymptomViewModel;

import org.joda.time.DateTime;

public class SymptomActivity extends BaseActivity {

    NavGraph navGraph;
    View backgroundView;
    View navHostView;
    SymptomViewModel viewModel;

    @Override
    public void onBackPressed() {
        // finish after super means any back press ends the activity, even when super only popped a
        // nav host entry.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.l0);

        // aJ is both the edge-to-edge target and the background view recolored in
        // configureNavGraph.
        handleEdgeToEdgeContent(findViewById(ResourceIds.aJ));

        backgroundView = findViewById(ResourceIds.aJ);
        navHostView = findViewById(ResourceIds.symptomNavHostFragment);
        // Scoped to this activity, so its fragments get this instance through requireActivity().
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(SymptomViewModel.class);
        viewModel.setSymptomNavHostBackground(backgroundView);
        viewModel.setSymptomNavHost(navHostView);

        // Skipped after recreation so the intent does not overwrite what the retained view model
        // holds.
        if(savedInstanceState == null) {
            Intent intent = this.getIntent();
            boolean editMode = intent.getBooleanExtra("is_edit_mode", false);
            viewModel.setEditMode(editMode);

            if(viewModel.getIsEditMode()) {
                // getParcelableExtra returns null when "symptoms_to_edit" is absent, so null can
                // be stored in edit mode.
                SymptonDiaryItem item = intent.getParcelableExtra("symptoms_to_edit");
                viewModel.setSymptomsToEdit(item);
            }

        }

        configureNavGraph();

        if(savedInstanceState == null) {
            Intent intent = this.getIntent();
            // Like the extras above, read only on first creation. Without SELECTED_DATE the current
            // time is used.
            DateTime dateTime = new DateTime(intent.getLongExtra("SELECTED_DATE", DateTime.now().getMillis()));
            viewModel.setSelectedDate(dateTime);
        }

    }

    /**
     * Edit mode starts at the symptom view on the stringIdLowerW background, otherwise at the add form (WI) on stringIdLowerJ0.
     * The start destination is set before setGraph so the graph opens there.
     */
    private void configureNavGraph() {
        // symptomNavHostFragment names both the container view stored above and the
        // NavHostFragment; the cast expects the latter.
        NavHostFragment navHostFragment = (NavHostFragment)getSupportFragmentManager().findFragmentById(ResourceIds.symptomNavHostFragment);
        NavController navController = navHostFragment.getNavController();
        navGraph = navController.getNavInflater().inflate(NavigationResources.symptomNavGraph);
        if(viewModel.getIsEditMode()) {
            backgroundView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), StringIds.stringIdLowerW));
            navHostView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), StringIds.stringIdLowerW));
            navGraph.setStartDestination(ResourceIds.symptomListFragment);
        } else {
            backgroundView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), StringIds.stringIdLowerJ0));
            navHostView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), StringIds.stringIdLowerJ0));
            navGraph.setStartDestination(ResourceIds.WI);
        }
        navController.setGraph(navGraph);
    }

}
