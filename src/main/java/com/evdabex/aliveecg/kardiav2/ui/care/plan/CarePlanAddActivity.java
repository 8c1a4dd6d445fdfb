/*
 * Opens the care plan screen in add mode. It turns edit mode off on the activity-scoped
 * CarePlanTasksViewModel and parses the "care_plan_details" extra from JSON into a CarePlanTask.
 * The task is stored before the layout is inflated, so fragments in that layout find it already
 * set.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.plan;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.data.models.CarePlanTask;
import com.google.gson.Gson;

public class CarePlanAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CarePlanTasksViewModel viewModel = new ViewModelProvider(this).get(CarePlanTasksViewModel.class);
        viewModel.setEditMode(false);

        Bundle bundle = getIntent().getExtras();

        String careTaskTypeString = "";
        if (bundle != null) {
            careTaskTypeString = bundle.getString("care_plan_details");
        }
        Gson gson = new Gson();
        // With no extras or a missing extra, Gson receives an empty or null string and returns
        // null, so the current task can be null.
        CarePlanTask carePlanTask = gson.fromJson(careTaskTypeString, CarePlanTask.class);

        viewModel.setCurrentCarePlanTask(carePlanTask);

        setContentView(LayoutIds2.activityCarePlanAdd);

        handleEdgeToEdgeContent(findViewById(ResourceIds.mainContainer));
    }
}
