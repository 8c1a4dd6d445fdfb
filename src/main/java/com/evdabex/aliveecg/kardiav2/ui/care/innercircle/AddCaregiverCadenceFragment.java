/*
 * Shows the cadence choice of the add-caregiver flow as a radio group and writes the chosen
 * button's text to the shared CaregiverViewModel as the interval label. The hint follows the view
 * model's intervalSelected result, and any new choice hides it until the next check.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;

public class AddCaregiverCadenceFragment extends Fragment {

    private CaregiverViewModel viewModel;
    private TextView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fragmentCaregiverCadence, container, false);
        hintView = root.findViewById(ResourceIds.cadenceHint);

        root.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Close ends the whole host activity, not just this step.
                requireActivity().finish();
            }
        });


        viewModel = new ViewModelProvider(requireActivity()).get(CaregiverViewModel.class);
        // The observer is bound to this fragment's view lifecycle. The hint is shown while
        // intervalSelected is false.
        viewModel.getIntervalSelected().observe(getViewLifecycleOwner(), this::onErrorStateChanged);

        final RadioGroup cadenceRadioGroup = root.findViewById(ResourceIds.cadenceRadioGroup);
        cadenceRadioGroup.setOnCheckedChangeListener((radioGroup, value) -> {
            onCadenceSelected(root, radioGroup, value);
        });


        return root;
    }

    private void onErrorStateChanged(Boolean hasError) { setHintVisible(!hasError); }

    /**
     * The stored label is the radio button's visible text; the activity compares it with the none
     * cadence string and the confirmation page passes it to intervalToDays, so the button text and
     * those checks must agree.
     */
    private void onCadenceSelected(View root, RadioGroup radioGroup, int value) {
        setHintVisible(false);
        RadioButton radioButton = root.findViewById(value);

        viewModel.setIntervalLabel(radioButton.getText().toString());
    }

    private void setHintVisible(boolean isVisible) {
        hintView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
