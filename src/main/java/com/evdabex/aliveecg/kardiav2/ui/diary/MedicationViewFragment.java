/*
 * Shows a read-only summary of the drug log held by the activity-scoped MedicationViewModel: its
 * name, its quantity, an optional unit, an optional note and the recorded date and time. The back
 * control hands over to the activity. The edit control recolors the two container views the view
 * model holds, then replaces the medication nav host's graph with a fresh one that starts at jx.
 * The view model must already hold the drug log and both container views before this fragment is
 * shown or its edit control is tapped.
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.kardiav2.viewmodel.MedicationViewModel;
import com.evdabex.data.models.DrugLog;

public class MedicationViewFragment extends Fragment {
    TextView drugNameView;
    TextView quantityView;
    TextView unitLabelView;
    TextView unitView;
    TextView noteLabelView;
    TextView noteView;
    TextView dateView;
    TextView timeView;
    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance the host activity
     * and sibling fragments use. It is set in onCreateView, so navigateToEdit depends on the view
     * having been created.
     */
    private MedicationViewModel viewModel;

    public MedicationViewFragment() {
    }

    public void navigateBack() {
        // requireActivity throws IllegalStateException if the fragment is detached. Otherwise the
        // host's own back handling decides what happens.
        requireActivity().onBackPressed();
    }

    void navigateToEdit() {
        // When detached, nothing happens, because the colors and the fragment manager both need
        // the activity.
        if (getActivity() != null) {
            viewModel.getMedicationNavHostBackground()
                    .setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), StringIds.stringIdLowerJ0));
            viewModel.getMedicationNavHost().setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), StringIds.stringIdLowerJ0));
            // The cast assumes medicationNavHost in the activity layout is a NavHostFragment.
            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(ResourceIds.medicationNavHost);
            NavController navController = navHostFragment.getNavController();
            // A newly inflated graph is used so its start destination can be changed before
            // setGraph. setGraph replaces the controller's graph and back stack and opens at jx.
            NavGraph navGraph = navController.getNavInflater().inflate(NavigationResources.medicationNavGraph);
            navGraph.setStartDestination(ResourceIds.jx);
            navController.setGraph(navGraph);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.o4, parent, false);

        drugNameView = view.findViewById(ResourceIds.tK);
        quantityView = view.findViewById(ResourceIds.qg);
        unitLabelView = view.findViewById(ResourceIds.yQ);
        unitView = view.findViewById(ResourceIds.vQ);
        noteLabelView = view.findViewById(ResourceIds.ue);
        noteView = view.findViewById(ResourceIds.qe);
        dateView = view.findViewById(ResourceIds.Ad);
        timeView = view.findViewById(ResourceIds.iK);

        // a7 is wired to going back and ri to editing.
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
        viewModel = viewModelProvider.get(MedicationViewModel.class);

        // The drug log is read without a null check, so the view model must be filled before this
        // view is created.
        DrugLog drugLog = viewModel.getMedication();
        drugNameView.setText(drugLog.getDrugName());
        // String.valueOf turns the quantity into text, so setText shows the number itself.
        quantityView.setText(String.valueOf(drugLog.getQuantity()));

        // TextUtils.isEmpty treats null and "" alike. A missing unit therefore hides both the
        // label and the value instead of leaving an empty row.
        if (!TextUtils.isEmpty(drugLog.getDrugUnit())) {
            unitLabelView.setVisibility(View.VISIBLE);
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(drugLog.getDrugUnit());
        } else {
            unitLabelView.setVisibility(View.GONE);
            unitView.setVisibility(View.GONE);
        }

        // A note follows the same rule: both the label and the text show only when the note has
        // characters.
        if (!TextUtils.isEmpty(drugLog.getNote())) {
            noteLabelView.setVisibility(View.VISIBLE);
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(drugLog.getNote());
        } else {
            noteLabelView.setVisibility(View.GONE);
            noteView.setVisibility(View.GONE);
        }

        // Date and time are formatted separately from the same recorded timestamp.
        dateView.setText(DateTimeUtil.formatDate(drugLog.getRecordedDateTime()));
        timeView.setText(DateTimeUtil.formatTime12hJoda(drugLog.getRecordedDateTime()));

        return view;
    }
}
