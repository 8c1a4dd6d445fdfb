/*
 * Lists paired blood pressure monitors whose local name maps to a known device configuration,
 * showing an empty-state text when none qualify. refreshDeviceList rebuilds the adapter from the
 * device manager in onStart, after a device is selected, after a removal, and when the sync that
 * follows a removal completes or fails. Removing a device shows a progress dialog and subscribes
 * to a sync of all BP devices; onStop disposes that subscription and onDestroy dismisses the
 * dialog. If the device manager reports a transfer in progress at creation, a dialog is shown, and
 * confirming or dismissing it finishes the activity.
 */
package com.evdabex.aliveecg.presenter.bp;

import app.util2.ClickListener;
import logging.Logger2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.BottomSpacingDecoration;
import analytics.ViewUtils2;

import app.pairing.PairingDialogFragment;
import app.repository.BpDeviceSyncRepository;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BloodPressureEntryFragment;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceLabels;
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import device.DeviceType;

/**
 * Lists paired BP monitors. The recording callbacks of BloodPressureEntryFragment.Callback throw,
 * because this screen never leads to recording.
 */
public class ManageBpDevicesActivity extends AppCompatActivity
        implements BloodPressureEntryFragment.Callback, BpDeviceListAdapter.OnDeviceRemoveListener {

    /**
     * Views are bound once in onCreate; refreshDeviceList toggles deviceList and emptyText between
     * them.
     */
    RecyclerView deviceList;
    TextView emptyText;
    View onboardButton;
    View learnMoreButton;

    /**
     * Set by each onDeviceRemove call, replacing any earlier reference; disposed in onStop.
     */
    private Disposable syncSubscription;
    /**
     * Progress dialog of the latest removal; null until the first removal, and dismissed by sync
     * completion, sync error or onDestroy.
     */
    private Dialog syncDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.manageBpDevicesLayout);

        ViewUtils2.applyWindowInsets(findViewById(ResourceIds.rootLayout));

        deviceList = findViewById(ResourceIds.deviceListView);
        emptyText = findViewById(ResourceIds.emptyTextView);
        onboardButton = findViewById(ResourceIds.onboardButton);
        learnMoreButton = findViewById(ResourceIds.learnMoreButton);

        findViewById(ResourceIds.backButton).setOnClickListener(new ClickListener(){
            @Override public void doClick(View v) {
                finish();
            }
        });

        // The decoration and vertical layout manager are set once here; refreshDeviceList only
        // swaps adapters.
        deviceList.addItemDecoration(new BottomSpacingDecoration(this, 4F));
        deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        learnMoreButton.setOnClickListener(new ClickListener(){
            @Override
            public void doClick(View v) {
                // Opens an external web page in whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://omronhealthcare.com/blood-pressure/"));
                startActivity(intent);
            }
        });

        onboardButton.setOnClickListener(new ClickListener(){
            @Override
            public void doClick(View v) {
                showOnboarding();
            }
        });

        // While a transfer is running this screen is not used: both the confirm button and
        // dismissal of the dialog lead to finish().
        if (IxdadexDeviceManager.getInstance().isTransferring()) {
            new AlertDialog.Builder(this)
                    .setTitle(StringResources.removeDeviceTitle)
                    .setMessage(StringResources.removeDeviceMessage)
                    .setPositiveButton(StringResources.confirm, (dialog, which) -> onDialogConfirm(dialog, which))
                    .setOnDismissListener(dialog -> onDialogDismissed(dialog))
                    .create().show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilds the list each time the screen becomes visible.
        refreshDeviceList();
    }

    @Override
    public void onStop() {
        // Stops sync callbacks once the activity is no longer visible; the progress dialog itself
        // is left for onDestroy.
        if (syncSubscription != null && !syncSubscription.isDisposed()) {
            syncSubscription.dispose();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (syncDialog != null) {
            syncDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reuses a dialog fragment already registered under the "bp onboard" tag and asks it to show
     * pairing; otherwise shows a new one under that tag, avoiding a second instance.
     */
    public void showOnboarding() {
        PairingDialogFragment existing = (PairingDialogFragment) getSupportFragmentManager().findFragmentByTag("bp onboard");
        if (existing == null) {
            PairingDialogFragment.newInstance().show(getSupportFragmentManager().beginTransaction(), "bp onboard");
        } else {
            existing.showPairing();
        }
    }

    @Override
    public void disconnectDevice() {
        throw new UnsupportedOperationException("ManageBpDevicesActivity does not support going to into screen");
    }

    @Override
    public void onIxdadexDeviceSelected(IxdadexDeviceEntry entry) {
        // Refreshes first so the selected device is listed before the debug ECG device type may be
        // changed.
        refreshDeviceList();

        // Only entries for which IxdadexDeviceLabels.isDevice337 is true also set the debug ECG
        // device type.
        if (IxdadexDeviceLabels.isDevice337(entry)) {
            AppPreferencesActivity.setDebugEkgDevice(DeviceType.SAKURA_ONE);
        }
    }

    @Override
    public void onEntriesSaved(List<String> list) {
        throw new UnsupportedOperationException("ManageBpDevicesActivity does not support going to recording screens");

    }

    @Override
    public void onMeasurementCancelled() {
        throw new UnsupportedOperationException("ManageBpDevicesActivity does not support going to recording screens");
    }


    @Override
    public void onDeviceRemove(IxdadexDeviceEntry device) {
        // Called by the adapter after a removal. The list is refreshed at once, then syncUpAll
        // runs behind a progress dialog, with results observed on the main thread so the handlers
        // can touch views.
        AnalyticsTracker.trackEvent("BP monitor unpaired");
        refreshDeviceList();

        syncDialog = AppUtils.showProgressDialog(this, StringResources.syncingMessage);
        syncSubscription = BpDeviceSyncRepository.getInstance(this).syncUpAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ManageBpDevicesActivity::onDeviceSynced,
                        throwable -> onSyncError(throwable),
                        () -> onSyncComplete());
    }

    /**
     * Each synced entry is only logged; the list refresh waits for completion or error.
     */
    private static void onDeviceSynced(IxdadexDeviceEntry deviceEntry) throws Exception {
        Logger2.d("Synced up device %s", deviceEntry);
    }

    /**
     * An error is handled like completion: the list is refreshed and the progress dialog closed,
     * so the user is not left waiting.
     */
    private void onSyncError(Throwable throwable) throws Exception {
        Logger2.i(throwable, "Couldn't sync right now, but will eventually");

        refreshDeviceList();
        syncDialog.dismiss();
    }

    private void onSyncComplete() throws Exception {
        Logger2.d("Device Sync success.  Finishing");

        refreshDeviceList();
        this.syncDialog.dismiss();
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * A device counts as paired when the manager finds a configuration for its local name.
     */
    private static Boolean isDevicePaired(IxdadexDeviceEntry d) throws Exception {
        return IxdadexDeviceManager.getInstance().findDeviceConfigForName(d.getLocalName()) != null;
    }

    private void refreshDeviceList() {
        // Only list devices whose local name maps to a known device configuration
        List<IxdadexDeviceEntry> devices = AppUtils.filterTo(
                IxdadexDeviceManager.getInstance().getVisiblePairedDevices(),
                ArrayList::new, d -> isDevicePaired(d));

        // With no qualifying devices the list is hidden and keeps whatever adapter it had before.
        if (devices.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);

            // A new adapter is built on each refresh with this activity as its remove listener,
            // which routes removals back to onDeviceRemove.
            deviceList.setAdapter(new BpDeviceListAdapter(this, devices, this));
        }
    }
}
