/*
 * Runs the blood pressure transfer screen, where every transfer path ends in handleTransferCount.
 * onStart loads the visible paired devices, finishing the activity if there are none, and starts
 * the repository's auto transfer when the bp_auto_sync preference is on. onResume then waits for
 * that transfer and counts its items against the first device. A manual tap checks Bluetooth, then
 * location services, then location permission. It then opens device management, lets the user pick
 * among several devices via DeviceListDialogFragment, or transfers from the only device. The item
 * count selects a success view or a no-new-readings view, errors show the error view, and onStop
 * disposes the current subscription.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.util2.ClickListener;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.AppStyleIds;
import com.evdabex.aliveecg.BloodPressureEntryFragment;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceLabels;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.util.MediumTextUrlSpan;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import app.repository.BpRepository;
import app.util.Pair2;
import logging.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that pulls blood pressure readings from paired Ixdadex devices. It also listens for the
 * device-list dialog so the user can pick one device when several are paired.
 */
public class BpTransferFragment extends Fragment implements DeviceListDialogFragment.DeviceDialogListener {
    /**
     * Filled in onStart; the auto-sync code reads element 0 of it.
     */
    private List<IxdadexDeviceEntry> devices;
    /**
     * The one subscription that onStop disposes; startTransfer and onResume each assign it.
     */
    private Disposable subscription;
    /**
     * Set in onAttach and nulled in onDetach, so host callbacks only work while the fragment is
     * attached.
     */
    private BloodPressureEntryFragment.Callback host;
    private TextView messageText;
    private TextView footerText;
    private TextView errorText;
    private ImageView spinnerImage;
    private ProgressBar progressBar;
    private View locationButton;
    private ImageView statusImage;
    private View confirmView;
    private View retryButton;
    private View busyButtons;
    private View cancelButton;

    /**
     * Auto-sync results are credited to the first paired device, whose config chooses the
     * no-new-readings message.
     */
    private void onAutoSyncCount(Long integer) throws Exception {
        handleTransferCount(devices.get(0), integer);
    }

    /**
     * Unlike manual transfer errors, auto-sync failures are also recorded to Crashlytics before
     * the error view appears.
     */
    private void onAutoSyncError(Throwable throwable) throws Exception {
        FirebaseCrashlytics.getInstance().recordException(throwable);
        hideProgress();
        showError();
    }

    private void onTransferCount(IxdadexDeviceEntry entry, Long integer) throws Exception {
        handleTransferCount(entry, integer);
    }

    private void onTransferError(Throwable error) throws Exception {
        hideProgress();
        showError();
    }

    /**
     * Called by the chooser dialog. The progress text set here uses the model name, but
     * startTransfer immediately replaces it with one built from the model series.
     */
    @Override
    public void onDeviceFound(DeviceListDialogFragment dialog, IxdadexDeviceEntry entry) {
        Logger2.d("Device Selected: %s", entry);
        showProgress(getString(StringResources.bpTransferProgress, entry.getModelName()));
        startTransfer(entry);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsTracker.trackEvent("BP Transfer Presented");
    }

