/*
 * Shows the selected caregiver read-only, using values from the activity-scoped CaregiverViewModel
 * that CaregiverDetailsActivity seeds. The view shows the name, email and report interval, which
 * data types are shared, and the sharing status. The values are read once when the view is
 * created, not observed. The edit button asks the host activity to navigate to the edit screen,
 * and the back arrow defers to the activity's back handling.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.CaregiverViewModel;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.data.models.Caregiver;
import logging.Logger2;
import format.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class CaregiverDetailsFragment extends Fragment {

    TextView nameView;
    TextView emailView;
    TextView frequencyView;
    RelativeLayout offLayout;
    RelativeLayout sharedLayout;
    TextView statusText;
    RelativeLayout pendingLayout;
    TextView dataTypesLabel;
    LinearLayout bloodPressureLayout;
    ImageView bloodPressureIcon;
    LinearLayout ekgLayout;
    ImageView ekgIcon;
    LinearLayout weightLayout;
    ImageView weightIcon;
    Button editButton;
    private CaregiverViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds2.fragmentCaregiverDetails, container, false);

        nameView = rootView.findViewById(ResourceIds.detailsName);
        emailView = rootView.findViewById(ResourceIds.detailsEmail);
        frequencyView = rootView.findViewById(ResourceIds.detailsFrequency);
        offLayout = rootView.findViewById(ResourceIds.shareOffLayout);
        sharedLayout = rootView.findViewById(ResourceIds.shareStatusLayout);
        statusText = rootView.findViewById(ResourceIds.shareStatusText);
        pendingLayout = rootView.findViewById(ResourceIds.sharePendingLayout);
        dataTypesLabel = rootView.findViewById(ResourceIds.dataTypesLabel);
        bloodPressureLayout = rootView.findViewById(ResourceIds.bloodPressureLayout);
        bloodPressureIcon = rootView.findViewById(ResourceIds.bloodPressureIcon);
        ekgLayout = rootView.findViewById(ResourceIds.ekgLayout);
        ekgIcon = rootView.findViewById(ResourceIds.ekgIcon);
        weightLayout = rootView.findViewById(ResourceIds.weightLayout);
        weightIcon = rootView.findViewById(ResourceIds.weightIcon);
        editButton = rootView.findViewById(ResourceIds.editButton);

        View backButton = rootView.findViewById(ResourceIds.backArrow);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        // Uses the activity scope so the fragment sees what CaregiverDetailsActivity put into the
        // view model.
        viewModel = new ViewModelProvider(requireActivity()).get(CaregiverViewModel.class);

        nameView.setText(viewModel.getName());
        emailView.setText(viewModel.getEmail());
        frequencyView.setText(viewModel.getIntervalLabel());
        updateDataTypeVisibility();

        // The cast assumes the host is CaregiverDetailsActivity; any other host would fail when
        // the button is pressed.
        editButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                ((CaregiverDetailsActivity) getActivity()).navigateToEdit();
            }
        });

        updateSharedState();

        return rootView;
    }

    /**
     * An interval that maps to 0 days means nothing is shared, so every data-type row is hidden.
     * The label becomes INVISIBLE, keeping its space, while the rows become GONE.
     */
    private void updateDataTypeVisibility() {
        int frequencyInt = viewModel.intervalToDays(viewModel.getIntervalLabel());
        if (frequencyInt != 0) {
            dataTypesLabel.setVisibility(View.VISIBLE);
            // Matches the exact strings "Blood Pressure", "EKG" and "Weight", the same keys the
            // edit screen's checkboxes add and remove.
            bloodPressureLayout.setVisibility(viewModel.getSelectedDays().contains("Blood Pressure") ? View.VISIBLE : View.GONE);
            ekgLayout.setVisibility(viewModel.getSelectedDays().contains("EKG") ? View.VISIBLE : View.GONE);
            weightLayout.setVisibility(viewModel.getSelectedDays().contains("Weight") ? View.VISIBLE : View.GONE);
        } else {
            dataTypesLabel.setVisibility(View.INVISIBLE);
            bloodPressureLayout.setVisibility(View.GONE);
            ekgLayout.setVisibility(View.GONE);
            weightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes exactly one of the status layouts visible for the SHARED, PENDING and OFF states. The
     * other layouts keep whatever visibility the layout file gives them, and any other state
     * changes nothing.
     */
    private void updateSharedState() {
        if (Caregiver.SHARED_STATE.SHARED == viewModel.getShareState()) {
            // The shared label is expected in year-month-day form; it is shown in month/day/year
            // form after the "shared since" text.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String statusTextString = getString(StringResources.caregiverSharedSince);
            try {
                Date d = df.parse(viewModel.getSharedLabel());
                if (d != null) {
                    statusTextString += " " + DateFormatter.forPattern("MM/dd/yyyy").format(new DateTime(d));
                }
            } catch (ParseException e) {
                Logger2.log("Caregiver.getStatusDate() is not valid");
            }
            statusText.setText(statusTextString);
            sharedLayout.setVisibility(View.VISIBLE);
        } else if (Caregiver.SHARED_STATE.PENDING == viewModel.getShareState()) {
            pendingLayout.setVisibility(View.VISIBLE);
        } else if (Caregiver.SHARED_STATE.OFF == viewModel.getShareState()) {
            // The OFF state uses both the off layout and the shared status row; the row shows the
            // sharing-off text in place of a date.
            offLayout.setVisibility(View.VISIBLE);
            String statusTextString = AliveECGApp.getAppContext().getString(StringResources.caregiverSharingOff);
            statusText.setText(statusTextString);
            sharedLayout.setVisibility(View.VISIBLE);
        }
    }
}
