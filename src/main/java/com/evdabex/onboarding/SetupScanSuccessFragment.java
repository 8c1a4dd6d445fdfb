/*
 * Shows the scan-success screen of device setup. When its view is created, it records the debug
 * EKG device type and an onboarding milestone in app preferences. It then wires the next button to
 * navigate onward and finish the host activity. The text is filled in onCreateView, while the
 * navigation setup waits for onViewCreated, where the NavController is looked up from the created
 * view.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import androidx.navigation.Navigation;
import device.DeviceType;

public class SetupScanSuccessFragment extends Fragment  {

    TextView titleView;
    TextView bodyView;

    TextView nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                LayoutIds2.setupScanSuccessLayout, container, false);

        titleView = rootView.findViewById(ResourceIds.title);
        bodyView = rootView.findViewById(ResourceIds.body);
        nextButton = rootView.findViewById(ResourceIds.action);


        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(getString(StringResources.successTitle));

        bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyView.setText(getString(StringResources.successBody));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The NavController is resolved once here and captured by the click listener below.
        final NavController navController = Navigation.findNavController(rootView);

        // These writes happen every time this screen's view is created, before the user taps next,
        // so reaching this screen is enough to mark milestone 1.
        AppPreferencesActivity.setDebugEkgDevice(DeviceType.TRIANGLE);
        AppPreferencesActivity.setOnboardingMilestone(1);

        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {

                navController.navigate(ResourceIds.navigateNext);
                // finish() follows navigate(), so the host activity closes right after the next
                // destination is requested.
                getActivity().finish();

            }
        });

    }

}
