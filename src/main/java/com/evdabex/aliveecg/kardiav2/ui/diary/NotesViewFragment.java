/*
 * A read-only display of the note held by the activity-scoped NotesViewModel, showing its title,
 * description and recorded date and time. The back control hands over to the activity. The edit
 * control recolors the two container views the view model holds, then replaces the bA nav host's
 * graph with graph g, started at Wz. The view model must already hold a note and both views before
 * the fragment is shown or edit is tapped.
 */
package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.NotesViewModel;
import com.evdabex.data.models.Notes;

public class NotesViewFragment extends Fragment {

    TextView titleView;
    TextView descriptionView;
    TextView dateView;
    TextView timeView;
    private NotesViewModel viewModel;

    public NotesViewFragment() {

    }

    public void navigateBack() {
        requireActivity().onBackPressed();
    }

    void navigateToEdit() {
        // When detached, nothing happens, because the colors and the fragment manager need the
        // activity.
        if (getActivity() != null) {

            // Both container views switch to stringIdLowerJ0, the color NotesActivity uses outside
            // edit mode.
            viewModel.getNotesNavHostBackground()
                    .setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), StringIds.stringIdLowerJ0));
            viewModel.getNotesNavHost().setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), StringIds.stringIdLowerJ0));
            // bA is found through the activity's fragment manager because it is the activity's nav
            // host, not a child of this fragment.
            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(ResourceIds.bA);
            NavController navController = navHostFragment.getNavController();
            NavGraph navGraph = navController.getNavInflater().inflate(NavigationResources.g);
            // The start destination is set before setGraph, so the replaced graph opens at Wz with
            // a new back stack.
            navGraph.setStartDestination(ResourceIds.Wz);
            navController.setGraph(navGraph);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.w4, parent, false);

        titleView = view.findViewById(ResourceIds.tK);
        descriptionView = view.findViewById(ResourceIds.qe);
        dateView = view.findViewById(ResourceIds.Ad);
        timeView = view.findViewById(ResourceIds.iK);

        view.findViewById(ResourceIds.a7).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                navigateBack();
            }
        });

        view.findViewById(ResourceIds.ri).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                navigateToEdit();
            }
        });

        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        viewModel = viewModelProvider.get(NotesViewModel.class);

        // The note is read without a null check, so the view model must hold one before this view
        // is created.
        Notes notes = viewModel.getNotes();
        titleView.setText(notes.getTitle());
        descriptionView.setText(notes.getDescription());

        dateView.setText(DateTimeUtil.formatDate(notes.getRecordedDateTime()));
        timeView.setText(DateTimeUtil.formatTime12hJoda(notes.getRecordedDateTime()));

        return view;
    }
}
