/*
 * A bottom sheet that lists entry types through SelectEntryAdapter. onCreateView builds the list,
 * wires the close button and gets activity-scoped view models. It also observes a feature flag
 * that switches one adapter entry on or off. Closing the sheet or choosing an entry removes the
 * fragment, restores the default navigation view and logs an exit event. A cancel only logs that
 * event.
 */
package app.prompt;

import app.adapters.SelectEntryAdapter;
import app.util2.ClickListener;

import resources.SheetIds;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.stethio.viewmodel.StethConfigViewModel;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import analytics.AnalyticsTracker;

import org.joda.time.DateTime;

public class AddEntryTypeSheet extends BottomSheetDialogFragment {

    private SelectEntryAdapter entryAdapter;

    private MainActivityViewModel mainViewModel;
    private StethConfigViewModel stethConfigViewModel;

    public void onCloseClicked() {
        exitEntryFlow();
    }

    /**
     * The clicked view is ignored, so choosing any entry only closes the flow. The chosen entry is
     * not acted on here.
     */
    private void onEntryChosen(View view) {
        exitEntryFlow();
    }

    private void onStethIoFeatureChanged(Boolean isEnabled) {
        entryAdapter.updateStethioEntry(isEnabled);
    }

    /**
     * The isAdded check prevents a remove transaction on a fragment that is already detached. The
     * navigation reset and the analytics event still run either way.
     */
    private void exitEntryFlow() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
        mainViewModel.showNavViewDefault();
        AnalyticsTracker.trackEvent("Add Entry Flow Exit");
    }

    /**
     * A cancel, such as a back press or an outside tap, only logs the exit here.
     * showNavViewDefault is not called on this path.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AnalyticsTracker.trackEvent("Add Entry Flow Exit");
    }

    /**
     * Setting the peek height to the sheet's current height lets the collapsed state show the
     * whole sheet. The layout request on the coordinator's parent then applies the change. This
     * requires the dialog to be a BottomSheetDialog that contains the SheetIds.bottomSheet view.
     */
    private static void expandBottomSheet(DialogInterface dialog) {
        FrameLayout bt = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(SheetIds.bottomSheet);
        CoordinatorLayout parent = (CoordinatorLayout) bt.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bt);
        behavior.setPeekHeight(bt.getHeight());
        parent.getParent().requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.selectEntrySheet, container, false);
        view.findViewById(ResourceIds.entrySheetClose).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onCloseClicked();
            }
        });
        getDialog().setOnShowListener(dialog -> expandBottomSheet(dialog));
        AnalyticsTracker.trackEvent("Select Entry Type Sheet Viewed");

        // Both view models are scoped to the activity, so this sheet shares their state with the
        // other fragments of that activity.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        stethConfigViewModel = new ViewModelProvider(requireActivity()).get(StethConfigViewModel.class);


        stethConfigViewModel.getStethIOFeatureEnabled();

        RecyclerView entryList = view.findViewById(ResourceIds.entryList);
        entryList.setLayoutManager(new LinearLayoutManager(requireContext()));
        entryList.setHasFixedSize(true);
        // entryAdapter must be assigned before the observer below is registered, because LiveData
        // can deliver its current value as soon as it becomes active, and the callback uses the
        // adapter.
        entryList.setAdapter(entryAdapter = new SelectEntryAdapter(DateTime.now(), clicked -> onEntryChosen(clicked)));

        stethConfigViewModel.isStethIOFeatureEnabled().observe(getViewLifecycleOwner(), isEnabled -> onStethIoFeatureChanged(isEnabled));
        return view;
    }
}
