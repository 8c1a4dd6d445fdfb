/*
 * Shows a form with three text inputs, used in the booking flow and also in edit mode when the
 * "edit_health_action" argument is true. onCreateView reads that flag before the setup helpers
 * run, since each branches on it. Locally stored details from IntakeHealthDetailsViewModel fill
 * the inputs. In booking mode, Save stores the details and moves to the next step. In edit mode,
 * Save forwards the details with the appointment id and intake JSON to the next edit screen. The
 * schedule button sends the lock id from "lock_schedule_info" through the view model and navigates
 * up once a result arrives.
 */
package com.evdabex.telekardia.ui.healthdetails;

import app.attrs.StringIds;
import app.attrs.StringIds2;
import app.attrs.StringResIds;
import app.attrs.ViewIds;
import app.attrs.BaseDialogActivity;

import androidx.navigation.Navigation;

import app.views.DotIndicatorBuilder;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;
import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.DrawableUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.button.MaterialButton;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class IntakeHealthDetailsFragment extends Fragment implements View.OnClickListener {

    private EditText medicalEditText;
    private EditText allergiesEditText;
    private EditText surgeriesEditText;
    private IntakeHealthDetailsViewModel viewModel;
    private boolean editMode;
    /**
     * Static, so it holds its value across instances. setupStepIndicator overwrites it in booking
     * mode, and it runs before setupSaveButtons so the dot indicator gets the updated count.
     */
    private static int totalSteps = 5;

    private void setupSaveButtons(View root) {
        Button saveButton = root.findViewById(ViewIds.saveHealthDetailsButton);
        MaterialButton scheduleButton = root.findViewById(ViewIds.scheduleButton);
        RelativeLayout dotLayout = root.findViewById(ViewIds.dotIndicatorLayout);
        scheduleButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // In booking mode the dots use AppUtils.defaultSpan and totalSteps. In edit mode the
        // schedule button is disabled and greyed, and the dots use the fixed values 2 and 1.
        if (!editMode) {
            new DotIndicatorBuilder(getActivity(), dotLayout, AppUtils.defaultSpan, totalSteps).addDots();
        } else {
            scheduleButton.setEnabled(false);
            scheduleButton.setTextColor(ColorStateList.valueOf(requireContext().getColor(StringIds.disabledTextColor)));
            scheduleButton.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(StringIds.disabledStrokeColor)));
            scheduleButton.setIconTint(ColorStateList.valueOf(requireContext().getColor(StringIds.disabledIconColor)));
            new DotIndicatorBuilder(getActivity(), dotLayout, 2, 1).addDots();
        }
    }

    private void setupStepIndicator(View root) {
        ImageView closeButton = root.findViewById(ViewIds.healthDetailsCloseButton);
        closeButton.setOnClickListener(this);
        if (!editMode) {
            // Example: with defaultSpan 9 the label reads "Step 7 of 9"; with defaultSpan 8 it
            // reads "Step 6 of 8".
            if (AppUtils.defaultSpan == 9) {
                totalSteps = 7;
            } else {
                totalSteps = 6;
            }

            TextView steps = root.findViewById(ViewIds.stepText);
            String stepText = "Step " + totalSteps + " of " + AppUtils.defaultSpan;
            steps.setVisibility(View.VISIBLE);
            steps.setText(stepText);
            DrawableUtils.apply(getActivity(), root);
        }
    }

    private void setupTitles(View root) {
        TextView mainTitleTextView = root.findViewById(ViewIds.mainTitleText);
        TextView subTitleTextView = root.findViewById(ViewIds.subTitleText);
        TextView subTitle2TextView = root.findViewById(ViewIds.subTitle2Text);
        // The three input fields are assigned here and used later by the observers in
        // onActivityCreated and by onClick, so this helper must run in onCreateView.
        medicalEditText = root.findViewById(ViewIds.medicalDetailsInput);
        allergiesEditText = root.findViewById(ViewIds.allergiesInput);
        surgeriesEditText = root.findViewById(ViewIds.surgeriesInput);
        TextView descriptionTv = root.findViewById(ViewIds.descriptionText);

        if (!editMode) {
            subTitleTextView.setText(StringResIds.healthDetailsSubtitle);
            subTitle2TextView.setText(StringResIds.healthDetailsDescription);
        } else {
            mainTitleTextView.setText("EDIT CONSULTATION DETAILS");
            subTitleTextView.setText("Edit your health details");
            subTitle2TextView.setVisibility(View.GONE);
            descriptionTv.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(StringIds2.intakeHealthDetails, container, false);
        // Bundle.getBoolean returns false for a missing key, so without the flag the screen runs
        // in booking mode. The arguments bundle itself must exist.
        editMode = getArguments().getBoolean("edit_health_action");
        setupStepIndicator(root);
        setupSaveButtons(root);
        setupTitles(root);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the view model and its LiveData live only as long as this
        // screen.
        viewModel = new ViewModelProvider(this).get(IntakeHealthDetailsViewModel.class);
        // Every emission replaces the text in all three inputs; a null value leaves the current
        // text as it is.
        viewModel.getDetailsData().observe(getViewLifecycleOwner(), healthDetails -> {
            if (healthDetails != null) {
                medicalEditText.setText(healthDetails.getMedicalDetails());
                allergiesEditText.setText(healthDetails.getAllergiesDetails());
                surgeriesEditText.setText(healthDetails.getSurgeriesDetails());
            }
        });
        // The progress dialog is dismissed whenever a saving status arrives, whether the value is
        // true or false.
        viewModel.getSavingStatus().observe(getViewLifecycleOwner(), saving -> ((BaseDialogActivity) getActivity()).dismissProgressDialog());
        viewModel.getErrorEvent().observe(getViewLifecycleOwner(), exception -> {
            // Errors map three ways: HTTP 400 shows a toast; UnknownHostException or
            // SocketTimeoutException shows the offline dialog; anything else shows the generic
            // error dialog.
            if (exception instanceof HttpException && ((HttpException) exception).code() == 400) {
                Toast.makeText(requireContext(), getString(StringResIds.errorMessage), Toast.LENGTH_LONG).show();

            } else if (exception instanceof UnknownHostException || exception instanceof SocketTimeoutException) {
                ((BaseDialogActivity) getActivity()).showErrorDialog("offline",
                        getString(StringResIds.offlineTitle),
                        getString(StringResIds.offlineMessage),
                        getString(StringResIds.offlineButtonText));
            } else {
                ((BaseDialogActivity) getActivity()).showErrorDialog("exception",
                        getString(StringResIds.errorTitle),
                        getString(StringResIds.errorMessage),
                        getString(StringResIds.errorDialogButtonText));
            }
        });
        AppUtils.disableTextSelection(medicalEditText);
        AppUtils.disableTextSelection(allergiesEditText);
        AppUtils.disableTextSelection(surgeriesEditText);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseDialogActivity) getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_ENTER_HEALTH_DETAILS_SCREEN_VIEWED.toString(), null);
    }

    private void releaseScheduleLock(final View view) {
        // The "lock_schedule_info" argument must be present here, or getLockId fails.
        LockedScheduleInfo serializable = (LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info");
        ((BaseDialogActivity) getActivity()).showProgressMessage(getString(StringResIds.progressMessage));
        viewModel.lockSchedule(serializable.getLockId());
        // Earlier observers are removed before adding a new one, so repeated taps leave only one
        // navigate-up observer. On failure resultData is never set, so the screen stays put while
        // the error observer reports.
        viewModel.getResultData().removeObservers(getViewLifecycleOwner());
        viewModel.getResultData().observe(getViewLifecycleOwner(), teleKardiaApiDefaultResultInfo -> {
            ((BaseDialogActivity) getActivity()).dismissProgressDialog();
            // Resets two shared static AppUtils values before leaving; other screens reading them
            // see the reset values.
            AppUtils.isPendingSync = false;
            AppUtils.emptyText ="";
            Navigation.findNavController(view).navigateUp();
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.scheduleButton) {
            releaseScheduleLock(view);
        }
        if (view.getId() == ViewIds.saveHealthDetailsButton) {
            IntakeHealthDetailsModel detailsModel = new IntakeHealthDetailsModel();
            detailsModel.setMedicalDetails(medicalEditText.getText().toString());
            detailsModel.setAllergiesDetails(allergiesEditText.getText().toString());
            detailsModel.setSurgeriesDetails(surgeriesEditText.getText().toString());
            Bundle bundle = new Bundle();
            // The lock info is forwarded in both modes; getSerializable gives null when the
            // argument is absent.
            LockedScheduleInfo serializable = (LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info");
            bundle.putSerializable("lock_schedule_info", serializable);
            bundle.putBoolean("edit_more_health_action", editMode);
            if (!editMode) {
                // In booking mode the details are saved locally before moving on. In edit mode
                // nothing is saved here.
                viewModel.saveDetails(detailsModel);
                Navigation.findNavController(view).navigate(ViewIds.actionHealthDetailsNext, bundle);
            } else {
                String json = getArguments().getString("intake_as_json_string");
                bundle.putString("appointment_id", getArguments().getString("appointment_id"));
                bundle.putString("intake_as_json_string", json);
                // putSerializable accepts the model, so IntakeHealthDetailsModel is Serializable;
                // the next edit screen receives it as "health_detail_info".
                bundle.putSerializable("health_detail_info", detailsModel);
                Navigation.findNavController(view).navigate(ViewIds.actionEditMoreHealthDetails, bundle);
            }
        }
        if (view.getId() == ViewIds.healthDetailsCloseButton) {
            if (!editMode) {
                // In booking mode, closing asks for confirmation through a dialog on the child
                // fragment manager. In edit mode it simply pops back.
                AppUtils.showCloseBookingDialog(getChildFragmentManager());
            } else {
                Navigation.findNavController(view).navigateUp();
            }
        }
    }


}
