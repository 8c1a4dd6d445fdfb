/*
 * Hosts the weight entry screen. onCreate reads the edit-mode flag from the launching intent into
 * WeightViewModel and observes its save-complete signal, whose values go to checkDailyTaskInDb.
 * onResume adds an AddWeightFragment only outside edit mode and only when the container is still
 * empty.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.viewholder.WeightViewModel;
import com.evdabex.aliveecg.presenter.weight.AddWeightFragment;

public class WeightActivity extends BaseActivity {
    private WeightViewModel viewModel;

    /**
     * Forwards each save-complete value from the view model's observer to checkDailyTaskInDb on
     * the given activity.
     */
    private static void handleSaveComplete(WeightActivity weightActivity, Boolean completed) {
        weightActivity.checkDailyTaskInDb(completed);
    }

    public void onFragmentPlaceholder() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityWeight);

        ViewGroup rootView = findViewById(ResourceIds.weightRoot);
        handleEdgeToEdgeContent(rootView);

        final WeightActivity thisActivity = this;
        viewModel = new ViewModelProvider(this).get(WeightViewModel.class);
        viewModel.isSaveComplete().observe(this, completed -> WeightActivity.handleSaveComplete(thisActivity, completed));

        // Check if we need to show edit page.
        Intent intent = getIntent();
        // A missing extra defaults to false, so a plain launch opens the add flow.
        viewModel.setEditMode(intent.getBooleanExtra("is_edit_mode", false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; outside edit mode an AddWeightFragment is added only when the
        // container holds no fragment yet. Edit mode shows no fragment here.
        if (viewModel.isEditMode()) {
            onFragmentPlaceholder();
        } else if (getSupportFragmentManager().findFragmentById(ResourceIds.weightFragmentContainer) == null) {
            showWeightFragment();
        }
    }

    /**
     * Replaces whatever the container holds with a new AddWeightFragment and passes on the "client
     * uuid" intent extra under the same key, as null when it is missing. The same enter and exit
     * animations also serve for pops, and commit is asynchronous, so the fragment appears after
     * this call returns.
     */
    public void showWeightFragment() {
        FragmentTransaction supportTransaction = getSupportFragmentManager().beginTransaction();

        AddWeightFragment settingsFragment = new AddWeightFragment();
        // Pass the client uuid to the fragment
        Bundle args = new Bundle();
        args.putString("client uuid", getIntent().getStringExtra("client uuid"));
        settingsFragment.setArguments(args);

        supportTransaction.setCustomAnimations(AttrIds.transitionEnter, AttrIds.transitionExit, AttrIds.transitionEnter, AttrIds.transitionExit);
        supportTransaction.replace(ResourceIds.weightFragmentContainer, settingsFragment);
        // TRANSIT_FRAGMENT_OPEN
        supportTransaction.setTransition(4097);
        supportTransaction.commit();
    }
}