    /**
     * Resolves the host callback through AppUtils.getListener from the attaching context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = AppUtils.getListener(context, BloodPressureEntryFragment.Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds2.fragmentBpTransfer, container, false);

        messageText = root.findViewById(ResourceIds.bpTransferMessage);
        errorText = root.findViewById(ResourceIds.bpTransferError);
        progressBar = root.findViewById(ResourceIds.bpTransferProgress);
        statusImage = root.findViewById(ResourceIds.bpTransferStatusImage);
        footerText = root.findViewById(ResourceIds.bpTransferFooter);
        locationButton = root.findViewById(ResourceIds.bpTransferButton);
        spinnerImage = root.findViewById(ResourceIds.bpTransferSpinner);
        confirmView = root.findViewById(ResourceIds.bpTransferConfirm);
        cancelButton = root.findViewById(ResourceIds.bpTransferCancel);
        busyButtons = root.findViewById(ResourceIds.bpTransferBusyButtons);
        retryButton = root.findViewById(ResourceIds.bpTransferRetry);

        // The checks run in a fixed order (Bluetooth, location services, location permission), so
        // each dialog appears only when every earlier check has passed. The transfer starts only
        // when all three pass.
        root.findViewById(ResourceIds.bpTransferButton).setOnClickListener(new ClickListener() {
            @SuppressWarnings("unused")
            private void requestLocationPermissionFromDialog(DialogInterface dialog, int which) {
                if (lacksLocationPermission() && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                } else {
                    AppUtils.openAppSettings(getActivity());
                }
            }

            @SuppressWarnings("unused")
            private void openLocationSettingsFromDialog(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }

            @Override
            public void doClick(View v) {
                // A null adapter, meaning the device has no Bluetooth, gets the same dialog as
                // Bluetooth being off.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null || bluetoothAdapter.isEnabled() == false) {
                    Logger2.d("User clicked Transfer Button, but Bluetooth was off.  Complaining");
                    // In this dialog the settings action sits on the negative button and dismiss
                    // on the positive one, the reverse of the location dialogs below.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringResources.bluetoothOffTitle)
                            .setMessage(StringResources.bluetoothOffMessage)
                            .setNegativeButton(StringResources.settingsLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                                }
                            })
                            .setPositiveButton(StringResources.dismissLabel, null)
                            .create()
                            .show();
                } else {
                    if (!AppUtils.isLocationEnabled((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(StringResources.locationOffTitle)
                                .setMessage(StringResources.locationOffMessage)
                                .setPositiveButton(StringResources.settingsLabel, (dialog, which) -> openLocationSettingsFromDialog(dialog, which))
                                .setNegativeButton(StringResources.cancelLabel, null)
                                .create().show();
                    } else {
                        if (needsLocationPermission(BpTransferFragment.this)) {
                            new AlertDialog.Builder(getActivity())
                                .setTitle(StringResources.locationPermissionTitle)
                                .setMessage(MediumTextUrlSpan.fromResourceText(getActivity(), StringResources.locationPermissionMessage))
                                .setPositiveButton(StringResources.settingsLabel, (dialog, which) -> requestLocationPermissionFromDialog(dialog, which))
                                .setNegativeButton(StringResources.cancelLabel, null)
                                .create().show();
                        } else {
                            Logger2.d("User clicked Transfer Button, had Bluetooth.  Transfering");
                            // Passes the device list loaded in onStart rather than querying the
                            // manager again.
                            startDeviceChooser(BpTransferFragment.this, getDevices(BpTransferFragment.this));
                        }

                    }
                }

            }
        });
        // The close control reports a cancelled measurement to the host through onRetryClicked.
        root.findViewById(ResourceIds.bpTransferClose).setOnClickListener(v -> onRetryClicked(v));

        // Marks the activity result OK and reports an empty list of saved entries to the host.
        footerText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getHost(BpTransferFragment.this).onEntriesSaved(new ArrayList<>());
            }
        });
        // The spinner is started only when its drawable is a frame animation; any other drawable
        // stays static.
        if (spinnerImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) spinnerImage.getDrawable()).start();
        }

        return root;
    }

    @Override
    public void onDetach() {
        // Nulled before super.onDetach so that getHost and onRetryClicked no longer reach the old
        // host.
        host = null;
        super.onDetach();
    }

    /**
     * Wired to the close control, not to retryButton, and needs host to be set.
     */
    private void onRetryClicked(View view) {
        host.onMeasurementCancelled();
    }

