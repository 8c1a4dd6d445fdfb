/*
 * Runs a four-step add-caregiver flow hosted in a navigation graph: add caregiver, cadence, data
 * types, confirmation. Next sends the current destination's request to the activity-scoped
 * CaregiverViewModel, which the step fragments also write to, and its LiveData answers advance
 * navigation. A destination listener, registered only between onStart and onStop, updates the
 * progress bar and the Next and Cancel buttons. When the cadence label equals the none string, the
 * flow moves one extra step forward and pops one extra step back. Any error emission ends the
 * activity with a result.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BaseActivity;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;

import app.dialog2.ActionDialogFragment2;

import logging.Logger2;

public class AddCaregiverActivity extends BaseActivity {

    /**
     * Boolean extra key in the result intent; it is true when the flow ended with an error.
     */
    public static String ERROR_EXTRA = "error";

    private TextView nextButton;
    private TextView cancelButton;
    /**
     * Spinner shown while a view model request runs; every answer handler hides it again.
     */
    private ProgressBar loadingIndicator;
    private NavController navController;
    /**
     * Step bar, set to 0, 33, 66 or 100 as the destination changes.
     */
    private ProgressBar progressBar;

    private CaregiverViewModel viewModel;

    /**
     * Kept in one field so onStop removes the same listener instance that onStart added; a fresh
     * method reference would not match it.
     */
    private final NavController.OnDestinationChangedListener destinationListener = this::onDestinationChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityAddCaregiver);
        handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.addCaregiverRoot));
        cancelButton = findViewById(ResourceIds.addCaregiverCancel);
        nextButton = findViewById(ResourceIds.addCaregiverNext);

        progressBar = findViewById(ResourceIds.addCaregiverProgress);
        loadingIndicator = findViewById(ResourceIds.addCaregiverLoading);


        findViewById(ResourceIds.addCaregiverNext).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onNextClicked();
            }
        });

        findViewById(ResourceIds.addCaregiverCancel).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Cancel takes the same path as the system back button.
                onBackPressed();
            }
        });

        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.addCaregiverNavHost);
        navController = navHostFragment.getNavController();

        viewModel = new ViewModelProvider(this).get(CaregiverViewModel.class);
        // Observer pairing: emailValid goes to handleFinishState, intervalSelected to
        // handleSuccessState, and daysSelected to handleRetryState.
        viewModel.getEmailValid().observe(this, this::handleFinishState);
        viewModel.getIntervalSelected().observe(this, this::handleSuccessState);
        viewModel.getDaysSelected().observe(this, this::handleRetryState);
        // Any emission finishes the activity, whether or not the error is null.
        viewModel.error.observe(this, this::finishWithResult);
    }

    private void finishWithResult(Error error) {
        loadingIndicator.setVisibility(View.GONE);
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        // The result code is always RESULT_OK; callers tell failure from success only by this
        // extra.
        extras.putBoolean(ERROR_EXTRA, error != null);
        returnIntent.putExtras(extras);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering also calls back for the current destination, so the buttons and bar are set
        // on every start.
        navController.addOnDestinationChangedListener(destinationListener);
    }

    @Override
    protected void onStop() {
        navController.removeOnDestinationChangedListener(destinationListener);
        super.onStop();
    }

    protected void onNextClicked() {

        hideKeyboard();
        loadingIndicator.setVisibility(View.GONE);
        // The action is chosen by the destination's label string, which must match these literals
        // exactly; an unknown or null label is only logged.
        NavDestination destination = navController.getCurrentDestination();
        String destLabel = (String) destination.getLabel();
        if (destLabel != null && destLabel.equals("fragment_add_caregiver")) {
            loadingIndicator.setVisibility(View.VISIBLE);
            viewModel.loadCaregiverList();
        } else if (destLabel != null && destLabel.equals("fragment_caregiver_cadence")) {
            loadingIndicator.setVisibility(View.VISIBLE);
            viewModel.refreshIntervalSelected();
        } else if (destLabel != null && destLabel.equals("fragment_caregiver_data_types")) {
            loadingIndicator.setVisibility(View.VISIBLE);
            viewModel.refreshDaysSelected();
        } else if (destLabel != null && destLabel.equals("fragment_caregiver_confirmation")) {
            // Without a validated network the save is not attempted: a non-cancelable dialog is
            // shown and the spinner stays hidden.
            if (!AliveECGApp.isNetworkValidated()) {
                DialogFragment dialog = new ActionDialogFragment2();
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "No Network Connection");
            } else {
                loadingIndicator.setVisibility(View.VISIBLE);
                viewModel.saveNewCaregivers();
            }
        } else {
            Logger2.log("onNextButtonPressed wrong fragment label");
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (null != v && null != imm) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void handleSuccessState(Boolean isSuccessful) {
        loadingIndicator.setVisibility(View.GONE);
        // When the cadence label is the none string, navigateToFinishPage navigates once first, so
        // actionNext runs twice.
        if (isSuccessful) {
            navigateToFinishPage();
            navController.navigate(ResourceIds.actionNext);
        }
    }

    private void handleFinishState(Boolean isFinished) {
        loadingIndicator.setVisibility(View.GONE);
        if (isFinished) {
            navController.navigate(ResourceIds.actionNext);
        }
    }

    private void handleRetryState(Boolean isRetry) {
        loadingIndicator.setVisibility(View.GONE);
        // Same double step as handleSuccessState when the cadence is none.
        if (isRetry) {
            navigateToFinishPage();
            navController.navigate(ResourceIds.actionNext);
        }
    }

    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        // The step pages map to indicator 0, 1, 1, 2 and bar 0, 33, 66, 100; any other destination
        // leaves the flow through the inherited back handling.
        if (destination.getId() == ResourceIds.addCaregiverFragment) {
            updateStepIndicator(0);
            progressBar.setProgress(0);
        } else if (destination.getId() == ResourceIds.caregiverCadenceFragment) {
            updateStepIndicator(1);
            progressBar.setProgress(33);
        } else if (destination.getId() == ResourceIds.caregiverDataTypesFragment) {
            updateStepIndicator(1);
            progressBar.setProgress(66);
        } else if (destination.getId() == ResourceIds.caregiverConfirmationFragment) {
            updateStepIndicator(2);
            progressBar.setProgress(100);
        } else {
            AddCaregiverActivity.super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        loadingIndicator.setVisibility(View.GONE);
        // On the confirmation page with the none cadence, this pops one extra entry, so together
        // with the call below a back press leaves two steps.
        handleBackOnConfirmation();
        super.onBackPressed();
    }

    private void handleBackOnConfirmation() {
        if (ResourceIds.caregiverConfirmationFragment == navController.getCurrentDestination().getId() &&
                !TextUtils.isEmpty(viewModel.getIntervalLabel()) && viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.caregiverCadenceNone))) {
            super.onBackPressed();
        }
    }

    private void navigateToFinishPage() {
        if (!TextUtils.isEmpty(viewModel.getIntervalLabel()) && viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.caregiverCadenceNone))) {
            navController.navigate(ResourceIds.actionNext);
        }
    }

    protected void updateStepIndicator(int page) {

        Drawable nextIcon =
                ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableIds.nextArrow);

        // Converts dp to px by display density and rounds to nearest: at density 2.0, 16 dp gives
        // (int) 32.5 = 32 px and 8 dp gives (int) 16.5 = 16 px.
        float fourDp = getResources().getDisplayMetrics().density;
        int sixteenDpPad = (int) (16 * fourDp + 0.5f);
        int eightDpPad = (int) (8 * fourDp + 0.5f);

        // Page 0 disables Cancel; page 2 swaps Next for Submit, drops the arrow and evens the
        // padding; any other value hides both buttons.
        switch (page) {
            case 0:
                cancelButton.setEnabled(false);
                cancelButton.setText(StringResources.caregiverCancel);
                nextButton.setText(StringResources.caregiverNext);
                nextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, nextIcon, null);
                nextButton.setPaddingRelative(sixteenDpPad, 0, eightDpPad, 0);
                break;
            case 1:
                cancelButton.setEnabled(true);
                cancelButton.setText(StringResources.caregiverCancel);
                nextButton.setText(StringResources.caregiverNext);
                nextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, nextIcon, null);
                nextButton.setPaddingRelative(sixteenDpPad, 0, eightDpPad, 0);
                break;
            case 2:
                cancelButton.setEnabled(true);
                cancelButton.setText(StringResources.caregiverCancel);
                nextButton.setText(StringResources.caregiverSubmit);
                nextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                nextButton.setPaddingRelative(sixteenDpPad, 0, sixteenDpPad, 0);
                break;
            default:
                cancelButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                break;
        }
    }
}
