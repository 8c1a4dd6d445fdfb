/*
 * Read-only summary page of the add-caregiver flow that fills its text views from the
 * activity-scoped CaregiverViewModel the earlier steps wrote to. The data is read in onStart, so
 * each return to this page shows the latest entries.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;

public class AddCaregiverConfirmationFragment extends Fragment {
    
    private CaregiverViewModel viewModel;
    /**
     * Name, email, cadence and the data types row with its label are all filled in onStart.
     */
    private TextView nameView, subtitleView, contactView, labelView, dataTypesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fragmentCaregiverConfirmation, container, false);


        nameView = root.findViewById(ResourceIds.confirmationName);
        subtitleView = root.findViewById(ResourceIds.confirmationEmail);
        contactView = root.findViewById(ResourceIds.confirmationCadence);
        labelView = root.findViewById(ResourceIds.confirmationDataTypesLabel);
        dataTypesView = root.findViewById(ResourceIds.confirmationDataTypes);

        root.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().finish();
            }
        });

        // Same activity-scoped instance the other steps write to, so their entries carry over
        // here.
        viewModel = new ViewModelProvider(requireActivity()).get(CaregiverViewModel.class);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        nameView.setText(viewModel.getName());
        subtitleView.setText(viewModel.getEmail());

        final String intervalLabel = viewModel.getIntervalLabel();
        contactView.setText(intervalLabel);

        int numDays = viewModel.intervalToDays(viewModel.getIntervalLabel());
        // A cadence that intervalToDays maps to 0 days hides the data types label and list; any
        // other count shows them with the selected types text.
        if (numDays == 0) {
            labelView.setVisibility(View.GONE);
            dataTypesView.setVisibility(View.GONE);
        } else  {
            labelView.setVisibility(View.VISIBLE);
            dataTypesView.setVisibility(View.VISIBLE);
            dataTypesView.setText(viewModel.getSelectedDaysText());
        }

    }
}
