/*
 * Shows a permission error screen that asks for location access by default, or for nearby-devices
 * access when the "arg_value" argument equals the NEARBY_DEVICES_PERMISSION name. Tapping the
 * bottom text starts the request flow: on API 31 and above it uses the nearby-devices launcher,
 * and below 31 it uses the location request or, after a denial, the app settings. Location results
 * arrive in onRequestPermissionsResult and nearby-devices results in onBluetoothScanResult. A
 * grant in either path calls retryRecording on the shared view model. A denial either sets
 * permissionDenied for the next tap or shows a dialog that offers the settings.
 */
package com.evdabex.ecg.record;

import core.Drawables;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import kotlin.Unit;

import timber.log.Timber;

import java.util.Arrays;

import resources.CommonStrings;

public class BluetoothPermissionFragment extends BaseRecordFragment {

  /**
   * Set only when a location request comes back denied. Once it is set, and the system no longer
   * asks to show a rationale, the next tap opens the app settings instead of asking again. It
   * lives only in this instance and is not saved in the bundle.
   */
  private boolean permissionDenied;

  /** requests the nearby devices permission on API 31 and above */
  private final BluetoothPermissionLauncher permissionRequester =  new BluetoothPermissionLauncher(
      this,
      this::onBluetoothScanResult
      );

  @Override
  void onAction() {
    // The default help page, used unless the arguments carry a "help url" entry, which then wins.
    String url = WebUrls.buildUrl("app-redirect/i-need-help-in-recording-location-error");
    if (getArguments() != null && getArguments().containsKey("help url")) {
      url = getArguments().getString("help url");
    }
    EcgUtils.openInBrowser(requireContext(), url);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = super.onCreateView(inflater, container, savedInstanceState);
    titleText.setText(CommonStrings.location_permission_title);
    subtitleText.setText(CommonStrings.location_permission_message);

    // Both texts are first set for the location case and then replaced, so the location wording
    // stays when the arguments are absent or hold any other value.
    if (getArguments() != null) {
      String maybeValue = getArguments().getString("arg_value", null);
      if (maybeValue != null && maybeValue.equals(PermissionType.NEARBY_DEVICES_PERMISSION.name())) {
        titleText.setText(getString(CommonStrings.nearby_devices_permission_title));
        subtitleText.setText(CommonStrings.nearby_devices_permission_message);
      }
    }
    iconView.setImageResource(Drawables.ic_permission);

    bottomText.setText(CommonStrings.allow_permission);
    bottomText.setOnClickListener(this::onRationaleClick);

    actionButton.setText(CommonStrings.need_help);

    return view;
  }

  private void requestLocationPermission() {
    Timber.tag("EEEE").d(
        "requestPermission(): Show Rationale? %b",
        ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION));
      // The same "arg_value" test as in onCreateView. On API 31 and above it reaches the launcher;
      // below 31, requestNearbyDevicesPermission does nothing.
      if (getArguments() != null) {
        Timber.tag("EEEE").d("getArguments(): %s", getArguments());
        String maybeValue = getArguments().getString("arg_value", null);
        if (maybeValue != null && maybeValue.equals(PermissionType.NEARBY_DEVICES_PERMISSION.name())) {
          requestNearbyDevicesPermission();
        }
      }

    // The else belongs to the inner if, so on API 31 and above both branches below are skipped.
    // Below 31, a prior denial with no rationale opens the settings; every other case asks for the
    // location permission again.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
    if (permissionDenied && !ActivityCompat.shouldShowRequestPermissionRationale(
        requireActivity(),
        Manifest.permission.ACCESS_FINE_LOCATION)) {
      try {
        EcgUtils.openAppSettings(requireActivity());
      } catch (ActivityNotFoundException e) {
      }
    } else {
      PermissionHelper.requestLocationPermission(this);
    }
  }

  private void requestNearbyDevicesPermission() {
    // The nearby-devices request applies only from API 31 (S). It is skipped when PermissionHelper
    // already reports the Bluetooth permissions as held.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      Context applicationContext = requireActivity().getApplicationContext();
      if (!PermissionHelper.hasBluetoothPermissions(applicationContext)) {
        Timber.i("Needs NEARBY_DEVICES_PERMISSION.");
        permissionRequester.requestPermissions();

      }
    }
  }


  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    Timber.d(
        "onRequestPermissionsResult: %d:\n%s\n%s",
        requestCode,
        Arrays.toString(permissions),
        Arrays.toString(grantResults));

    boolean locationGranted = false;
    for (int i = 0; i < permissions.length; ++i) {
      String permission = permissions[i];
      int granted = grantResults[i];
      locationGranted = permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && granted == PackageManager.PERMISSION_GRANTED;
    }

    // A grant calls retryRecording on the activity-scoped view model. A denial only sets the flag,
    // so the screen stays up until the user taps again.
    if (locationGranted) {
      //permission granted
      getViewModel().retryRecording();

    } else {
      Timber.w("User denied location permission");
      permissionDenied = true;
    }
  }

  private void onRationaleClick(View view) {
    requestLocationPermission();
  }

  /**
   * Catches every exception, because openAppSettings rethrows ActivityNotFoundException when both
   * of its settings intents fail.
   */
  private void openSettingsFromDialog(DialogInterface dialog, int which) {
    try {
      EcgUtils.openAppSettings(requireActivity());
    } catch (Exception e) {
      String title = "Error in opening sysytem settings";
      Timber.e(e, title);
    }
  }

  /**
   * Returns Unit because the launcher takes a Kotlin function. A grant retries the recording; a
   * refusal shows the dialog that offers the system settings.
   */
  private Unit onBluetoothScanResult(Boolean isGranted) {
    if (isGranted) {
      Timber.d("bluetoothScan granted");
      getViewModel().retryRecording();
    } else {
      Timber.d("bluetoothScan Not granted. Could be declined before.");
      showPermissionDeniedDialog();
    }
    return Unit.INSTANCE;
  }

  /**
   * The negative button has no listener, so it only closes the dialog.
   */
  private void showPermissionDeniedDialog() {
    new AlertDialog.Builder(requireActivity())
        .setMessage(CommonStrings.nearby_devices_permission_message)
        .setPositiveButton(CommonStrings.open_settings, this::openSettingsFromDialog)
        .setNegativeButton(android.R.string.no, null)
        .show();
  }
}
