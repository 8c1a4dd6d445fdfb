/*
 * Shows the wizard's confirmation step: a report summary, a caregiver selection list, a
 * share-by-email checkbox and a notes field. Every change in these inputs is written straight back
 * to the activity-scoped view model that sends the report. In SEND_RECORDINGS mode it hides the
 * report group and shows a recording card filled from the view model. Views are bound in
 * onCreateView, and onViewCreated must call setupContent first because that is where viewModel is
 * assigned.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle;

import app.util2.DateTimeUtil;
import app.util2.ClickListener;

import app.adapters.CaregiverSelectAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel;
import com.google.android.material.textfield.TextInputEditText;

import org.joda.time.DateTime;

/**
 * Show a summary screen where the user can verify the details
 * before the report is sent.
 */
public class SendReportConfirmationFragment extends Fragment {
    private SendReportViewModel viewModel;

    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    private TextView summaryText, headerText;
    private TextInputEditText notesInput;
    private TextView emptyText;
    private LinearLayout bloodPressureRow, ekgRow,
            weightRow;
    private LinearLayout caregiverRow;
    private CheckBox shareCheckBox;

    private Group reportGroup;
    private ConstraintLayout sentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View fragmentView = inflater.inflate(LayoutIds2.fragmentSendReportConfirmation, container, false);

        scrollView = fragmentView.findViewById(ResourceIds.scrollView);
        recyclerView = fragmentView.findViewById(ResourceIds.caregiverList);
        summaryText = fragmentView.findViewById(ResourceIds.summaryText);
        headerText = fragmentView.findViewById(ResourceIds.headerText);
        notesInput = fragmentView.findViewById(ResourceIds.notesInput);

        emptyText = fragmentView.findViewById(ResourceIds.emptyText);
        bloodPressureRow = fragmentView.findViewById(ResourceIds.bloodPressureRow);
        ekgRow = fragmentView.findViewById(ResourceIds.ekgRow);
        weightRow = fragmentView.findViewById(ResourceIds.weightRow);

        caregiverRow = fragmentView.findViewById(ResourceIds.caregiverRow);
        shareCheckBox = fragmentView.findViewById(ResourceIds.shareCheckBox);

        reportGroup = fragmentView.findViewById(ResourceIds.reportGroup);
        sentLayout = fragmentView.findViewById(ResourceIds.sentLayout);

        View doneButton = fragmentView.findViewById(ResourceIds.doneButton);
        doneButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Ends the whole hosting activity rather than going back one step.
                requireActivity().finish();
            }
        });

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before updateRowVisibility and the mode check, which both read viewModel.
        setupContent();
        updateRowVisibility();

        // Each recording view is looked up and filled only when it is present in the inflated
        // layout.
        if (viewModel.getReportType() == SendReportViewModel.ReportType.SEND_RECORDINGS) {
            headerText.setText(StringResources.sendRecordingsTitle);
            reportGroup.setVisibility(View.GONE);
            sentLayout.setVisibility(View.VISIBLE);

            View reportShareable = view.findViewById(ResourceIds.recordingBackground);
            if (reportShareable != null) {
                // The value from getReportRange is used directly as a color int for the card
                // background.
                reportShareable.setBackgroundColor(viewModel.getReportRange());
            }

            TextView reportName = view.findViewById(ResourceIds.recordingTitle);
            if (reportName != null) {
                reportName.setText(viewModel.getReportName());
            }

            TextView recipientsLabel = view.findViewById(ResourceIds.recordingSubtitle);
            if (recipientsLabel != null) {
                recipientsLabel.setText(viewModel.getReportLabel());
            }

            TextView recipientsName = view.findViewById(ResourceIds.recordingDate);
            if (recipientsName != null) {
                // The stored timestamp is wrapped in a Joda DateTime before formatting.
                recipientsName.setText(DateTimeUtil.formatDateAtTime(new DateTime(viewModel.getReportTimestamp())));
            }
        }
    }

    private void setupContent() {
        // Taken from the activity's provider, so selections and notes made here are seen by
        // SendReportActivity when it sends.
        viewModel = new ViewModelProvider(requireActivity()).get(SendReportViewModel.class);
        CaregiverSelectAdapter adapter = new CaregiverSelectAdapter(viewModel.fetchAllCaregivers(), viewModel.getSelectedCaregivers());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        summaryText.setText(viewModel.getReportTitle());

        // Tapping the whole row toggles the checkbox in code, and setChecked does not fire the
        // checkbox's click listener, so the view model is updated here explicitly.
        caregiverRow.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                shareCheckBox.setChecked(!shareCheckBox.isChecked());
                viewModel.setSendUserEmail(shareCheckBox.isChecked());
            }
        });

        // Restored from the view model before the listener is attached, so the box keeps its state
        // when the view is re-created.
        shareCheckBox.setChecked(viewModel.isSendUserEmail());
        shareCheckBox.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // A CompoundButton toggles its checked state before calling the click listener, so
                // isChecked() already holds the new value.
                viewModel.setSendUserEmail(shareCheckBox.isChecked());
            }
        });

        notesInput.setOnFocusChangeListener(this::onNotesFocusChanged);
        notesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Copies the full text on every edit, so the view model always holds the current
                // message without a separate save step.
                viewModel.setReportMessage(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void onNotesFocusChanged(View view, boolean focused) {
        if (focused) {
            // The no-argument Handler posts to the calling thread's looper, here the main thread,
            // so the scroll happens 300 ms after the field gains focus; losing focus does nothing.
            new Handler().postDelayed(this::scrollDown, 300);
        }
    }

    private void scrollDown() {
        // Scrolls to the bottom of the content so the notes field stays visible.
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void updateRowVisibility() {
        // Rows match exact, case-sensitive strings in the share fields; a list of just "EKG" shows
        // only the EKG row.
        bloodPressureRow.setVisibility(viewModel.getShareFields().contains("Blood Pressure") ? View.VISIBLE : View.GONE);
        ekgRow.setVisibility(viewModel.getShareFields().contains("EKG") ? View.VISIBLE : View.GONE);
        weightRow.setVisibility(viewModel.getShareFields().contains("Weight") ? View.VISIBLE : View.GONE);

        // Only an empty share list hides emptyText; otherwise its visibility stays as set in the
        // layout.
        if (viewModel.getShareFields().size() == 0) {
            emptyText.setVisibility(View.GONE);
        }
    }
}