    /**
     * True when fine location is not granted. It is used both by the transfer button's check and
     * inside the dialog's permission path.
     */
    private boolean lacksLocationPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefsForContext(getActivity());
        // Both the preference and the manager's auto-sync availability must hold. count() turns
        // the stream into a single Long: for example, three readings followed by completion give
        // 3, which handleTransferCount shows as new measurements.
        if (prefs.getBoolean("bp_auto_sync", false)) {
            if (IxdadexDeviceManager.getInstance().isAutoSyncAvailable()) {

                showProgress(getString(StringResources.bpTransferProgress, devices.get(0).getModelSeries()));
                subscription = BpRepository.getInstance(getActivity())
                        .waitForAutoTransfer()
                        .count()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                integer -> onAutoSyncCount(integer),
                                throwable -> onAutoSyncError(throwable)
                        );

            }

        }
    }

    @Override
    public void onCanceled(DeviceListDialogFragment dialog) {
        Logger2.d("Device Selection Dialog Canceled");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on every start, so paired devices added or removed elsewhere are in place
        // before onResume reads element 0.
        devices = IxdadexDeviceManager.getInstance().getVisiblePairedDevices();
        if (devices.isEmpty()) {
            Logger2.w("Launched with empty devices array.  Bailing out of transfer experience");
            getActivity().finish();
        } else {
            SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefsForContext(getActivity());
            if (prefs.getBoolean("bp_auto_sync", false)) {
                // Fire-and-forget: elements are ignored and errors swallowed, so only the
                // subscription made in onResume reports results to the screen.
                BpRepository.getInstance(getActivity()).startAutoTransfer()
                        .ignoreElements()
                        .onErrorComplete()
                        .subscribe();
            }

        }
    }

    /**
     * This helper, like the other view updaters, returns early when the fragment has no activity,
     * because it is reached from asynchronous callbacks.
     */
    private void hideProgress() {
        if (getActivity() == null) {
            return;
        }

        locationButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Disposing stops pending transfer callbacks from updating the views while stopped.
        // Nulling the field lets the next check see no subscription.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        super.onStop();
    }

    private void startTransfer(IxdadexDeviceEntry entry) {
        showProgress(getString(StringResources.bpTransferProgress, entry.getModelSeries()));
        // count() reduces the upload stream to its item count once it completes; an error at any
        // point goes to onTransferError instead.
        subscription = BpRepository.getInstance(getActivity()).uploadIxdadexEntry(entry)
                .count()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        integer -> onTransferCount(entry, integer),
                        throwable -> onTransferError(throwable)
                );
    }

    private void handleTransferCount(IxdadexDeviceEntry entry, long count) {
        hideProgress();

        // For example, a count of 2 shows the quantity string for 2 and logs count 2. A count of 0
        // looks up the device config and shows the no-new-readings view.
        if (count > 0) {
            showNewMeasurements((int) count);
            logTransferComplete((int) count);
        } else {
            Pair2<Integer, Integer> ids = IxdadexDeviceManager.parseGroupIds(entry.getLocalName());
            HashMap<String, String> deviceMap = IxdadexDeviceManager.getInstance().findDeviceConfigForIdPair(ids);
            // With no matching config, only hideProgress takes effect. noOfUsers is read with
            // Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
            if (deviceMap != null) {
                int nUsers = Integer.parseInt(deviceMap.get("noOfUsers"));
                showTransferResult(entry, nUsers);
                AnalyticsTracker.trackEvent("BP transfer complete with NO new measurements");
            }
        }
    }

    /**
     * Zero devices opens device management, and more than one opens a chooser whose pick comes
     * back through onDeviceFound. Exactly one device transfers straight away.
     */
    private void showDeviceChooser(List<IxdadexDeviceEntry> devices) {
        if (devices.size() == 0) {
            startActivity(new Intent(getActivity(), ManageBpDevicesActivity.class));
        } else if (devices.size() > 1) {
            DeviceListDialogFragment deviceListDialogFragment = DeviceListDialogFragment.newInstance(
                    StringResources.bpDeviceListTitle,
                    StringResources.bpDeviceListMessage,
                    StringResources.bpDeviceListButton,
                    true);

            deviceListDialogFragment.updateList(devices);

            deviceListDialogFragment.show(getChildFragmentManager(), "device list");
        } else {
            startTransfer(devices.get(0));
        }
    }

    private void showProgress(String message) {
        if (getActivity() == null) {
            return;
        }
        locationButton.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(DrawableResources.bpTransferDevice);
        busyButtons.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.GONE);
    }

    /**
     * Leaves progress and message visibility to the caller; both error callbacks call hideProgress
     * first.
     */
    private void showError() {
        if (getActivity() == null) {
            return;
        }
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(StringResources.bpTransferFailed);
        locationButton.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(DrawableResources.bpTransferError);
    }

    /**
     * For multi-user devices the format gets four arguments: model name, user label, the same user
     * label again, then the model name again. Single-user devices pass only the model name.
     */
    private void showTransferResult(IxdadexDeviceEntry entry, int nUsers) {
        if (getActivity() == null) {
            return;
        }
        errorText.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);

        String text;
        if (nUsers > 1) {
            text = getString(StringResources.bpTransferNoNewMultiUser,
                    entry.getModelName(), IxdadexDeviceLabels.getUserLabelForEntry(entry, entry.getSelectedUser()),
                    IxdadexDeviceLabels.getUserLabelForEntry(entry, entry.getSelectedUser()),
                    entry.getModelName());
        } else {
            text = getString(StringResources.bpTransferNoNew, entry.getModelName());
        }
        messageText.setText(text);
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(DrawableResources.bpTransferDevice);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        confirmView.setVisibility(View.VISIBLE);
        busyButtons.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);
    }

    /**
     * Static accessors that the anonymous click listeners use to reach this fragment's private
     * state. getDevices and startDeviceChooser use raw List types.
     */
    static BloodPressureEntryFragment.Callback getHost(BpTransferFragment bpTransferFragment) {
        return bpTransferFragment.host;
    }

    static List getDevices(BpTransferFragment bpTransferFragment) {
        return bpTransferFragment.devices;
    }

    static boolean needsLocationPermission(BpTransferFragment bpTransferFragment) {
        return bpTransferFragment.lacksLocationPermission();
    }

    static void startDeviceChooser(BpTransferFragment bpTransferFragment, List list) {
        bpTransferFragment.showDeviceChooser(list);
    }

    /**
     * Attaches the transfer count under the key "count" to the analytics event.
     */
    private void logTransferComplete(int count) {
        Map<String, Object> data = AppUtils.propertiesOf("count", count);
        AnalyticsTracker.sendEvent("BP transfer complete with new measurements", data);
    }

    /**
     * Sets RESULT_OK as soon as new readings arrive. The quantity string uses count both to pick
     * the plural form and as the formatted number, so 1 and 5 can produce different wording.
     */
    private void showNewMeasurements(int count) {
        getActivity().setResult(Activity.RESULT_OK);
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(getResources().getQuantityString(AppStyleIds.styleIdPrimary, count, count));
        footerText.setVisibility(View.VISIBLE);
        locationButton.setVisibility(View.VISIBLE);
        statusImage.setImageResource(DrawableResources.bpTransferSuccess);
        statusImage.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        confirmView.setVisibility(View.VISIBLE);
        busyButtons.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);
    }
}
