/*
 * Hosts the caregiver details and edit screens, which share one CaregiverViewModel scoped to this
 * activity. It reads a caregiver sent as JSON in the "care_giver_details" extra, gives the parsed
 * object to the view model, and on a fresh start copies the caregiver's display fields into it. It
 * then inflates the layout whose navigation host shows the fragments. Fragments call
 * navigateToEdit to move to the edit destination.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.data.models.Caregiver;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CaregiverDetailsActivity extends BaseActivity {

    private NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaregiverViewModel viewModel = new ViewModelProvider(this).get(CaregiverViewModel.class);
        Bundle extras = getIntent().getExtras();

        // With no extras the input is "", which Gson parses to null, so the selected caregiver is
        // null in that case.
        String caregiverSerialized = extras != null ? extras.getString("care_giver_details") : "";
        Gson g = new Gson();
        Caregiver caregiverModel = g.fromJson(caregiverSerialized, Caregiver.class);
        viewModel.setSelectedCaregiver(caregiverModel);
        CaregiverListItem caregiverListItem = new CaregiverListItem(caregiverModel);

        // Stays null only on a fresh start. After a configuration change the retained view model
        // already holds the user's edits, and reseeding would overwrite them.
        if (getLastNonConfigurationInstance() == null) {
            viewModel.setName(caregiverListItem.getName());
            viewModel.setEmail(caregiverListItem.getEmail());
            viewModel.setIntervalLabel(caregiverListItem.getFrequency());
            viewModel.setShareState(caregiverListItem.getStatus());
            viewModel.setSharedLabel(caregiverListItem.getStatusDate());
            // The caregiver's data types arrive as one comma-separated string and are stored as a
            // list.
            viewModel.setSelectedDays(parseDataTypes(caregiverListItem.getDataTypes()));
        }

        // Must precede the lookup below, because the navigation host fragment lives in this
        // layout.
        setContentView(LayoutIds2.activityCaregiverDetails);
        handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.caregiverDetailsRoot));

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.caregiverNavHost);
        navController = navHostFragment.getNavController();
    }

    private List<String> parseDataTypes(String dataTypes) {
        List<String> weeklyData = new ArrayList<>();
        // For example, "EKG, Weight" becomes ["EKG", "Weight"]. A null or empty string gives an
        // empty list.
        if (!TextUtils.isEmpty(dataTypes)) {
            String[] dataStringArray = dataTypes.split(",");
            for (String data : dataStringArray) {
                weeklyData.add(data.trim());
            }
        }
        return weeklyData;
    }

    /**
     * Relies on onCreate having set navController.
     */
    public void navigateToEdit() {
        navController.navigate(ResourceIds.actionEditCaregiver);
    }
}
