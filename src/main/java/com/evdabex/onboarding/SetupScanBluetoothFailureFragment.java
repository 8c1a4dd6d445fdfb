package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import java.util.Map;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.Permissions;
import analytics.WebLinks;

import androidx.navigation.Navigation;

import logging.Logger2;

/**
 * Shows the page reached when a Bluetooth scan failed, and leads the user through granting
 * Bluetooth permissions and switching the adapter on. The primary button calls
 * checkBluetoothAdapter. It requests missing permissions, or, when they are held, launches the
 * system enable prompt with code 200. A repeated Bluetooth denial opens the app details screen
 * with code 201. onActivityResult reacts to both codes, and onResume moves to the next step once
 * Bluetooth is on and the permissions are held. The denial flag uses the same preference key as
 * the location permission page.
 */
public class SetupScanBluetoothFailureFragment extends Fragment {
    TextView titleText;
    TextView messageText;
    private TriangleSetupViewModel viewModel;
    private NavController navController;
    private SharedPreferences preferences;
    /**
     * Registered while the fragment is constructed, since AndroidX rejects registration after
     * creation; results arrive in onBluetoothPermissionsResult.
     */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onBluetoothPermissionsResult);

    private void onBluetoothPermissionsResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Keys missing from the map count as denied, so a dismissed request ends in the denial
            // branch.
            final Boolean bluetoothConnect = result.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false);
            final Boolean bluetoothScan = result.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false);

            if (bluetoothConnect && bluetoothScan) {
                Logger2.debug("bluetoothScan granted");
                //bluetooth permission granted, check adapter
                checkBluetoothAdapter();
            } else {
                //remember the denial so the next request goes to the system settings
                if (shouldNavigateToSettings()) {
                    // Unlike the location permission page, a repeated denial opens the app details
                    // screen directly, with no dialog.
                    openAppSettings();
                } else {
                    preferences.edit().putBoolean("should_navigate_to_system_permissions", true).apply();
                }
                Logger2.debug("bluetoothScan Not granted");
            }
        }
    }

    void checkBluetoothAdapter() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            // With no adapter the error is only reported, and the page stays as it is.
            ErrorReporter.INSTANCE.logError("Device doesn't support Bluetooth");
        } else if (!Permissions.hasBluetoothPermissions(requireContext())){
            // requestBluetoothPermissions acts only on API 31 and above; below that, this branch
            // launches nothing.
            requestBluetoothPermissions();
        } else {
            //permission granted and adapter present
            requestEnableBluetooth();
        }
    }

    boolean shouldNavigateToSettings() {
        return preferences != null ? preferences.getBoolean("should_navigate_to_system_permissions", false) : false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Once permissions and the adapter are both ready, any request code leads to INITIALIZED.
        // Otherwise, code 200 (return from the enable prompt) repeats the permission request and
        // code 201 (return from app settings) repeats the enable prompt once permissions are held.
        // Other codes are ignored.
        if (!isBluetoothReady()){
            switch (requestCode){
                case 200:
                    // Example: the user comes back from the enable prompt with permissions held
                    // but Bluetooth still off. This call finds the permissions present and
                    // launches nothing, so the page waits for the next button press.
                    requestBluetoothPermissions();
                    break;
                case 201:
                    if (Permissions.hasBluetoothPermissions(requireContext())) {
                        requestEnableBluetooth();
                    }
                    break;
            }
        } else {
            // The state goes to the activity-scoped TriangleSetupViewModel taken in onCreateView,
            // not to a model owned by this fragment.
            viewModel.stateLiveData.setValue(TriangleSetupViewModel.SetupState.INITIALIZED);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before any view or result callback can use it.
        preferences = PreferenceManager.getDefaultSharedPreferences(AliveECGApp.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentScanBluetoothFailure,
                container, false);
        titleText = v.findViewById(ResourceIds.titleText);
        messageText = v.findViewById(ResourceIds.messageText);
        v.findViewById(ResourceIds.needHelpButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                openHelp();
            }
        });
        v.findViewById(ResourceIds.primaryButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                checkBluetoothAdapter();
            }
        });

        viewModel = new ViewModelProvider(requireActivity()).get(TriangleSetupViewModel.class);
        titleText.setGravity(Gravity.CENTER);
        messageText.setGravity(Gravity.CENTER);
        titleText.setText(getString(StringResources.bluetoothFailureTitle));
        messageText.setText(getString(StringResources.bluetoothFailureMessage));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from a launched screen, onActivityResult runs before this check. The check
        // moves on whenever Bluetooth is on and the permissions are held, including when the user
        // switched Bluetooth on elsewhere.
        if (isBluetoothEnabled() && Permissions.hasBluetoothPermissions(requireContext())) {
            navController.navigate(ResourceIds.nextStepDestination);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
    }

    Boolean isBluetoothEnabled() {
        final BluetoothManager bm = (BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // On API 31 and above the result is false without the Bluetooth permissions, even if the
        // adapter is on; below that, only the adapter's presence and state count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Permissions.hasBluetoothPermissions(requireContext()) &&
                    (bm.getAdapter() != null && bm.getAdapter().isEnabled());
        } else {
            return (bm.getAdapter() != null && bm.getAdapter().isEnabled());
        }
    }

    boolean isBluetoothReady() {
        // Combines the permission check with the enabled check; on API 31 and above the permission
        // check repeats the one inside isBluetoothEnabled.
        return Permissions.hasBluetoothPermissions(requireContext()) && isBluetoothEnabled();
    }

    void openHelp() {
        AppUtils.openUrl(requireContext(), WebLinks.buildUrl("app-redirect/i-need-help-pairing-error-bt-off"));
    }

    void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 201);
    }

    void requestEnableBluetooth() {
        // Code 200 marks the return from the system prompt that asks to turn Bluetooth on.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 200);
    }

    void requestBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // When the permissions are already held, nothing is launched.
            if (!Permissions.hasBluetoothPermissions(requireContext())) {
                if (shouldNavigateToSettings()) {
                    openAppSettings();
                } else {
                    permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
                }
            }
        }
    }
}
