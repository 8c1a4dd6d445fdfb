/*
 * Edits the selected caregiver. The name is editable, the email is shown only, and the screen has
 * a report interval radio group, data-type checkboxes and a delete action. Each widget change is
 * written straight into the activity-scoped CaregiverViewModel. Save first checks that a data type
 * is picked for a daily or weekly interval, then derives the share state, copies the values onto
 * the selected Caregiver, calls updateSelectedCaregiver, and finishes the activity shortly after.
 * Delete asks for confirmation, then deletes through the view model and finishes the activity.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import styles.AlertIconStyle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.AlertDialogFragment;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;
import app.attrs.StringIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.data.models.Caregiver;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CaregiverEditFragment extends Fragment {
    Button backButton;
    Button saveButton;
    TextView emailText;
    TextInputEditText nameInput;
    RadioGroup frequencyGroup;
    RadioButton dailyRadio;
    RadioButton weeklyRadio;
    RadioButton offRadio;
    TextView dataTypesLabel;
    CheckBox bloodPressureCheck;
    CheckBox ekgCheck;
    CheckBox weightCheck;
    TextView validationMessage;
    Button deleteButton;
    NestedScrollView scrollView;
    private CaregiverViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.fragmentCaregiverEdit, container, false);

        backButton = rootView.findViewById(ResourceIds.editBackButton);
        saveButton = rootView.findViewById(ResourceIds.editSaveButton);
        emailText = rootView.findViewById(ResourceIds.editEmail);
        nameInput = rootView.findViewById(ResourceIds.editNameInput);
        frequencyGroup = rootView.findViewById(ResourceIds.editFrequencyGroup);
        dailyRadio = rootView.findViewById(ResourceIds.editDailyRadio);
        weeklyRadio = rootView.findViewById(ResourceIds.editWeeklyRadio);
        offRadio = rootView.findViewById(ResourceIds.editOffRadio);
        dataTypesLabel = rootView.findViewById(ResourceIds.editDataTypesLabel);
        bloodPressureCheck = rootView.findViewById(ResourceIds.editBloodPressureCheck);
        ekgCheck = rootView.findViewById(ResourceIds.editEkgCheck);
        weightCheck = rootView.findViewById(ResourceIds.editWeightCheck);
        validationMessage = rootView.findViewById(ResourceIds.editValidationMessage);
        deleteButton = rootView.findViewById(ResourceIds.editDeleteButton);
        scrollView = rootView.findViewById(ResourceIds.editScrollView);

        View backView = rootView.findViewById(ResourceIds.editBackButton);
        backView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                goBack();
            }
        });

        viewModel = new ViewModelProvider(requireActivity()).get(CaregiverViewModel.class);

        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // isFormValid returns true when a data type is still missing, so save proceeds
                // only on false. The call also shows or hides the message and may scroll.
                if (!isFormValid()) {
                    // Must run before updateSelectedCaregiver, because it writes the view model's
                    // values onto the Caregiver object.
                    saveCaregiver();
                    viewModel.updateSelectedCaregiver();
                    // Finishes the activity 300 ms later on the main thread. finishScreen checks
                    // getActivity because the fragment may be detached by then.
                    Completable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::finishScreen);
                }
            }

            private void finishScreen() throws Exception {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Only the positive choice acts; the other callbacks leave the caregiver
                // untouched.
                AlertDialogFragment.AlertDialogListener alertDialogListener = new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onBackPressed() {

                    }

                    @Override
                    public void onPositive(View clickedView) {
                        viewModel.deleteSelectedCaregiver();
                        requireActivity().finish();
                    }

                    @Override
                    public void onNeutral(View clickedView) {

                    }

                    @Override
                    public void onNegative(View clickedView) {

                    }
                };

                AlertDialogFragment multipleButtonsAlert = new AlertDialogFragment(
                        requireActivity(),
                        AlertDialogFragment.ErrorDialogStyle.STANDARD,
                        AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                        getString(StringResources.deleteCaregiverTitle),
                        getString(StringResources.deleteCaregiverMessage),
                        Gravity.CENTER,
                        AlertIconStyle.warning,
                        StringIds.deleteDialogAccent,
                        getString(StringResources.deleteCaregiverConfirm),
                        "",
                        getString(StringResources.cancel),
                        alertDialogListener
                );

                multipleButtonsAlert.show(requireActivity().getSupportFragmentManager(), "MODAL");
            }
        });

        emailText.setText(viewModel.getEmail());

        // The text is filled before the watcher is added, so the initial fill does not write back
        // into the view model.
        nameInput.setText(viewModel.getName());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the full text on every change, so the view model always holds the current
                // name.
                viewModel.setName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Registered before the radios are checked below, so the initial check also fires it. The
        // stored label is then replaced by the radio's own text; for example, a stored "daily"
        // that matches "Daily" ignoring case becomes "Daily".
        frequencyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = rootView.findViewById(checkedId);
            viewModel.setIntervalLabel(rb.getText().toString());
            updateDataTypeVisibility();
            hideValidationMessage();
        });
        // Labels are compared case-insensitively with the localized interval strings to pick the
        // radio.
        if (!TextUtils.isEmpty(viewModel.getIntervalLabel())) {
            dailyRadio.setChecked(viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.intervalDaily)));
            weeklyRadio.setChecked(viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.intervalWeekly)));
            offRadio.setChecked(viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.intervalOff)));
        } else {
            dailyRadio.setChecked(false);
            weeklyRadio.setChecked(false);
            offRadio.setChecked(viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.intervalOff)));
        }

        // Each box is checked before its listener is set, so restoring the state does not call
        // addDay again.
        ekgCheck.setChecked(viewModel.getSelectedDays().contains("EKG"));
        ekgCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The keys must match the strings the details screen and the activity's parser
                // use.
                viewModel.addDay("EKG");
            } else {
                viewModel.removeDay("EKG");
            }
            hideValidationMessage();
        });
        bloodPressureCheck.setChecked(viewModel.getSelectedDays().contains("Blood Pressure"));
        bloodPressureCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewModel.addDay("Blood Pressure");
            } else {
                viewModel.removeDay("Blood Pressure");
            }
            hideValidationMessage();
        });
        weightCheck.setChecked(viewModel.getSelectedDays().contains("Weight"));
        weightCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewModel.addDay("Weight");
            } else {
                viewModel.removeDay("Weight");
            }
            hideValidationMessage();
        });

        updateDataTypeVisibility();

        return rootView;
    }

    public void goBack() {
        requireActivity().onBackPressed();
    }

    /**
     * Uses a case-sensitive contains test, unlike the case-insensitive radio matching. Any label
     * containing the off text hides the data types.
     */
    private void updateDataTypeVisibility() {
        if (viewModel.getIntervalLabel().contains(getString(StringResources.intervalOff))) {
            // hide if off interval chosen
            dataTypesLabel.setVisibility(View.GONE);
            bloodPressureCheck.setVisibility(View.GONE);
            ekgCheck.setVisibility(View.GONE);
            weightCheck.setVisibility(View.GONE);
        } else {
            dataTypesLabel.setVisibility(View.VISIBLE);
            bloodPressureCheck.setVisibility(View.VISIBLE);
            ekgCheck.setVisibility(View.VISIBLE);
            weightCheck.setVisibility(View.VISIBLE);
        }
    }

    // Returns true when a data type still has to be picked for the chosen interval
    private boolean isFormValid() {
        boolean shouldShowSpecifyDataTypesMessage = false;
        // True only for a daily or weekly interval with no data type picked. For example, Weekly
        // with no boxes checked shows the message and blocks saving; Off or an empty label never
        // blocks.
        if (!viewModel.getIntervalLabel().isEmpty() && (viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.intervalDaily)) || viewModel.getIntervalLabel().equalsIgnoreCase(getString(StringResources.intervalWeekly))) && viewModel.getSelectedDays().isEmpty()) {
            // 130 is View.FOCUS_DOWN, which scrolls to the bottom so the validation message is in
            // view.
            scrollView.fullScroll(130);
            shouldShowSpecifyDataTypesMessage = true;
        }
        validationMessage.setVisibility(shouldShowSpecifyDataTypesMessage ? View.VISIBLE : View.GONE);
        return shouldShowSpecifyDataTypesMessage;
    }

    private void hideValidationMessage() {
        validationMessage.setVisibility(View.GONE);
    }

    private void saveCaregiver() {
        // An interval of 0 days turns sharing OFF and clears the data types. An OFF caregiver
        // given a nonzero interval becomes PENDING. SHARED and PENDING are kept when the interval
        // stays nonzero.
        if (viewModel.intervalToDays(viewModel.getIntervalLabel()) == 0) {
            viewModel.setShareState(Caregiver.SHARED_STATE.OFF);
            viewModel.setSelectedDays(new ArrayList<>());
        } else if (viewModel.getShareState() == Caregiver.SHARED_STATE.OFF) {
            if (viewModel.intervalToDays(viewModel.getIntervalLabel()) != 0) {
                viewModel.setShareState(Caregiver.SHARED_STATE.PENDING);
            }
        }
        // If no caregiver is selected, nothing is copied, but the save path still calls
        // updateSelectedCaregiver.
        Caregiver caregiver = viewModel.getSelectedCaregiver();
        if (caregiver != null) {
            caregiver.name = viewModel.getName();
            caregiver.shareFields = viewModel.getSelectedDaysText();
            caregiver.setReportInterval(viewModel.getIntervalLabel());
            caregiver.setShareState(viewModel.getShareState());
        }
    }
}
