/*
 * Hosts the view-and-edit flow for an existing care plan task. onCreate puts the shared
 * CarePlanTasksViewModel in edit mode and loads both the task JSON and the detail-mode flag from
 * the extras. It then inflates the layout and takes the NavController from its nav host.
 * navigateToEdit and onBackPressed both rely on that controller.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.plan;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.data.models.CarePlanTask;
import com.google.gson.Gson;

public class CarePlanDetailEditActivity extends BaseActivity {

    private NavController navController;


    /**
     * Called from CarePlanDetailsFragment's action button. It relies on navController, which is
     * assigned at the end of onCreate, so it may only run after onCreate.
     */
    public void navigateToEdit() {
        navController.navigate(ResourceIds.actionCarePlanEdit);
    }

    @Override
    public void onBackPressed() {
        // Leaving the details screen closes the whole flow
        if (ResourceIds.carePlanDetailsDestination == navController.getCurrentDestination().getId()) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CarePlanTasksViewModel viewModel = new ViewModelProvider(this).get(CarePlanTasksViewModel.class);
        viewModel.setEditMode(true);

        Bundle bundle = getIntent().getExtras();

        String careTaskTypeString = "";
        if (bundle != null) {
            careTaskTypeString = bundle.getString("care_plan_details");
            // getBoolean gives false when the flag is absent. The details fragment reads
            // refreshRequested to relabel its action button and to finish the activity instead of
            // opening the edit screen.
            boolean swipeModeValue = bundle.getBoolean("care_plan_detail_mode");
            viewModel.refreshRequested = swipeModeValue;
        }
        Gson gson = new Gson();
        CarePlanTask carePlanTask = gson.fromJson(careTaskTypeString, CarePlanTask.class);

        // The view model is filled before setContentView, so the details fragment inflated from
        // this layout reads a task that is already set.
        viewModel.setCurrentCarePlanTask(carePlanTask);


        setContentView(LayoutIds2.activityCarePlanDetailEdit);
        handleEdgeToEdgeContent(findViewById(ResourceIds.mainContainer));
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.carePlanNavHost);
        navController = navHostFragment.getNavController();
    }
}
