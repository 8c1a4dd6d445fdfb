/*
 * Runs one step of a pairing dialog for blood pressure monitors. It gets Bluetooth permission
 * (location instead below Android 12), scans through IxdadexDeviceManager, lets the user pick a
 * device and, on multi-user models, a user slot, then reads the device and saves it as paired.
 * onCreateView binds the views and registers a connect-state listener, and onResume starts a scan
 * when the connect state allows it. Scan results go through scanCallback into a
 * SimpleDeviceListDialogFragment. A pick comes back through onDeviceFound, then onBpDeviceFound,
 * startPairing and onPairComplete, which saves the entry and shows the instructions screen once
 * the sync repository's stream completes. The scan and pair flag pairs are shared with the
 * asynchronous SDK callbacks, so results that arrive after a cancel are dropped.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;

import app.pairing.PairedDeviceFragment;
import app.pairing.PairingDialogFragment;

import app.util2.ClickListener;

import app.util.Pair2;

import resources.CommonStrings;

import styles.AlertIconStyle;

import app.dialog.AlertDialogFragment;

import logging.Logger2;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.Permissions;

import app.dialog2.MessageDialog2;

import app.repository.BpDeviceSyncRepository;

import app.connectivity.ConnectionService;

import callback.ConnectStateListener;
import callback.ScanCallback2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BloodPressureEntryFragment;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceLabels;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.bluetooth.IxdadexSdkException;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Screen for pairing a new blood pressure device
public class BpPairFragment extends PairingDialogFragment.StepFragment implements SimpleDeviceListDialogFragment.SimpleDeviceDialogListener {
  /**
   * Set from the host context in onAttach and cleared in onDetach.
   */
  private BloodPressureEntryFragment.Callback pairCallbacks;

  /**
   * Created on the first successful scan result and refreshed through updateList on later ones. It
   * is set to null wherever it is dismissed, so the next result builds a fresh dialog.
   */
  private SimpleDeviceListDialogFragment deviceListDialog;
  /**
   * Set by startScanningForDevices and cleared by onScanStopped, showScanFailure or
   * showPairingError. While it is set, checkAndStartScan will not start another scan.
   */
  private boolean scanInProgress;
  /**
   * Set by stopScanning so a scan result that arrives late shows neither the list nor a failure.
   * onScanStopped clears it.
   */
  private boolean scanCanceled;

  /**
   * Set by startPairing and cleared in onPairComplete and onDisconnectFinished. cancelPairing acts
   * only while it is true.
   */
  private boolean pairInProgress;
  /**
   * Set by cancelPairing so that onPairComplete drops exactly one late result and resets the flag.
   */
  private boolean pairCanceled;
  /**
   * The device being read. cancelPairing needs it to address its request, and it is cleared after
   * a pairing error.
   */
  private BluetoothDevice2 pairingDevice;
  private View progressView;
  private View listView;

  private TextView userOneButton;
  private TextView userTwoButton;
  private TextView userWarningText;

  // permission prompt fields
  private TextView permissionTitle;
  private TextView permissionMessage;
  private TextView permissionButton;
  /**
   * Set when Bluetooth permissions are granted while the adapter is on. onResume consumes it once
   * to run checkAndStartScan.
   */
  private boolean pendingScanStart = false;


  private View permissionPrompt;

  /**
   * Request code sent with the app-details settings intent in openAppSettings.
   */
  private static final int REQUEST_CODE_SETTINGS_SCREEN = 201;

  /**
   * Default shared preferences, loaded in onCreateView. They hold the
   * "should_navigate_to_system_permissions" flag, which is written after a Bluetooth permission
   * denial.
   */
  private SharedPreferences preferences;

  public BpPairFragment() {
    super();
  }


  /**
   * Chooses the instructions layout. If the model series contains "wrist" or "Wrist" anywhere, the
   * wrist layout is used; for example, "BP Wrist 2" matches ".*[wW]rist.*", but "WRIST" does not,
   * because its R is uppercase. Otherwise a second group id of 337, parsed from the local name,
   * selects the series 337 layout, and anything else gets the standard one.
   */
  private void showPairingInstructions(IxdadexDeviceEntry deviceEntry) {



    PairedDeviceFragment deviceFragment;
    if (deviceEntry.getModelSeries().matches(".*[wW]rist.*")) {
      deviceFragment = PairedDeviceFragment.newInstance(LayoutIds2.wristPairedLayout, deviceEntry);
    } else {
      Pair2<Integer, Integer> groupInfo = IxdadexDeviceManager.parseGroupIds(deviceEntry.getLocalName());
      if (groupInfo.second == 337) {
        deviceFragment = PairedDeviceFragment.newInstance(LayoutIds2.series337PairedLayout, deviceEntry);
      } else {
        deviceFragment = PairedDeviceFragment.newInstance(LayoutIds2.standardPairedLayout, deviceEntry);
      }

    }

    // Popping every entry, inclusive, leaves the scanning steps unreachable by Back. The new
    // screen is then added as the only back-stack entry.
    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    FragmentTransaction transaction = getFragmentManager()
        .beginTransaction();

    PairingDialogFragment.applyFadeTransition(transaction);
    transaction.replace(PairingDialogFragment.containerId, deviceFragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void requestLocationPermission() {
    // When location is already granted, or the user has denied it before, this goes to
    // AppUtils.openLocationSettings instead of asking again. Request code 9 comes back to
    // onRequestPermissionsResult.
    if (Permissions.hasFineLocationPermission(requireContext()) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
      AppUtils.openLocationSettings(getActivity());
    } else {
      requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 9);
    }
  }

  /**
   * Returns false both when the device has no Bluetooth adapter and when the adapter is off. It
   * never returns null.
   */
  private Boolean isBluetoothEnabled() {
    BluetoothAdapter adapter = ((BluetoothManager) requireContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
      return adapter != null && adapter.isEnabled();
  }

  /**
   * Takes the dialog and button index so it fits the positive-button lambda in checkAndStartScan.
   * It opens the system location source settings.
   */
  private static void openLocationSettings(Activity activity,DialogInterface dialog, int which) {
    activity.startActivity(
        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  /**
   * Opens this app's details page in system settings, built from a "package" URI of the app's
   * package name. There the user can grant permissions that the app no longer asks for through a
   * dialog.
   */
  private void openAppSettings(DialogInterface dialog,int which) {

    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
    intent.setData(uri);
    startActivityForResult(intent, REQUEST_CODE_SETTINGS_SCREEN);
  }
  /**
   * Registered in a field initializer because AndroidX allows registerForActivityResult only
   * before the fragment is created. Results go to onPermissionResult.
   */
  private final ActivityResultLauncher<String[]> permissionLauncher =
      registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

  /**
   * Acts only on Android 12 and up; below that, the result is ignored. Both BLUETOOTH_CONNECT and
   * BLUETOOTH_SCAN must be true, and getOrDefault counts a missing key as denied. On a grant with
   * Bluetooth on, the scan is deferred to the next onResume through pendingScanStart.
   */
  private void onPermissionResult(Map<String, Boolean> permissions) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (permissions.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false) &&
          permissions.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false)) {
        Logger2.debug("bluetoothScan granted");
        permissionPrompt.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        if (isBluetoothEnabled()) {
          pendingScanStart = true;
        }
      } else {

        // The first denial only stores the preference flag. Once the flag is set, a denial shows
        // the settings rationale instead. For example, deny once and the flag becomes true; the
        // next button tap then skips the system dialog in requestBluetoothPermissions.
        if (shouldNavigateToSystemSettings()) {
          showSettingsRationale();
        } else {
          preferences.edit().putBoolean("should_navigate_to_system_permissions", true).apply();
          Logger2.debug("bluetoothScan Granted Open Progress");
        }
        Logger2.debug("bluetoothScan Not granted");
      }
    }
  }


  /**
   * Callback from readDeviceData. pairInProgress is cleared first, so cancelPairing no longer
   * fires for this device. A detached fragment or a pending cancel ends the method; the cancel
   * flag is consumed in the process. Result code 0 builds and saves the entry, then waits on the
   * sync repository. Any other code shows the error alert and forgets the device.
   */
  private void onPairComplete(
      BluetoothDevice2 originalDevice,
      int deviceUserNo,
      BluetoothDevice2 result,
      OperationResult resultCode) {

    Logger2.debug(
        "Connect Completed: Result Code: " + resultCode.getResultCode() + "\nDetail Code " + resultCode.getDetailCode());
    pairInProgress = false;

    if (getActivity() == null) {
      Logger2.warn("User left before pair could complete");
      return;
    }

    if (pairCanceled) {
      pairCanceled = false;
      return;
    }

    if (resultCode.getResultCode() == 0) {
      IxdadexDeviceEntry deviceEntry = buildDeviceEntry(originalDevice, deviceUserNo, result);
      subscribeToPairingResult(deviceEntry);
    } else {
      showPairingError();
      pairingDevice = null;
    }

  }

  /**
   * Dismiss handler for showScanFailure. It pops the parent fragment manager's back stack.
   */
  private void popParentOnCancel(DialogInterface dialogInterface) {
    getParentFragmentManager().popBackStack();
  }

  /**
   * Button handler for the both-users-taken dialog. It leaves this step.
   */
  private void popBackOnClick(DialogInterface dialog, int which) {
    getFragmentManager().popBackStack();
  }

  private void popBackOnCancel(DialogInterface dialog) {
    getFragmentManager().popBackStack();
  }

  /**
   * Callback for cancelPairing's request. It resets both pairing flags whatever result code comes
   * back.
   */
  private void onDisconnectFinished(BluetoothDevice2 result, OperationResult resultCode) {
    Logger2.debug(
        "Disconnected from device %d:%s", resultCode.getResultCode(),
        resultCode.getDetailCode());
    pairInProgress = pairCanceled = false;
  }

  /**
   * Callback registered by stopScanning. Clearing both scan flags lets a later checkAndStartScan
   * start a new scan.
   */
  private void onScanStopped(OperationResult operationResult) {
    Logger2.debug("Stopped scan: " + operationResult.getResultCode() + " : " + operationResult.getDetailMessage());
    scanInProgress = scanCanceled = false;
  }

  /**
   * Completion handler for subscribeToPairingResult. It moves to the instructions and success
   * screens.
   */
  private void onPairResultSuccess(IxdadexDeviceEntry deviceEntry) throws Exception {
    showPairSuccess(deviceEntry);
  }

  /**
   * Error handler for subscribeToPairingResult. It also leads to showPairSuccess.
   */
  private void onPairResultError(IxdadexDeviceEntry deviceEntry, Throwable throwable) throws Exception {
    showPairSuccess(deviceEntry);
  }

  /**
   * Used by onErrorReturn, so an error from the repository stream becomes one empty entry and the
   * stream still completes.
   */
  private static IxdadexDeviceEntry emptyEntryOnError(Throwable throwable) throws Exception {
    return new IxdadexDeviceEntry();
  }


  /**
   * Pending repository subscription. onPause disposes it, so a result that arrives after a pause
   * never opens the success screen.
   */
  private Disposable subscription;

  /**
   * Last state reported by ConnectionService. It stays 0 until the first callback. onResume and
   * the scan-failure branch read it.
   */
  private int connectState;

  /**
   * Checks are made in this order: permissions, then location services (below Android 12 only),
   * then the Bluetooth adapter, then whether a scan is already running. Missing permissions return
   * silently, because onActivityCreated and onResume handle the prompt. When location or Bluetooth
   * is off, this step is popped before the alert, so closing the alert leaves the user on the
   * previous step.
   */
  private void checkAndStartScan() {

    Logger2.debug(
        "maybeStartScanning: permission?: " + ContextCompat.checkSelfPermission(
            getActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION));
    // Ensure we've got permissions and the provider is available.
    if (hasRequiredPermissions()) {
      Logger2.debug("maybeStartScanning: Did not have permissions");
      return;
    }
    final Activity activity = getActivity();
    // Location services are needed only below Android 12 (S), which matches
    // hasRequiredPermissions, where location permission also counts only before S.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S &&
        !AppUtils.isLocationEnabled((LocationManager)
            activity.getSystemService(Context.LOCATION_SERVICE))) {
      getFragmentManager().popBackStack();

      new AlertDialog.Builder(getActivity())
          .setTitle(StringResources.locationRequiredTitle)
          .setMessage(StringResources.locationRequiredMessage)
          .setPositiveButton(StringResources.settings, (dialog, which) -> {
            openLocationSettings(activity, dialog, which);
          })
          .setNegativeButton(StringResources.cancel, null)
          .setCancelable(false)
          .create()
          .show();
    } else {
      // Applies the same null-or-disabled rule as isBluetoothEnabled. The alert puts Settings on
      // the negative slot and OK on the positive one.
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
        getFragmentManager().popBackStack();

        final Activity activity2 = getActivity();
        new AlertDialog.Builder(getActivity())
            .setTitle(StringResources.bluetoothRequiredTitle)
            .setMessage(StringResources.bluetoothRequiredMessage)
            .setNegativeButton(StringResources.settings, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                activity2.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
              }
            })
            .setPositiveButton(StringResources.ok, null)
            .create()
            .show();
      } else {
        // Guards against a double start. For example, onResume can call this twice in one pass;
        // the second call finds scanInProgress set and only logs.
        if (!scanInProgress) {
          startScanningForDevices();
        } else {
          Logger2.warn("scan was already in progress.  Ignoring call to start scan");
        }
      }
    }


  }

  /**
   * Returns true when permissions are missing. On Android 12 and up, it is true when the Bluetooth
   * permissions are absent. Below that, it is true only when both Bluetooth and fine location are
   * absent. So a pre-12 device with location granted but no Bluetooth permission gets false, and
   * the scan goes ahead.
   */
  private boolean hasRequiredPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return !Permissions.hasBluetoothPermissions(requireContext());
    } else {
      return !Permissions.hasBluetoothPermissions(requireContext()) && !Permissions.hasFineLocationPermission(requireContext());
    }
  }


  /**
   * Looks up the model config by the group ids parsed from the local name; an unknown model shows
   * the scan-failure alert. "noOfUsers" must parse as an int. A value of "2" opens the user
   * picker, while "1" or "0" pairs straight away as user 1. A missing or non-numeric value throws
   * NumberFormatException, which the catch turns into a scan failure.
   */
  private void onBpDeviceFound(BluetoothDevice2 bluetoothDevice) {

    Pair2<Integer,Integer> groupIds = IxdadexDeviceManager.parseGroupIds(bluetoothDevice.getLocalName());
    final HashMap<String, String> modelInfo = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(groupIds.first, groupIds.second);
    Logger2.debug("onBpDeviceFound: Found supported device: " + modelInfo);
    if(modelInfo==null) {
      showScanFailure();
    }else{
      try {
        int numUsers = Integer.parseInt(modelInfo.get("noOfUsers"));
       if (numUsers > 1) {
          showMultiUserPrompt(bluetoothDevice);
        } else {
          startPairing(bluetoothDevice, 1);
        }
      } catch (Exception ex) {
        Logger2.error(ex, "onBpDeviceFound: User count wasn't a number");
        showScanFailure();
      }
    }

  }

  /**
   * Needs the view to exist, because getView() is used to reach the status text. The device is
   * stored before readDeviceData so cancelPairing can address it. The lambda carries the original
   * device and the chosen user number through to onPairComplete.
   */
  private void startPairing(BluetoothDevice2 bluetoothDevice, int deviceUserNo) {

    Logger2.debug("Device Info %s", bluetoothDevice.getDescription());
    Logger2.debug("Device Serial ID %s", bluetoothDevice.getSerialId());
    listView.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
    TextView progressText = getView().findViewById(ResourceIds.statusText);
    progressText.setText(StringResources.connecting);
    pairInProgress = true;

    pairingDevice =bluetoothDevice;
    IxdadexDeviceManager.getInstance().readDeviceData(bluetoothDevice, (result, code) -> onPairComplete(bluetoothDevice, deviceUserNo, result, code));

  }

  /**
   * Takes the names, MAC address and serial id from the device returned by the read. The model
   * series comes from the config found by the original device's local name, the same lookup
   * onBpDeviceFound already passed. The entry is marked dirty and saved through savePairedDevice
   * before it is returned.
   */
  private IxdadexDeviceEntry buildDeviceEntry(BluetoothDevice2 originalDevice, int deviceUserNo, BluetoothDevice2 result) {
    Pair2<Integer, Integer> ids = IxdadexDeviceManager.parseGroupIds(originalDevice.getLocalName());
    HashMap<String, String> modelInfo = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(ids.first, ids.second);
    IxdadexDeviceEntry deviceEntry = new IxdadexDeviceEntry(result.getLocalName(), result.getMacAddress(), result.getDisplayName(),  modelInfo.get("modelSeries"), IxdadexDeviceManager.parseSerialId(
        result.getLocalName()), deviceUserNo,0);
    deviceEntry.setDirty(true);
    IxdadexDeviceManager.getInstance().savePairedDevice(deviceEntry);
    return deviceEntry;
  }



  /* Connect Notification Handler */

  private void registerConnectListener() {
    // Each state is stored in connectState before it is logged. The case labels follow the state
    // names in the log text: 1 scanning, 2 connecting, 3 connected, 4 disconnecting, 5
    // disconnected.
    ConnectionService.getInstance(AliveECGApp.getAppContext()).handleResponse(new ConnectStateListener() {
      @Override
      public void onStateChanged(int i) {
        connectState= i;
        String stateLogMessage = "onConnectStateChange: ";
        switch (i) {
          case 1:
            stateLogMessage += "Scanning...";
            break;
          case 2:
            stateLogMessage += "Connecting...";
            break;
          case 3:
            stateLogMessage += "Connected";
            break;
          case 4:
            stateLogMessage += "Disconnecting...";
            break;
          case 5:
            stateLogMessage += "Disconnected";
            break;
          default:
            stateLogMessage += "-";
        }

        Logger2.info(stateLogMessage);
      }
    });
  }

  /**
   * The first call creates the dialog with the results and shows it on the child fragment manager.
   * Later calls only update its list, so repeated scan callbacks do not stack dialogs.
   */
  private void showDeviceList(ArrayList<BluetoothDevice2> bluetoothDevices) {
    if (deviceListDialog == null) {
      deviceListDialog = SimpleDeviceListDialogFragment.newInstance(StringResources.deviceListTitle, false);
      deviceListDialog.updateList(bluetoothDevices);
      deviceListDialog.show(getChildFragmentManager(), "device list");
    } else {
      deviceListDialog.updateList(bluetoothDevices);
    }
  }

  /**
   * Clears scanInProgress so a new scan can start. Dismissing the alert in any way pops the parent
   * fragment manager's back stack.
   */
  private void showScanFailure() {
    scanInProgress = false;

    new AlertDialog.Builder(getActivity())
        .setTitle(StringResources.scanFailedTitle)
        .setMessage(StringResources.scanFailedMessage)
        .setPositiveButton(StringResources.ok, null)
        .setOnDismissListener(this::popParentOnCancel)
        .create()
        .show();
  }

  /**
   * Collects the user numbers already paired to any visible entry whose local name equals this
   * device's, and disables the matching buttons; numbers other than 1 and 2 are ignored. For
   * example, if paired users are {1}, user one is disabled and the warning names user 1's label.
   * If both are taken, a non-cancelable dialog is shown whose button leaves this step.
   */
  private void showMultiUserPrompt(BluetoothDevice2 bluetoothDevice) {
    progressView.setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);

    List<IxdadexDeviceEntry> visibleDevices = IxdadexDeviceManager.getInstance().getVisiblePairedDevices();
    Logger2.debug("showMultiUserPrompt: Finding paired devices");
    Set<Integer> pairedUsers = new HashSet<>();
    for (IxdadexDeviceEntry deviceEntry : visibleDevices) {
      Logger2.debug("showMultiUserPrompt: Examined paired device entry: %s", deviceEntry);
      if (bluetoothDevice.getLocalName().equals(deviceEntry.getLocalName())) {
        Logger2.debug("showMultiUserPrompt: Found already-paired device %s", deviceEntry);
        pairedUsers.add(deviceEntry.getSelectedUser());
      }
    }
    Logger2.debug("showMultiUserPrompt: Final paired users: %s", pairedUsers.toString());
    boolean userOneIsDisabled = false;
    boolean userTwoIsDisabled = false;
    userWarningText.setVisibility(View.GONE);

    if (!pairedUsers.isEmpty()) {
      for (Integer pairedUser : pairedUsers) {
        if (pairedUser == 1) {
          Logger2.debug("showMultiUserPrompt: Disabling user 1 (A)");
          userOneIsDisabled = true;

        } else if (pairedUser == 2) {
          Logger2.debug("showMultiUserPrompt: Disabling user 2 (B)");
          userTwoIsDisabled = true;
        }
      }

      userOneButton.setEnabled(!userOneIsDisabled);
      userTwoButton.setEnabled(!userTwoIsDisabled);

      if (userOneIsDisabled && userTwoIsDisabled) {

        Dialog dialog = MessageDialog2.create(
            getActivity(),
            StringResources.multiUserBothTitle,
            StringResources.multiUserBothMessage,
            AlertIconStyle.ERROR,
            DrawableResources.warningIcon,
            StringResources.dismiss,
            this::popBackOnClick);
        dialog.setCancelable(false);
        dialog.show();

      } else if (userOneIsDisabled) {
        userWarningText.setVisibility(View.VISIBLE);
        userWarningText.setText(
            getString(
                StringResources.disabledUserFormat,
                IxdadexDeviceLabels.getUserLabelForLocalName(bluetoothDevice.getAdvertisedName(), 1)));
      } else if (userTwoIsDisabled) {
        userWarningText.setVisibility(View.VISIBLE);
        userWarningText.setText(
            getString(
                StringResources.disabledUserFormat,
                IxdadexDeviceLabels.getUserLabelForLocalName(bluetoothDevice.getAdvertisedName(), 2)));

      }

    }

    // Button labels come from the advertised name, whereas the paired-user match uses the local
    // name.
    String userOneLabel = IxdadexDeviceLabels.getUserLabelForLocalName(bluetoothDevice.getAdvertisedName(), 1);
    userOneButton.setText(userOneLabel);
    String userTwoLabel = IxdadexDeviceLabels.getUserLabelForLocalName(bluetoothDevice.getAdvertisedName(), 2);
    userTwoButton.setText(userTwoLabel);

    // Listeners are set again on every call, so each click pairs the device passed to this call.
    userOneButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        startPairing(bluetoothDevice, 1);
      }
    });
    userTwoButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        startPairing(bluetoothDevice, 2);
      }
    });
  }

  /**
   * Navigates to the instructions first, which clears the back stack, and then shows the success
   * alert on the parent fragment manager. Every listener callback is empty, so no button does
   * anything further here.
   */
  private void showPairSuccess(IxdadexDeviceEntry deviceEntry) {
    analytics.AnalyticsTracker.trackEvent("BP monitor paired successfully");

    showPairingInstructions(deviceEntry);

    AlertDialogFragment alert = new AlertDialogFragment(
        requireActivity(),
        AlertDialogFragment.ErrorDialogStyle.STANDARD,
        AlertDialogFragment.ErrorDialogIcon.CHECKMARK,
        getString(StringResources.pairSuccessTitle),
        getString(StringResources.pairSuccessMessage),
        Gravity.CENTER,
        DrawableResources.successIcon,
        StringIds.successDialogAccent,
        getString(StringResources.dismiss),
        "",
        "",
        new AlertDialogFragment.AlertDialogListener() {
          @Override
          public void onPositive(View v) {

          }

          @Override
          public void onNeutral(View v) {

          }

          @Override
          public void onNegative(View v) {

          }


          @Override
          public void onBackPressed() {

          }
        });

    alert.show(getParentFragmentManager(), "Success Confirm");

  }

  /**
   * Clears scanInProgress and does nothing more once the fragment is detached. Dismissing the
   * alert pops this fragment manager's back stack.
   */
  private void showPairingError() {
    scanInProgress = false;

    if (getActivity() == null) {
      Logger2.warn("showPairingError: Activity was null. Fragment detached?");
      return;
    }
    
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(StringResources.pairErrorTitle)
        .setMessage(StringResources.pairErrorMessage)
        .setPositiveButton(StringResources.ok, null)
        .setOnDismissListener(this::popBackOnCancel);

    builder.create().show();
  }

  /**
   * The flag is set before the SDK call so any checkAndStartScan that arrives in between is
   * ignored. Results are delivered to scanCallback.
   */
  private void startScanningForDevices() {
    // Perform a scan using the IXDADEX SDK
    Logger2.debug("startScanningForDevices.  Scan in Progress? %b", scanInProgress);
    scanInProgress = true;
    progressView.setVisibility(View.VISIBLE);
    listView.setVisibility(View.GONE);
    IxdadexDeviceManager.getInstance().fetchRecordList(scanCallback);

  }

  /**
   * Acts only while a pair is in progress and the device is known. pairCanceled makes
   * onPairComplete drop the late result, and the request's answer goes to onDisconnectFinished,
   * which resets the flags.
   */
  private void cancelPairing() {
    Logger2.debug("stopPairing: pairInProgress: %b", pairInProgress);
    Logger2.debug("stopPairing: pairCanceled: %b", pairCanceled);
    Logger2.debug("stopPairing: pairDevice: %s", pairingDevice);


    if (pairInProgress) {
      if (pairingDevice != null) {
        pairCanceled = true;
        IxdadexDeviceManager.getInstance().sendRecordRequest(
            pairingDevice,
            (result, code) -> onDisconnectFinished(result, code));
      }
    }
  }

  /**
   * There are three outcomes. Code 0 shows or refreshes the list unless the scan was cancelled.
   * Code 4 with detail 6029, while the dialog already lists devices, is ignored. Anything else is
   * treated as a terminal failure.
   */
  private ScanCallback2 scanCallback = new ScanCallback2() {
    @Override
    public void onDevicesFound(ArrayList<BluetoothDevice2> results, OperationResult code) {
      Logger2.debug("Scan Completed: " + results + "\nResult Code: " + code.getResultCode() + "\nDetail Code " + code.getDetailCode());
      Logger2.debug("Scan Completed: scanInProgress: %b", scanInProgress);
      Logger2.debug("Scan Completed: scanCanceled: %b", scanCanceled);

      if (code.getResultCode() == 0) {
        if (!scanCanceled) {
          showDeviceList(results);
        }
        return;
      }else  if (code.getResultCode() == 4 && Integer.parseInt(code.getDetailCode()) == 6029 && deviceListDialog!=null && deviceListDialog.devices!=null && !deviceListDialog.devices.isEmpty()) {
          // A timeout after devices were found keeps the found devices on screen
          Logger2.warn("Scan timeout.  Ignoring to continue presenting found devices");
        }else {

        Logger2.warn("Scan Completed: Terminal Fail. Could not find monitor");
        // Recorded before the cancel and detach checks, so every terminal failure reaches
        // Crashlytics, including ones the user never sees.
        FirebaseCrashlytics.getInstance().recordException(IxdadexSdkException.fromErrorInfo(code));
        // After stopScanning, or once the user has left the screen, the failure is not shown.
        if (scanCanceled || getActivity() == null) {
          return;
        }
        // connect state 1: scanning
        if (connectState == 1) {
          stopScanning();
        }
        // connect state 3: connected
        if (connectState == 3) {
          cancelPairing();
        }
        showScanFailure();
        if (deviceListDialog != null) {
          deviceListDialog.dismiss();
          deviceListDialog = null;
        }
      }
    }
  };

  /**
   * Dismisses the dialog only while the fragment is attached. If a scan is running, it marks the
   * scan cancelled and registers onScanStopped with the SDK; the scan flags are cleared there, not
   * here.
   */
  private void stopScanning() {

    Logger2.debug("stopScanning: scanInProgress: %b", scanInProgress);
    Logger2.debug("stopScanning: scanCanceled: %b", scanCanceled);

    if (deviceListDialog != null && getActivity() != null) {
        deviceListDialog.dismiss();
        deviceListDialog = null;
    }

    if (scanInProgress) {
        scanCanceled = true;
        IxdadexDeviceManager.getInstance().registerSdkCallback(this::onScanStopped);
    }
  }

  /**
   * The stream's items are discarded by ignoreElements, so only completion matters. Because
   * onErrorReturn replaces an upstream error with an empty entry, an error from getEntries also
   * completes. Both handlers run on the main thread because they change fragments.
   */
  private void subscribeToPairingResult(IxdadexDeviceEntry deviceEntry) {

    subscription = BpDeviceSyncRepository.getInstance(requireActivity()).getEntries()
        .onErrorReturn(BpPairFragment::emptyEntryOnError)
        .ignoreElements()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> onPairResultSuccess(deviceEntry), t -> onPairResultError(deviceEntry, t));

  }

  /**
   * The user picked a device. The scan is stopped first so late results are dropped, and then the
   * dialog is dismissed and the device is handed to onBpDeviceFound.
   */
  @Override
  public void onDeviceFound(SimpleDeviceListDialogFragment deviceListDialog, BluetoothDevice2 bluetoothDevice) {
    Logger2.debug("onDeviceSelected: %s", bluetoothDevice.getDisplayName());
    Logger2.debug("onDeviceSelected: scanInProgress %b", scanInProgress);
    analytics.AnalyticsTracker.trackEvent("Attempt to pair a BP monitor");
    stopScanning();

    deviceListDialog.dismiss();
    this.deviceListDialog = null;
    pairingDevice = bluetoothDevice;
    onBpDeviceFound(bluetoothDevice);
  }

  /**
   * Returns false while preferences is still null, that is, before onCreateView has run.
   */
  boolean shouldNavigateToSystemSettings(){
    return preferences != null &&  preferences.getBoolean("should_navigate_to_system_permissions", false);
  }

  /**
   * The user closed the list. This stops the scan and any pairing, drops the dialog and leaves
   * this step.
   */
  @Override
  public void onCanceled(SimpleDeviceListDialogFragment deviceListDialog) {
    Logger2.debug("onCanceled:");

    stopScanning();
    cancelPairing();

    if (this.deviceListDialog != null) {
      this.deviceListDialog.dismiss();
      this.deviceListDialog = null;
    }

    getFragmentManager().popBackStack();
  }


   /**
    * Offers the app-details settings screen; the negative button only closes the dialog.
    */
   void showSettingsRationale() {
    new AlertDialog.Builder(requireActivity())
        .setMessage(StringResources.settingsRationale)
        .setPositiveButton(CommonStrings.goToSettings, (this::openAppSettings))
        .setNegativeButton(android.R.string.no, null)
        .show();
  }
  /**
   * On Android 12 and up, this does nothing if the permissions are already held. Otherwise it
   * shows the settings rationale once a denial has been recorded, or asks through
   * permissionLauncher. Below 12, it goes to the location permission path.
   */
  void requestBluetoothPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (!Permissions.hasBluetoothPermissions(requireContext())) {
        if (shouldNavigateToSystemSettings()) {
          showSettingsRationale();
        } else {
          permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
        }
      }
    } else {
      requestLocationPermission();
    }
  }

  /**
   * Shows the permission prompt when permissions are missing. If the system says no location
   * rationale is needed, the prompt uses the request texts. If a rationale is due, it uses the
   * settings texts.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    analytics.AnalyticsTracker.trackEvent("Pair BP monitor presented");

    if (hasRequiredPermissions()) {
      permissionPrompt.setVisibility(View.VISIBLE);
      progressView.setVisibility(View.GONE);

      if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
        permissionTitle.setText(StringResources.permissionRequestTitle);
        permissionMessage.setText(StringResources.permissionRequestMessage);
        permissionButton.setText(StringResources.grantButton);
      } else {
        permissionTitle.setText(StringResources.grantedTitle);
        permissionMessage.setText(StringResources.grantedMessage);
        permissionButton.setText(StringResources.settings);
      }
    }
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context must implement Callback; any other context fails at attach.
    if (context instanceof BloodPressureEntryFragment.Callback) {
      pairCallbacks = ((BloodPressureEntryFragment.Callback) context);
    } else {
      throw new IllegalArgumentException("Attached Context must implement PairFragmentCallbacks");
    }

  }

  /**
   * Preferences are loaded here, so shouldNavigateToSystemSettings stays false before this runs.
   * The connect listener is also registered here, before the first onResume reads connectState.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(LayoutIds2.bpPairLayout, container, false);
    listView = view.findViewById(ResourceIds.listContainer);
    userOneButton = view.findViewById(ResourceIds.userOneButton);
    userTwoButton = view.findViewById(ResourceIds.userTwoButton);
    userWarningText = view.findViewById(ResourceIds.userWarningText);

    permissionTitle = view.findViewById(ResourceIds.permissionTitleView);
    permissionMessage = view.findViewById(ResourceIds.permissionMessageView);
    permissionButton = view.findViewById(ResourceIds.permissionButtonView);
    permissionPrompt = view.findViewById(ResourceIds.permissionPromptView);
    permissionButton.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        Logger2.debug(
            "show rationale? %b",
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION));
        requestBluetoothPermissions();
      }
    });
    progressView = view.findViewById(ResourceIds.progressContainer);
    preferences = PreferenceManager.getDefaultSharedPreferences(AliveECGApp.getAppContext());
    registerConnectListener();

    return view;


  }

  /**
   * Stops the scan and any pairing on detach, so SDK callbacks that arrive later are treated as
   * cancelled.
   */
  @Override
  public void onDetach() {
    pairCallbacks = null;
    stopScanning();
    cancelPairing();

    super.onDetach();
  }

  /**
   * Disposing here keeps the repository result from driving fragment changes while paused.
   */
  @Override
  public void onPause() {

    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }

    super.onPause();
  }



  /**
   * Handles the location request made with code 9; the request code itself is not checked, and
   * only the first grant result is read. A grant goes on to request the Bluetooth permissions,
   * whose result onPermissionResult ignores below Android 12. A denial switches the prompt to the
   * settings texts.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});

    } else {
      permissionTitle.setText(StringResources.grantedTitle);
      permissionMessage.setText(StringResources.grantedMessage);
      permissionButton.setText(StringResources.settings);
    }
  }

  /**
   * Hides the prompt once permissions are in place and consumes pendingScanStart. A scan starts
   * only when connectState is 0 (no callback yet) or 5 (disconnected). Any other state just logs,
   * so a running connection is left alone.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (!hasRequiredPermissions()) {
      permissionPrompt.setVisibility(View.GONE);
      progressView.setVisibility(View.VISIBLE);
    }

    if (pendingScanStart) {
      pendingScanStart = false;
      checkAndStartScan();
    }

    Logger2.debug("Was Pairing Device %s", pairingDevice);
    listView.setVisibility(View.GONE);
    // connect state 0: none yet, 5: disconnected
    if(connectState  == 0 || connectState == 5) {
      checkAndStartScan();
    }else{
      Logger2.debug("Pairing Device connectStateChange:%s", connectState);
    }
  }





}
