/*
 * Shows the setup screen built from the time-out strings, with centered title and body, a help
 * button and a retry button. The help button links to the device-not-found help page. Retry sets
 * the activity-scoped setup view model back to INITIALIZED, the same reset the scan-failure screen
 * performs.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.WebLinks;

public class SetupScanTimeOutFailureFragment extends Fragment {

    private TriangleSetupViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                LayoutIds2.setupScanTimeoutLayout, container, false);

        // Title and body are locals here because nothing outside onCreateView uses them.
        TextView titleView = rootView.findViewById(ResourceIds.title);
        TextView bodyView = rootView.findViewById(ResourceIds.body);

        rootView.findViewById(ResourceIds.needHelp).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                AppUtils.openUrl(requireContext(), WebLinks.buildUrl("app-redirect/i-need-help-pairing-error-not-found"));
            }
        });


        rootView.findViewById(ResourceIds.retry).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // viewModel is read at click time. It is assigned below, before onCreateView
                // returns, so a tap always finds it set.
                viewModel.stateLiveData.setValue(TriangleSetupViewModel.SetupState.INITIALIZED);
            }
        });

        viewModel = new ViewModelProvider(requireActivity()).get(TriangleSetupViewModel.class);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(getString(StringResources.timeoutTitle));
        bodyView.setText(getString(StringResources.timeoutBody));

        return rootView;
    }

}
