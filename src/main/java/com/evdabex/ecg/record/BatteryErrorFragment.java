package com.evdabex.ecg.record;

import app.res.Ids;
import res.Layouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import timber.log.Timber;

// Shows the card battery error with a retry action and a help link.
public class BatteryErrorFragment extends Fragment {

    /**
     * Scoped to the activity, so this fragment shares the view model with the activity and other
     * fragments.
     */
    private EcgMonitorViewModel getViewModel() {
        return new ViewModelProvider(requireActivity()).get(EcgMonitorViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Layouts.fragment_battery_error, container, false);

        view.findViewById(Ids.retry_button).setOnClickListener(this::onBatteryCheckClick);
        view.findViewById(Ids.help_button).setOnClickListener(this::openBatteryHelpPage);

        return view;
    }

    private void onBatteryCheckClick(View view) {
        getViewModel().reconnect(true);
    }

    private void openBatteryHelpPage(View view) {
        // The try also covers requireContext, which throws IllegalStateException when the fragment
        // is detached; openInBrowser already handles its own failures.
        try {
            String url = "https://help.example/hc/en-us/articles/4403386440979";

            EcgUtils.openInBrowser(requireContext(), url);
        } catch (Exception e) {
            String title = "Exception in KardiaCardBatteryError contact customer care url ";
            Timber.e(e, title);
        }
    }
}
