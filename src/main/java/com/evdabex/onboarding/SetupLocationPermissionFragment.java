/*
 * Asks for the permissions that Bluetooth pairing needs before setup continues: Bluetooth scan and
 * connect on API 31 and above, fine location below it. The primary button calls
 * requestBluetoothPermissions. It moves on when the permissions are held, or launches the system
 * request. After an earlier denial, remembered in the default SharedPreferences, it shows a dialog
 * leading to the app settings screen instead. Location results arrive in
 * onRequestPermissionsResult and lead to the next step or the denied page; Bluetooth results
 * arrive in onBluetoothPermissionsResult.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import java.util.Map;

import resources.CommonStrings;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.Permissions;
import analytics.WebLinks;

import androidx.navigation.Navigation;

import logging.Logger2;

public class SetupLocationPermissionFragment extends Fragment {

    TextView titleText;
    TextView messageText;
    TextView linkText;
    /**
     * Registered in a field initializer because AndroidX only accepts registerForActivityResult
     * before the fragment is created; the callback receives a map from each requested permission
     * to whether it was granted.
     */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onBluetoothPermissionsResult);
    private NavController navController;
    private SharedPreferences preferences;

    private void requestLocationPermission() {
        // The request with code 9 is made only when the permission is missing and no rationale is
        // due. When the permission is already granted, or a rationale should be shown after a
        // previous denial, the location settings screen opens instead.
        if (isLocationPermissionMissing() &&
                !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            final String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(permissions, 9);
        } else {
            AppUtils.openLocationSettings(getActivity());
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Opens this app's details screen, where permissions can be granted by hand; the dialog
        // and button arguments are not used.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 201);
    }

    private void onBluetoothPermissionsResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A key missing from the map, as when the request is dismissed, counts as not granted
            // through getOrDefault.
            final Boolean bluetoothConnect = result.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false);
            final Boolean bluetoothScan = result.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false);

            if (bluetoothConnect && bluetoothScan) {
                Logger2.debug("bluetoothScan Granted");
                navigateForward();
            } else {
                // The first denial only records the flag; after that, denials and button presses
                // lead to the settings dialog. Example: deny once and the flag becomes true; press
                // the button again and requestBluetoothPermissions shows the dialog instead of the
                // system prompt.
                if (shouldNavigateToSettings()) {
                    showSettingsDialog();
                } else {
                    preferences.edit().putBoolean("should_navigate_to_system_permissions", true).apply();
                    Logger2.debug("bluetooth PERMISSIONS_KEY to true");
                }
                Logger2.debug("bluetoothScan NOT granted");
            }
        }
    }

    private boolean isLocationPermissionMissing() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;

    }

    private void navigateForward() {
        navController.navigate(ResourceIds.nextStepDestination);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentLocationPermission,
                container, false);
        titleText = v.findViewById(ResourceIds.titleText);
        messageText = v.findViewById(ResourceIds.messageText);
        linkText = v.findViewById(ResourceIds.linkText);
        // Loaded before any button can be pressed, since the result callback and
        // shouldNavigateToSettings read it.
        preferences = PreferenceManager.getDefaultSharedPreferences(AliveECGApp.getAppContext());
        v.findViewById(ResourceIds.helpButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                openLearnMore();
            }
        });
        v.findViewById(ResourceIds.primaryButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                requestBluetoothPermissions();
            }
        });

        titleText.setGravity(Gravity.CENTER);
        messageText.setGravity(Gravity.CENTER);
        // The texts follow the same API 31 split as requestBluetoothPermissions; the link text is
        // the same in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            titleText.setText(getString(StringResources.bluetoothPermissionTitle));
            messageText.setText(getString(StringResources.bluetoothPermissionMessage));
            linkText.setText(getString(StringResources.helpLinkText, getString(StringResources.helpLinkArgument)));
        } else {
            titleText.setText(getString(StringResources.locationPermissionTitle));
            messageText.setText(getString(StringResources.locationPermissionMessage));
            linkText.setText(getString(StringResources.helpLinkText, getString(StringResources.helpLinkArgument)));
        }

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger2.debug("onRequestPermissionsResult for BT SCAN & CONNECT also");
        // Only the first result is checked, as code 9 requests a single permission. An empty
        // array, which an interrupted request yields, leaves the page unchanged.
        if (requestCode == 9 && grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    navigateForward();
                    break;
                case PackageManager.PERMISSION_DENIED:
                    navController.navigate(ResourceIds.permissionDeniedDestination);
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
    }

    boolean shouldNavigateToSettings() {
        // Returns false until a Bluetooth denial has stored true, and false while preferences is
        // still unset.
        return preferences != null ? preferences.getBoolean("should_navigate_to_system_permissions", false) : false;
    }

    void openLearnMore() {
        AppUtils.openUrl(requireContext(), WebLinks.buildUrl("app-redirect/pairing-learn-more-location"));
    }

    void showSettingsDialog() {
        new AlertDialog.Builder(requireActivity())
                .setMessage(StringResources.settingsDialogText)
                .setPositiveButton(CommonStrings.settingsButton, (dialog, which) -> {
                    // The positive button leads to the app details screen; the negative button
                    // only closes the dialog.
                    openAppSettings(dialog, which);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    void requestBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!Permissions.hasBluetoothPermissions(requireContext())) {
                if (shouldNavigateToSettings()) {
                    showSettingsDialog();
                } else {
                    permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
                }
            } else {
                // With both permissions already held, the page moves on without prompting.
                navigateForward();

            }
        } else {
            requestLocationPermission();
        }
    }
}
