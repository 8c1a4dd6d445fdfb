/*
 * Lets the user pick which record types (EKG, blood pressure, weight) the caregiver gets, as three
 * check boxes backed by the shared CaregiverViewModel. onViewCreated restores the boxes from the
 * view model's selected text, then onStart attaches listeners that add or remove one fixed key per
 * box, so restoring does not echo back into the view model. The hint follows the daysSelected
 * result and is hidden by any box change.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;

public class AddCaregiverDataTypesFragment extends Fragment {

    private CaregiverViewModel viewModel;

    private CheckBox ekgCheckBox, bloodPressureCheckBox, weightCheckBox;
    private TextView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(LayoutIds2.fragmentCaregiverDataTypes, container, false);

        ekgCheckBox = root.findViewById(ResourceIds.ekgCheckBox);
        bloodPressureCheckBox = root.findViewById(ResourceIds.bloodPressureCheckBox);
        weightCheckBox = root.findViewById(ResourceIds.weightCheckBox);
        hintView = root.findViewById(ResourceIds.dataTypesHint);

        root.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Close ends the host activity and drops the whole flow.
                requireActivity().finish();
            }
        });

        viewModel = new ViewModelProvider(requireActivity()).get(CaregiverViewModel.class);
        // The observer is bound to the fragment's view. The hint is shown while daysSelected is false.
        viewModel.getDaysSelected().observe(getViewLifecycleOwner(), this::onValidityChanged);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are attached only after restoreCheckedStates has run in onViewCreated; if set
        // earlier, restoring a box would call addDay or removeDay for a value already stored.
        ekgCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onEkgChecked(buttonView, isChecked));
        bloodPressureCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onBloodPressureChecked(buttonView, isChecked));
        weightCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onWeightChecked(buttonView, isChecked));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreCheckedStates();
    }

    private void restoreCheckedStates() {
        // A box is checked when the selected text contains that type's display string; an empty or
        // null text clears all three.
        final String text = viewModel.getSelectedDaysText();
        if (!TextUtils.isEmpty(text)) {
            ekgCheckBox.setChecked(text.contains(getString(StringResources.dataTypeEkg)));
            bloodPressureCheckBox.setChecked(text.contains(getString(StringResources.dataTypeBloodPressure)));
            weightCheckBox.setChecked(text.contains(getString(StringResources.dataTypeWeight)));
        } else {
            ekgCheckBox.setChecked(false);
            bloodPressureCheckBox.setChecked(false);
            weightCheckBox.setChecked(false);
        }
    }

    private void onValidityChanged(Boolean isValid) { setHintVisible(!isValid); }

    private void onEkgChecked(CompoundButton buttonView, boolean isChecked) {
        // Any change hides the hint until daysSelected reports again.
        setHintVisible(false);
        if (isChecked) {
            // Each box adds or removes one fixed key, and unchecking removes the same key that
            // checking added.
            viewModel.addDay("EKG");
        } else {
            viewModel.removeDay("EKG");
        }

    }
    private void onBloodPressureChecked(CompoundButton buttonView, boolean isChecked) {
        setHintVisible(false);
        if (isChecked) {
            viewModel.addDay("Blood Pressure");
        } else {
            viewModel.removeDay("Blood Pressure");
        }

    }
    private void onWeightChecked(CompoundButton buttonView, boolean isChecked) {
        setHintVisible(false);
        if (isChecked) {
            viewModel.addDay("Weight");
        } else {
            viewModel.removeDay("Weight");
        }
    }


    private void setHintVisible(boolean isVisible){
        hintView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
