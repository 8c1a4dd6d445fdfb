/*
 * Runs a three-step wizard for sending a report inside a navigation host. It reads the report mode
 * from the launching intent, wires the footer's back and next buttons, and observes a view model
 * that is shared with the step fragments. The next button picks an action from the current
 * destination's label. Live-data answers from the view model then move the graph forward with one
 * shared action. Each destination change restyles the footer and progress bar, and a sent
 * confirmation ends the activity with a boolean result.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;

import app.dialog2.ActionDialogFragment2;
import logging.Logger2;

public class SendReportActivity extends BaseActivity {
    private NavController navController;
    /**
     * Kept as one field so onStop removes the very object onStart added, since evaluating the
     * method reference twice can give two distinct listeners.
     */
    private final NavController.OnDestinationChangedListener destinationListener = this::onDestinationChanged;

    /**
     * Set once in onCreate and read again on every destination change to decide how the first
     * step's footer looks.
     */
    SendReportViewModel.ReportType mode;
    private SendReportViewModel viewModel;

    private TextView backButton, nextButton;
    private ProgressBar progressBar;

    private View footerView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Step wizard indicating current step from 1 of 3.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null){
            // The extra is an index into ReportType.values(); Bundle.getInt returns 0 when the key
            // is absent, so a bundle without it selects the first declared constant.
            int mode_Ecg = getIntent().getExtras().getInt("SEND_REPORT_MODE_KEY");
            mode = SendReportViewModel.ReportType.values()[mode_Ecg];
        } else {
            // With no extras at all the wizard falls back to report generation and only logs a
            // warning.
            mode = SendReportViewModel.ReportType.GENERATE_REPORT;
            Logger2.warn("SendReportMode should be add to startActivity bundle");
        }

        setContentView(LayoutIds2.activitySendReport);

        ViewGroup rootView = findViewById(ResourceIds.rootLayout);
        handleEdgeToEdgeContent(rootView);

        this.backButton = findViewById(ResourceIds.backButton);
        this.nextButton = findViewById(ResourceIds.nextButton);
        this.progressBar = findViewById(ResourceIds.progressBar);
        this.footerView = findViewById(ResourceIds.footer);

        View.OnClickListener nextListener = new ClickListener() {
            @Override
            public void doClick(View v) {
                onNextClicked();
            }
        };

        View nextButton = findViewById(ResourceIds.nextButton);
        nextButton.setOnClickListener(nextListener);

        View.OnClickListener backListener = new ClickListener() {
            @Override
            public void doClick(View v) {
                onBackPressed();
            }
        };

        View backButton = findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(backListener);

        // In generate mode the footer starts hidden; onDestinationChanged hides it again on the
        // first step and shows it on the later steps.
        if (mode == SendReportViewModel.ReportType.GENERATE_REPORT){
            footerView.setVisibility(View.GONE);
        }

        // The nav controller must exist before onStart, which registers the destination listener
        // on it.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.navHostFragment);
        navController = navHostFragment.getNavController();

        // Scoped to this activity, so fragments that ask requireActivity() for SendReportViewModel
        // get this same instance and share its state.
        viewModel = new ViewModelProvider(this).get(SendReportViewModel.class);
        viewModel.getReportReadyLiveData().observe(this, this::navigateOnReportReady);
        viewModel.getHasCaregiversLiveData().observe(this, this::navigateOnRecordingsReady);
        viewModel.getCaregiverReportSentLiveData().observe(this, this::finishWithResult);
        // The report type is pushed only after the three observers are registered.
        viewModel.setReportType(mode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // NavController calls a newly added listener at once with the current destination, so the
        // footer and progress bar are restyled each time the activity becomes visible again.
        navController.addOnDestinationChangedListener(destinationListener);
    }

    @Override
    protected void onStop() {
        navController.removeOnDestinationChangedListener(destinationListener);
        super.onStop();
    }
    /**
     * Handles the next button for the current step: validates the details,
     * requests the report, or sends it to the caregivers.
     */
    protected void onNextClicked(){
        // Steps are told apart by the label strings of the navigation destinations, not by ids; an
        // unmatched or null label only logs an error.
        String fragmentLabel = (String) navController.getCurrentDestination().getLabel();
        if (fragmentLabel != null && fragmentLabel.equals("fragment_send_report_details")) {
            // validate fields.
            viewModel.validate(true);
        } else if (fragmentLabel != null && fragmentLabel.equals("fragment_send_report_caregiver")) {
            viewModel.requestReport();
            viewModel.updateHasCaregivers();
        } else if (fragmentLabel != null && fragmentLabel.equals("fragment_send_report_confirmation")) {
            // Without a validated network a cancelable dialog is shown instead, and nothing is
            // sent.
            if (AliveECGApp.isNetworkValidated()) {
                viewModel.sendReport(); // send to caregivers
            } else {
                DialogFragment dialog = new ActionDialogFragment2();
                dialog.setCancelable(true);
                dialog.show(getSupportFragmentManager(), "No Network Connection");
            }
        } else {
            Logger2.error("Fragment label is not exist");
        }
    }

    /**
     * Dispatch drawables and button text.
     */
    protected void updateStepUi(int step) {
        switch (step) {
            case 0:
                this.backButton.setEnabled(false);
                this.backButton.setText(StringResources.backLabel);

                this.nextButton.setText(StringResources.nextLabel);
                this.nextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.nextArrow), null);

                // Converts dp to pixels with rounding; at density 2.0, 16 dp becomes (int)(32.5) =
                // 32 px and 8 dp becomes 16 px.
                float scale = getResources().getDisplayMetrics().density;
                int paddingRight = (int) (16 * scale + 0.5f);
                int paddingLeft = (int) (8 * scale + 0.5f);

                // setPadding takes left, top, right, bottom, so this puts 16 dp on the left and 8
                // dp on the right of the button.
                this.nextButton.setPadding(paddingRight, 0, paddingLeft, 0);
                break;
            case 1:
                this.backButton.setEnabled(true);
                this.backButton.setText(StringResources.backLabel);

                this.nextButton.setText(StringResources.nextLabel);
                this.nextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(AliveECGApp.getAppContext(), DrawableResources.nextArrow), null);

                float scale1 = getResources().getDisplayMetrics().density;
                int paddingRight1 = (int) (16 * scale1 + 0.5f);
                int paddingLeft1 = (int) (8 * scale1 + 0.5f);

                this.nextButton.setPadding(paddingRight1, 0, paddingLeft1, 0);
                break;
            case 2:
                this.backButton.setEnabled(true);
                this.backButton.setText(StringResources.backLabel);
                // The last step swaps the label to send and drops the arrow, so it uses equal
                // start and end padding instead.
                this.nextButton.setText(StringResources.sendLabel);
                this.nextButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
                float scale2 = getResources().getDisplayMetrics().density;
                int paddingLeft2 = (int) (16 * scale2 + 0.5f);
                this.nextButton.setPaddingRelative(paddingLeft2, 0, paddingLeft2, 0); // start and end same size centered
                break;
            case 3:
                // Used for the first step in generate mode; the buttons keep whatever state they
                // already had.
                footerView.setVisibility(View.GONE);
                break;
            default:
                this.backButton.setVisibility(View.INVISIBLE);
                this.nextButton.setVisibility(View.INVISIBLE);
                break;
        }
    }


    /**
     * Maps the three step destinations to progress values 0, 50 and 100. Any other destination
     * goes to the base class's back handling.
     */
    private void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle){
        int destinationId = navDestination.getId();
        if (destinationId == ResourceIds.firstStepDestination) {
            if (mode == SendReportViewModel.ReportType.GENERATE_REPORT) {
                updateStepUi(3);
            } else {
                updateStepUi(0);
            }
            progressBar.setProgress(0);
        } else if (destinationId == ResourceIds.secondStepDestination) {
            // Made visible again because the first step may have hidden it in generate mode.
            footerView.setVisibility(View.VISIBLE);
            updateStepUi(1);
            progressBar.setProgress(50);
        } else if (destinationId == ResourceIds.thirdStepDestination) {
            footerView.setVisibility(View.VISIBLE);
            updateStepUi(2);
            progressBar.setProgress(100);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Triggered by the view model's report-sent live data. RESULT_OK is set whatever the flag's
     * value, and callers read the outcome from IS_REPORT_SENT_FLAG.
     */
    private void finishWithResult(Boolean result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_REPORT_SENT_FLAG", result);

        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void navigateOnReportReady(Boolean isReady) {
        // The value stays in the view model, and a re-created screen gets it again on any step:
        // only the details step moves on with it.
        if (isReady && navController.getCurrentDestination().getId() == ResourceIds.firstStepDestination) {
            this.navController.navigate(ResourceIds.actionNext);
        }
    }

    private void navigateOnRecordingsReady(Boolean hasCaregivers) {
        // Uses the same action as navigateOnReportReady, so each moves forward one step from its
        // own step only: the caregiver step.
        if (hasCaregivers && navController.getCurrentDestination().getId() == ResourceIds.secondStepDestination) {
            this.navController.navigate(ResourceIds.actionNext);
        }
    }

}
