/*
 * Shows one diary activity read-only from the activity-scoped ActivityViewModel. onCreateView
 * binds the views, fills name, duration, date and time, and shows the intensity and notes rows
 * only when they hold text. The values are read only there, not on resume. The back button goes
 * through the host's back handling, and the edit button recolors the host views and restarts the
 * nav graph at editScreen.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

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

import com.evdabex.aliveecg.kardiav2.viewmodel.ActivityViewModel;
import app.attrs.StringIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.data.models.ActivityEvent;

public class ActivityViewFragment extends Fragment {

    TextView nameText;
    TextView durationText;
    // Intensity row:
    TextView intensityLabel; // Hidden if no intensity data available.
    TextView intensityText;
    // Note row:
    TextView notesLabel; // Hidden if no note data available.
    TextView notesText;
    TextView dateText;
    TextView timeText;

    /**
     * Same instance as the host's and the edit fragment's, taken from requireActivity in
     * onCreateView.
     */
    private ActivityViewModel viewModel;

    // User pressed the back arrow button.
    public void onBackClicked() {
        // Delegates to the host activity's back handling.
        requireActivity().onBackPressed();
    }

    // User pressed the edit button icon.
    void showViewNavigation() {
        // Does nothing once detached. Sets the primary background on the host's root and nav host
        // views, where the edit screen's navigation uses the secondary one, then inflates the
        // graph again with editScreen as its start; setGraph replaces the stack with that
        // destination.
        if (getActivity() != null) {
            viewModel.getActivityNavHostBackground().setBackgroundColor(
                    ContextCompat.getColor(getActivity(), StringIds.primaryBackground));

            viewModel.getActivityNavHost().setBackgroundColor(
                    ContextCompat.getColor(getActivity(), StringIds.primaryBackground));

            NavController navController = ((NavHostFragment) getActivity()
                    .getSupportFragmentManager().findFragmentById(ResourceIds.navHost))
                    .getNavController();

            NavGraph navGraph = navController
                    .getNavInflater().
                    inflate(NavigationResources.activityNavGraph);

            navGraph.setStartDestination(ResourceIds.editScreen);
            navController.setGraph(navGraph);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragmentActivityView, container, false);

        nameText = view.findViewById(ResourceIds.nameText);
        durationText = view.findViewById(ResourceIds.durationValue);
        // Intensity row:
        intensityLabel = view.findViewById(ResourceIds.intensityLabel); // Hidden if no intensity data available.
        intensityText = view.findViewById(ResourceIds.intensityValue);
        // Note row:
        notesLabel = view.findViewById(ResourceIds.notesLabel); // Hidden if no note data available.
        notesText = view.findViewById(ResourceIds.notesValue);
        dateText = view.findViewById(ResourceIds.dateValue);
        timeText = view.findViewById(ResourceIds.timeValue);

        view.findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onBackClicked();
            }
        });

        view.findViewById(ResourceIds.editButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                showViewNavigation();
            }
        });

        // Taken from requireActivity, so it shares the ActivityEvent that the edit fragment
        // changes in place.
        viewModel = new ViewModelProvider(requireActivity()).get(ActivityViewModel.class);

        ActivityEvent selectedActivity = viewModel.getActivity();

        // Details row:
        nameText.setText(selectedActivity.getName());
        // Duration is stored in minutes and formatted by the same helper the edit screen uses.
        String formattedTime = DateTimeUtil.formatDuration(requireActivity(), selectedActivity.getDuration());
        durationText.setText(formattedTime);

        // Hide or show the intensity-related ui elements depending if data exists.
        if(!TextUtils.isEmpty(selectedActivity.getIntensity())) {
            // Show the text.
            intensityLabel.setVisibility(View.VISIBLE);
            intensityText.setVisibility(View.VISIBLE);
            intensityText.setText(selectedActivity.getIntensity());
        }
        else {
            // Hide the label and text.
            intensityLabel.setVisibility(View.GONE);
            intensityText.setVisibility(View.GONE);
        }

        // Hide or show the note-related ui elements depending if data exists.
        if(!TextUtils.isEmpty(selectedActivity.getNotes())) {
            // Show the text.
            notesLabel.setVisibility(View.VISIBLE);
            notesText.setVisibility(View.VISIBLE);
            notesText.setText(selectedActivity.getNotes());
        }
        else {
            // Hide the label and text.
            notesLabel.setVisibility(View.GONE);
            notesText.setVisibility(View.GONE);
        }

        // Same date and time helpers as the edit fragment's onResume, so both screens show
        // matching labels.
        dateText.setText(DateTimeUtil.formatDateLabel(selectedActivity.getRecordedDateTime()));
        timeText.setText(DateTimeUtil.formatTime12hJoda(selectedActivity.getRecordedDateTime()));

        return view;
    }

}
