/*
 * Runs one step of the appointment intake flow, and is reused to edit an existing consultation
 * when the "edit_more_health_action" argument is true. Five lifestyle checkboxes and a family
 * history field are filled from the view model's stored details and copied into healthModel as the
 * user changes them. Continue saves healthModel locally. In booking mode it then moves to the
 * terms step. In edit mode it also saves the health details passed in the arguments, merges
 * everything into the intake form JSON from the arguments, submits it and shows progress until the
 * update result arrives. Errors from the view model appear as a toast or an error dialog.
 */
package com.evdabex.telekardia.ui.morehealthdetails;

import app.attrs.BaseDialogActivity;
import app.res.Ids;
import res.Layouts;
import com.evdabex.aliveecg.Strings;

import app.views.DotIndicatorBuilder;

import androidx.navigation.Navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;
import com.evdabex.telekardia.models.entity.IntakeMoreHealthDetailsModel;
import com.evdabex.telekardia.models.network.IntakeFormInfo;
import com.evdabex.telekardia.models.network.LockedScheduleInfo;
import com.evdabex.telekardia.ui.healthdetails.IntakeHealthDetailsViewModel;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.DrawableUtils;
import com.evdabex.telekardia.utils.TelekardiaEnums;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class IntakeAdditionalHealthDetailsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox smokingBox;
    private CheckBox alcoholBox;
    private CheckBox caffeineBox;
    private CheckBox exerciseBox;
    private CheckBox drugsBox;
    private EditText familyHistoryInput;
    private IntakeAdditionalHealthDetailsViewModel viewModel;
    private boolean editMode;
    private IntakeMoreHealthDetailsModel healthModel;
    /**
     * Static, so the value outlives this fragment instance; setupStepper recomputes it only in
     * booking mode, and the dot indicator reads it.
     */
    private static int currentStep = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.additional_health_details_layout, container, false);
        // getArguments must not be null here; a missing key reads as false, which means booking
        // mode.
        editMode = getArguments().getBoolean("edit_more_health_action");
        // setupStepper must run before setupButtons, because it sets the currentStep that the dot
        // indicator in setupButtons uses.
        setupStepper(view);
        setupButtons(view);
        setupCheckboxes(view);
        return view;
    }

    private void setupButtons(View view) {
        MaterialButton continueBtn = view.findViewById(Ids.button_positive);
        Button cancelBtn = view.findViewById(Ids.button_negative);
        RelativeLayout dotContainer = view.findViewById(Ids.indicator_dots_container);

        cancelBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
        if (!editMode) {
            new DotIndicatorBuilder(getActivity(), dotContainer, AppUtils.defaultSpan, currentStep).addDots();
        } else {
            continueBtn.setText("Save");
            continueBtn.setIcon(null);
            // In edit mode the indicator is built with fixed values of 2 and 2 instead of the
            // booking span and step.
            new DotIndicatorBuilder(getActivity(), dotContainer, 2, 2).addDots();
        }
    }

    private void setupStepper(View view) {
        ImageView backButtonLogout = view.findViewById(Ids.main_button_back_logout);
        backButtonLogout.setOnClickListener(this);
        if (!editMode) {
            // Example: with a span of 9 the header reads "Step 8 of 9"; any other span gives step
            // 7, for example "Step 7 of 8".
            if (AppUtils.defaultSpan == 9) currentStep = 8;
            else currentStep = 7;
            TextView stepperText = view.findViewById(Ids.header_appointment_step_counter);
            String stepperTextTag = "Step " + currentStep + " of " + AppUtils.defaultSpan;
            stepperText.setVisibility(View.VISIBLE);
            stepperText.setText(stepperTextTag);
            DrawableUtils.apply(getActivity(), view);
        }
    }

    private void setupCheckboxes(View view) {

        TextView additionalHealthLabel =
                view.findViewById(Ids.additional_health_detail_cta);
        TextView additionalHealthHeader =
                view.findViewById(Ids.additional_health_detail_header);
        TextView lifeStyleText =
                view.findViewById(Ids.lifestyle_text);
        smokingBox = view.findViewById(Ids.checkbox_smoking);
        alcoholBox = view.findViewById(Ids.checkbox_alcohol);
        caffeineBox = view.findViewById(Ids.checkbox_caffeine);
        exerciseBox = view.findViewById(Ids.checkbox_exercise);
        drugsBox = view.findViewById(Ids.checkbox_drugs);
        familyHistoryInput = view.findViewById(Ids.family_history);
        TextView familyHistoryText = view.findViewById(Ids.family_history_label);

        if (!editMode) {
            additionalHealthLabel.setText(Strings.additional_health_details_label);
            lifeStyleText.setText(Strings.lifestyle_text);
        } else {
            // Edit mode retitles the screen and hides the lifestyle and family history labels.
            additionalHealthHeader.setText("EDIT CONSULTATION DETAILS");
            additionalHealthLabel.setText("Edit your health details");
            lifeStyleText.setVisibility(View.GONE);
            familyHistoryText.setVisibility(View.GONE);
        }

        // onCheckedChanged copies each box into healthModel; when the observer calls setChecked
        // with loaded values, this listener fires too and writes those values back into the model
        // just loaded.
        smokingBox.setOnCheckedChangeListener(this);
        alcoholBox.setOnCheckedChangeListener(this);
        caffeineBox.setOnCheckedChangeListener(this);
        exerciseBox.setOnCheckedChangeListener(this);
        drugsBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseDialogActivity) getActivity()).logEvent(TelekardiaEnums.AnalyticsEvent.TC_ADDITIONAL_HEALTH_DETAILS_SCREEN_VIEWED.toString(), null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, and healthModel starts blank so checkbox
        // changes have a target before stored details arrive.
        viewModel = new ViewModelProvider(this).get(IntakeAdditionalHealthDetailsViewModel.class);
        healthModel = new IntakeMoreHealthDetailsModel();
        viewModel.getDetails().observe(getViewLifecycleOwner(), new Observer<IntakeMoreHealthDetailsModel>() {
            @Override
            public void onChanged(IntakeMoreHealthDetailsModel intakeMoreHealthDetailsEntry) {
                // A null emission keeps the current model and checkbox states.
                if (intakeMoreHealthDetailsEntry != null) {
                    healthModel = intakeMoreHealthDetailsEntry;
                    smokingBox.setChecked(intakeMoreHealthDetailsEntry.isSmoking());
                    alcoholBox.setChecked(intakeMoreHealthDetailsEntry.isAlcohol());
                    caffeineBox.setChecked(intakeMoreHealthDetailsEntry.isCaffeine());
                    exerciseBox.setChecked(intakeMoreHealthDetailsEntry.isExercise());
                    drugsBox.setChecked(intakeMoreHealthDetailsEntry.isDrugs());
                    familyHistoryInput.setText(intakeMoreHealthDetailsEntry.getFamilyHistoryDetails());
                }
            }
        });
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable throwable) {
                // HTTP 400 gives a toast, an unknown host or timeout gives the offline dialog, and
                // any other error gives the generic exception dialog.
                if (throwable instanceof HttpException && ((HttpException) throwable).code() == 400) {
                    Toast.makeText(requireContext(), getString(Strings.force_close_dialog_msg), Toast.LENGTH_LONG).show();
                } else if ((throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException)) {
                    ((BaseDialogActivity) getActivity()).showErrorDialog("offline", getString(Strings.force_close_dialog_found_offline), getString(Strings.connection_error_msg), getString(Strings.basic_error_button));
                } else
                    ((BaseDialogActivity) getActivity()).showErrorDialog("exception", getString(Strings.force_close_dialog_heading), getString(Strings.force_close_dialog_msg), getString(Strings.force_close_dialog_cta));
            }
        });
        AppUtils.disableTextSelection(familyHistoryInput);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Each checkbox id maps to one flag on healthModel; any other id changes nothing.
        if (compoundButton.getId() == Ids.checkbox_smoking) {
            healthModel.setSmoking(isChecked);
        }
        if (compoundButton.getId() == Ids.checkbox_alcohol) {
            healthModel.setAlcohol(isChecked);
        }
        if (compoundButton.getId() == Ids.checkbox_caffeine) {
            healthModel.setCaffeine(isChecked);
        }
        if (compoundButton.getId() == Ids.checkbox_exercise) {
            healthModel.setExercise(isChecked);
        }
        if (compoundButton.getId() == Ids.checkbox_drugs) {
            healthModel.setDrugs(isChecked);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == Ids.button_negative) {
            Navigation.findNavController(view).navigateUp();
        }
        if (view.getId() == Ids.button_positive) {
            // Family history text is read only when Continue is pressed, not as the user types.
            String extraInfo = familyHistoryInput.getText().toString();
            healthModel.setFamilyHistoryDetails(extraInfo);
            // The lifestyle details are stored locally in both modes before any navigation or
            // submission.
            viewModel.saveDetails(healthModel);
            if (!editMode) {
                Bundle bundle = new Bundle();
                // The locked schedule info received by this step is passed on unchanged to the
                // terms step.
                bundle.putSerializable("lock_schedule_info",
                        (LockedScheduleInfo) getArguments().getSerializable("lock_schedule_info"));
                Navigation.findNavController(view).navigate(Ids.intakeTermsFragment, bundle);
            } else {
                IntakeHealthDetailsViewModel detailsViewModel = new ViewModelProvider(this).get(IntakeHealthDetailsViewModel.class);
                String intakeFormJsonString = getArguments().getString("intake_as_json_string");
                String appointmentId = getArguments().getString("appointment_id");
                IntakeHealthDetailsModel healthDetailsModel = (IntakeHealthDetailsModel) getArguments().getSerializable("health_detail_info");
                detailsViewModel.saveDetails(healthDetailsModel);
                Type type = new TypeToken<IntakeFormInfo>() {
                }.getType();
                // Gson turns the intake form JSON passed in the arguments into an IntakeFormInfo,
                // which buildRequestJson then updates with the health and lifestyle details before
                // it is submitted.
                IntakeFormInfo intakeFormInfo = new Gson().fromJson(intakeFormJsonString, type);
                String jsonString = viewModel.buildRequestJson(intakeFormInfo, healthDetailsModel, healthModel);
                viewModel.submitForm(jsonString, appointmentId);
                ((BaseDialogActivity) getActivity()).showProgressMessage((getString(Strings.update_progress_dialog_msg)));
                // The hasObservers guard registers the result observer only once, so repeated Save
                // taps do not add more observers.
                if (!viewModel.getUpdateResult().hasObservers())
                viewModel.getUpdateResult().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isSuccess) {
                        ((BaseDialogActivity) getActivity()).dismissProgressDialog();
                        if (isSuccess) {
                            AppUtils.showSnackbar(requireContext(),
                                    requireView().getRootView(),
                                    null,
                                    "Health details updated successfully",
                                    1);
                            // On success the back stack pops to the scheduled screen and keeps it,
                            // since the inclusive argument is false.
                            Navigation.findNavController(view).popBackStack(Ids.scheduledFragment, false);
                        } else {
                            AppUtils.showSnackbar(requireContext(),
                                    requireView().getRootView(),
                                    null,
                                    "Health details update failed. Please try again",
                                    0);
                        }
                    }
                });
            }
        }

        if (view.getId() == Ids.main_button_back_logout) {

            // In booking mode the back icon offers to close the booking; in edit mode it simply
            // goes back.
            if (!editMode) {
                AppUtils.showCloseBookingDialog(getChildFragmentManager());

            } else {
                Navigation.findNavController(view).navigateUp();
            }
        }
    }
}
