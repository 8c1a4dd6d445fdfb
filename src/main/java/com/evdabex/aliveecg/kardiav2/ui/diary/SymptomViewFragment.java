/*
 * Shows one diary symptom read-only, from the activity-scoped SymptomViewModel shared with the
 * edit screen. The values are read once in onCreateView, so a changed symptom appears only when
 * the view is rebuilt. The severity, duration and notes rows are hidden when severity is 0 or the
 * text is empty, which matches how the edit screen stores "none". The edit button makes the edit
 * fragment the nav graph's start, and back uses the activity's back action.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.DateTimeUtil;
import app.util2.ClickListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.SymptomViewModel;
import com.evdabex.data.models.Symptoms;

public class SymptomViewFragment extends Fragment {
    TextView nameView;
    TextView severityLabel;
    TextView severityValue;
    TextView durationLabel;
    TextView durationValue;
    TextView notesLabel;
    TextView notesValue;
    TextView dateView;
    TextView timeView;

    private SymptomViewModel viewModel;

    public void onBackClick() {
        requireActivity().onBackPressed();
    }

    /**
     * Tints both nav host views with the edit colour, then reloads the symptom graph with the edit
     * fragment as start destination, so the host opens the edit screen as its new start instead of
     * pushing it. Nothing happens when the fragment has no activity.
     */
    void navigateToEdit() {
        if (getActivity() != null) {
            viewModel.getSymptomNavHostBackground().setBackgroundColor(ContextCompat.getColor(getActivity(), StringIds.symptomEditBackground));
            viewModel.getSymptomNavHost().setBackgroundColor(ContextCompat.getColor(getActivity(), StringIds.symptomEditBackground));

            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(ResourceIds.symptomNavHostFragment);
            NavController navController = navHostFragment.getNavController();
            NavGraph navGraph = navController.getNavInflater().inflate(NavigationResources.symptomNavGraph);
            navGraph.setStartDestination(ResourceIds.symptomEditFragment);
            navController.setGraph(navGraph);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds2.fragmentSymptomView, container, false);

        nameView = (TextView) rootView.findViewById(ResourceIds.symptomName);
        severityLabel = (TextView) rootView.findViewById(ResourceIds.severityLabel);
        severityValue = (TextView) rootView.findViewById(ResourceIds.severityValue);
        durationLabel = (TextView) rootView.findViewById(ResourceIds.durationLabel);
        durationValue = (TextView) rootView.findViewById(ResourceIds.durationValue);
        notesLabel = (TextView) rootView.findViewById(ResourceIds.notesLabel);
        notesValue = (TextView) rootView.findViewById(ResourceIds.notesValue);
        dateView = (TextView) rootView.findViewById(ResourceIds.dateText);
        timeView = (TextView) rootView.findViewById(ResourceIds.timeText);

        rootView.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onBackClick();
            }
        });
        rootView.findViewById(ResourceIds.editButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                navigateToEdit();
            }
        });

        // Same activity scope as the edit fragment, so both read the same symptom; the rows below
        // need it before any of them is filled.
        viewModel = new ViewModelProvider(requireActivity()).get(SymptomViewModel.class);

        Symptoms item = viewModel.getSymptoms();

        nameView.setText(item.getName());
        // Severity 0 stands for no severity, for example after the first spinner row was saved on
        // the edit screen, so both its label and its value are hidden.
        if (item.getSeverity() != 0) {
            severityLabel.setVisibility(View.VISIBLE);
            severityValue.setVisibility(View.VISIBLE);
            severityValue.setText(String.valueOf(item.getSeverity()));
        } else {
            severityLabel.setVisibility(View.GONE);
            severityValue.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing duration or one saved as "none"
        // hides both views.
        if (!TextUtils.isEmpty(item.getDuration())) {
            durationLabel.setVisibility(View.VISIBLE);
            durationValue.setVisibility(View.VISIBLE);
            durationValue.setText(item.getDuration());
        } else {
            durationLabel.setVisibility(View.GONE);
            durationValue.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getNotes())) {
            notesLabel.setVisibility(View.VISIBLE);
            notesValue.setVisibility(View.VISIBLE);
            notesValue.setText(item.getNotes());
        } else {
            notesLabel.setVisibility(View.GONE);
            notesValue.setVisibility(View.GONE);
        }

        // Date and time use the same DateTimeUtil formatters as the edit screen's rows on resume.
        dateView.setText(DateTimeUtil.formatDate(item.getRecordedDateTime()));
        timeView.setText(DateTimeUtil.formatTime12hJoda(item.getRecordedDateTime()));

        return rootView;
    }
}
