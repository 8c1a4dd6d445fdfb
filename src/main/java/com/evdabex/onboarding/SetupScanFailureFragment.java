/*
 * Shows the scan-failure screen of device setup, with centered title and body text, a help button
 * and a retry button. The help button opens a pairing-error help page. Retry writes INITIALIZED
 * into the setup view model that is shared with the host activity, so whatever observes that state
 * starts setup again.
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

public class SetupScanFailureFragment extends Fragment  {

    TextView titleView;
    TextView bodyView;
    private TriangleSetupViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                LayoutIds2.setupScanFailureLayout, container, false);

        titleView = rootView.findViewById(ResourceIds.title);
        bodyView = rootView.findViewById(ResourceIds.body);

        // This help path is for the cannot-pair case; the time-out screen links to a different
        // path.
        rootView.findViewById(ResourceIds.needHelp).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                AppUtils.openUrl(requireContext(), WebLinks.buildUrl("app-redirect/i-need-help-pairing-error-cant-pair"));
            }
        });


        rootView.findViewById(ResourceIds.retry).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                // viewModel is only assigned further down. This code runs on click, after
                // onCreateView has returned, so the field is set by then.
                viewModel.stateLiveData.setValue(TriangleSetupViewModel.SetupState.INITIALIZED);
            }
        });


        // The view model is scoped to requireActivity(), so this is the same instance the other
        // setup fragments read and write.
        viewModel = new ViewModelProvider(requireActivity()).get(TriangleSetupViewModel.class);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(getString(StringResources.failureTitle));
        bodyView.setText(getString(StringResources.failureBody));

        return rootView;
    }

}
