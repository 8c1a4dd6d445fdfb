/*
 * Runs the pre-scan checks of device setup when the start button is tapped. Bluetooth must be
 * enabled and permitted; if it is not, the shared setup view model is set to BLE_ERROR. Otherwise
 * Play services checks the location settings. The state becomes INITIALIZED when the settings are
 * satisfied, when they cannot be changed, or after the user accepts the system resolution dialog.
 * The request code field ties the dialog launched in handleResolvable to the result handled in
 * onActivityResult.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import analytics.Permissions;

public class SetupScreen001Fragment extends Fragment {

    /**
     * This is the request code for the location resolution dialog; onActivityResult drops any
     * result that carries a different code.
     */
    private final int locationRequestCode = 300;

    TextView titleView;
    TextView bodyView;

    private TriangleSetupViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                LayoutIds2.setupScreen001Layout, container, false);

        titleView = rootView.findViewById(ResourceIds.title);
        bodyView = rootView.findViewById(ResourceIds.body);

        rootView.findViewById(ResourceIds.start).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                checkBluetoothAndLocation();
            }
        });

        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(getString(StringResources.screen001Title));
        bodyView.setText(getString(StringResources.screen001Body));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is assigned here rather than in onCreateView. The start button can only
        // be tapped once the view is shown, after this has run.
        viewModel = new ViewModelProvider(requireActivity()).get(TriangleSetupViewModel.class);
    }

    /**
     * The checks short-circuit: permissions are only queried when the adapter is on, and location
     * is only checked when both pass.
     */
    public void checkBluetoothAndLocation() {

        // First, check that bluetooth is enabled and permitted

        boolean havePermissions = isBluetoothEnabled();
        if (havePermissions) {
            havePermissions =  Permissions.hasBluetoothPermissions(requireContext());
        }

        if (havePermissions) {
            requestLocationSettings();
        }
        else {
            viewModel.stateLiveData.setValue(TriangleSetupViewModel.SetupState.BLE_ERROR);
        }

    }

    /**
     * Returns false when the device has no Bluetooth adapter (getAdapter() returns null), as well
     * as when the adapter is switched off.
     */
    private boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter adapter = manager.getAdapter();
        return (adapter !=null && adapter.isEnabled());

    }

    /**
     * Builds a high-accuracy request only to ask Play services whether the current location
     * settings can meet it; no location updates are started here. setAlwaysShow(true) on the
     * builder asks for the resolution dialog whenever the settings need changing.
     */
    void requestLocationSettings() {

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000); // 10seconds
        locationRequest.setFastestInterval(5000); //5 seconds
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        SettingsClient settingsClient = LocationServices.getSettingsClient(requireActivity());
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // The listener runs when the task completes, whether it succeeds or fails, and
        // handleLocationResult sorts out the outcome.
        task.addOnCompleteListener(t->handleLocationResult(t));
    }

    private void handleLocationResult(Task<?> task) {
        try {
            // getResult(ApiException.class) rethrows a failure of that type as ApiException, so
            // reaching the next line means the settings check succeeded.
            task.getResult(ApiException.class);

            // location settings are satisfied
            viewModel.stateLiveData.setValue(TriangleSetupViewModel.SetupState.INITIALIZED);
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // With RESOLUTION_REQUIRED the exception is a ResolvableApiException, which
                    // carries the pending intent for the settings dialog.
                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                    handleResolvable(resolvable);
                    return;
                // Setup continues as INITIALIZED even though the settings are unmet. Any other
                // status code falls out of the switch and leaves the state unchanged.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // User is unable to resolve the location settings
                    viewModel.stateLiveData.setValue(TriangleSetupViewModel.SetupState.INITIALIZED);
                    break;

            }

        }

    }

    private void handleResolvable(ResolvableApiException resolvable) {
        try {
            // The dialog is started through the fragment, so its result arrives in this fragment's
            // onActivityResult with locationRequestCode (300).
            startIntentSenderForResult(resolvable.getResolution().getIntentSender(), locationRequestCode, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            // If the dialog cannot be launched, the error is only printed and the setup state
            // stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (requestCode !=locationRequestCode) {
            return;
        }

        // Any result other than RESULT_OK, such as a cancelled dialog, leaves the state unchanged;
        // tapping start again repeats the whole check.
        if (resultCode == Activity.RESULT_OK) {
            // relaunch scanning
            viewModel.stateLiveData.setValue(TriangleSetupViewModel.SetupState.INITIALIZED);
        }


    }
}
