/*
 * Runs the ECG recording screen. It keeps a spinner of paired device types ending in an
 * add-new-device entry, passes spinner choices to the monitor and consumer view models, and shows
 * tutorial tooltips pinned to views. onActivityCreated subscribes to monitor LiveData and the
 * ConsumerRecordHelper singleton, and onViewCreated builds the device list and picks a tip to
 * show. Tips run only in portrait. A callback that arrives in landscape requests portrait and sets
 * a preference flag, which a later portrait onViewCreated clears before showing the held-back tip
 * 500 ms later. Spinner positions index into the shared deviceNames list, which updateDeviceList
 * rebuilds and selectPreferredDevice reorders.
 */
package com.evdabex.ecg.record;

import migration.BaseDevice;

import app.model.PairedDeviceEntity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.util.Pair2;

import app.dialog.AlertDialogFragment;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.DialogStyles;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.universal_monitor.LeadState;

import help.HelpNavigator;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsTracker;

import app.alrirex.BasicTourNavigation;
import app.alrirex.DeviceSetupTutorial;
import app.alrirex.TwoLeadTutorial;

import device.DeviceType;
import device.LeadsConfig;

import styles.AlertIconStyle;

public class RecordFragment extends PrefsFragment implements StatusListener, RecordingFinishedListener, EcgActionListener {

    /**
     * Created in the constructor with this fragment, so preview callbacks and
     * dismissStepTwoToolTip work before any view exists.
     */
    RecordingTutorialToolTips ecgPreview;
    Spinner deviceSpinner;
    DeviceListAdapter deviceAdapter;
    /**
     * After updateDeviceList this holds an optional preferred name first, then unique device-type
     * names, then the add-new label last.
     */
    List<String> deviceNames = new ArrayList<>();

    public static RecordFragment newInstance(@NonNull RecordingConfig config,
                                             @NonNull RecordingSettings rs,
                                             @NonNull String dataSource) {
        Bundle args = new Bundle();
        // Durations are converted from milliseconds to seconds before they go into the arguments
        // Bundle.
        args.putAll(createArguments(config.deviceLeads,
                config.selectedDevice,
                rs.previewFilter,
                rs.maxRecDurationMs / 1000,
                rs.minRecDurationMs / 1000,
                rs.mainsFrequency.code,
                rs.voiceEnabled,
                true,
                true,
                true,
                null,
                null));

        RecordFragment fragment = new RecordFragment();
        fragment.setArguments(args);

        // The screen view is tracked when the fragment is created, not when it becomes visible.
        AnalyticsTracker.trackRecordEkgScreenViewed(dataSource);

        return fragment;
    }

    public RecordFragment() {
        ecgPreview = new RecordingTutorialToolTips(this);
    }

    @Override
    protected void onLeadsConfigChanged(LeadsConfig lc) {
        // Any change of lead configuration restarts the consumer flow; the new config value itself
        // is not inspected.
        getViewModel().startOver();
    }

    @Override
    protected void onShowSettings() {
        super.onShowSettings();
        // Recording stops and the device disconnects before the settings screen opens, so neither
        // keeps running behind it.
        ecgRecorder.stop();
        getMonitorViewModel().disconnectDevice();
        getViewModel().showRecordSettings();
    }

    /**
     * Runs from onViewCreated and again each time the helper reports active; each run builds a new
     * adapter over the shared deviceNames and subscribes updateDeviceList to the device list.
     */
    private void setupDeviceList() {
        deviceAdapter = new DeviceListAdapter(deviceNames, requireContext());
        deviceSpinner.setAdapter(deviceAdapter);

        deviceAdapter.setCardsEnabled(getViewModel().isUpsellUser());
        getViewModel().getDeviceList().observe(getViewLifecycleOwner(), this::updateDeviceList);

    }

    private void selectPreferredDevice () {
        // Moves the preferred debug device name to index 0 if it is listed, e.g. [A, P, Add]
        // becomes [P, A, Add], then shows the list with position 0 selected.
        String preferredDevice = AppPreferencesActivity.getDebugEkgDevice().getName();

        if (deviceNames.contains(preferredDevice)) {
            deviceNames.remove(preferredDevice);
            deviceNames.add(0, preferredDevice);
        }

        this.deviceNames = deviceNames;
        deviceAdapter.setItems(this.deviceNames);
        deviceAdapter.notifyDataSetChanged();
        deviceSpinner.setSelection(0);
    }

    private void addPreferredDevice(List<PairedDeviceEntity> deviceEntity) {
        // The preferred name is put first only when no paired entity matches the current product;
        // the loop in updateDeviceList then skips it through its contains check.
        if (!ConsumerRecordHelper.INSTANCE.hasDeviceWithCurrentProduct(deviceEntity)){
            deviceNames.add(0, AppPreferencesActivity.getDebugEkgDevice().getName());
        }
    }

    /**
     * Rebuilds the names from the paired entities. Two paired devices of one type give a single
     * entry, because names are deduplicated by device-type name.
     */
    private void updateDeviceList(List<PairedDeviceEntity> products) {
        deviceNames.clear();

        addPreferredDevice(products);

        for (PairedDeviceEntity deviceEntity : products) {
            String productName = deviceEntity.getRecordingDeviceType().getName();

            if (!deviceNames.contains(productName)) {
                deviceNames.add(productName);
            }
        }

        deviceNames.add(getString(StringResources.addNewDeviceLabel));

        selectPreferredDevice();

        setupSpinner();
    }

    /**
     * Static so it can serve as a method-reference observer; null addresses are ignored, and the
     * serial check runs only while the renew dialog has not yet been shown.
     */
    private static void saveDeviceName(String name) {
        if (name != null) {
            AppPreferencesActivity.setPairedTriangleAddress(name);

            if (!AppPreferencesActivity.isKardiaCareRenewDlgShown()) {
                ConsumerRecordHelper.INSTANCE.checkPairedDeviceSN(name);
            }
        }
    }

    private void setupSpinner() {
        deviceAdapter.notifyDataSetChanged();
        deviceSpinner.setSelected(false);
        // Resets to position 0 without animation before installing the listener, which replaces
        // any listener set by an earlier call.
        deviceSpinner.setSelection(0, false);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if (itemSelected != null) {
                    // itemSelected can be null, in which case the whole selection is ignored.
                    itemSelected.findViewById(ResourceIds.selectedIndicator).setVisibility(View.GONE);

                    // The last entry is the "add new device" item
                    if (selectedItemPosition >= parent.getCount() - 1) {
                        // This test comes first, so with [X, Add] position 1 opens change-device
                        // instead of selecting a device.
                        dispatchEventTask(EcgMonitorViewModel.ViewModelEvent.ON_CHANGE_DEVICE);
                        getViewModel().unregisterDeviceListeners();
                    } else if (selectedItemPosition >= 1) {
                        List<PairedDeviceEntity> deviceEntity = getViewModel().getDeviceList().getValue();
                        String name = deviceNames.get(selectedItemPosition);
                        // Card entries are silently ignored for non-upsell users: no device is
                        // selected.
                        if (DeviceType.fromName(name) == DeviceType.CARD && !getViewModel().isUpsellUser()) {
                            return;
                        }

                        // The address is only passed on when exactly one paired device of this type exists
                        int numFound = 0;
                        String addressText = null;
                        if (deviceEntity != null) {
                            for (PairedDeviceEntity entity : deviceEntity) {
                                if (entity.getRecordingDeviceType() == DeviceType.fromName(name)) {
                                    addressText = entity.getAddressText();
                                    numFound += 1;
                                }
                            }
                        }
                        // An address is passed only for a single match; e.g. two TRIANGLE entities
                        // give numFound 2 and a null address.
                        if (numFound == 1) {
                            selectDevice(name, addressText);
                        } else {
                            selectDevice(name, null);
                        }
                    } else if (selectedItemPosition == 0) {
                        // Position 0 is the preferred device and is not passed to selectDevice; it
                        // only gets a low-battery check.
                        handleCardSelection(selectedItemPosition);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void handleCardSelection(int selectedItemPosition)  {
        String name = deviceNames.get(selectedItemPosition);
        if (DeviceType.fromName(name) == DeviceType.CARD) {
            List<PairedDeviceEntity> deviceEntityList = getViewModel().getDeviceList().getValue();
            if (deviceEntityList != null) {
                for (PairedDeviceEntity entity : deviceEntityList) {
                    if ((entity.getRecordingDeviceType() == DeviceType.fromName(name)) && entity.getAddressText().equalsIgnoreCase(AppPreferencesActivity.getPairedTriangleAddressFromApp())) {
                        // Warns for known battery values of 10 or less other than -1: 10 warns,
                        // while 11, -1 and null do not.
                        if (entity.getLastKnownBattery() != null && entity.getLastKnownBattery() <= 10 && entity.getLastKnownBattery() != -1) {
                            getMonitorViewModel().showLowBatteryWarning();
                        }
                    }
                }
            }
        }
    }

    private void openHelpPage() {
        HelpNavigator.INSTANCE.openHelp(requireActivity());
    }

    private void selectDevice(String deviceType, String address) {
        // The monitor gets the new type and address before the disconnect and before the consumer
        // view model switches device.
        getMonitorViewModel().setDevice(DeviceType.fromName(deviceType), address);
        getMonitorViewModel().disconnectDevice();
        getViewModel().changeDevice(DeviceType.fromName(deviceType));
    }

    private void showTriangleDialog() {
        // The device is set to TRIANGLE with a fixed address on every call, even when the dialog
        // is skipped.
        getMonitorViewModel().setDevice(DeviceType.TRIANGLE, "AB:CD:12:13");
        if (!AppPreferencesActivity.isKardiaCareRenewDlgShown()) {
            // The flag is set before showing, so the dialog appears at most once; both buttons
            // finish the activity, and positive also opens help.
            AppPreferencesActivity.setKardiaCareRenewDlgShown(true);
            new AlertDialogFragment(requireActivity(),
                    AlertDialogFragment.ErrorDialogStyle.STANDARD,
                    AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
                    getString(StringResources.dialogTitle),
                    "", Gravity.START, AlertIconStyle.WARNING,
                    DialogStyles.standardStyle,
                    DrawableIds.triangleBangIcon,
                    DialogStyles.triangleStyle,
                    getString(StringResources.positiveLabel).toUpperCase(),
                    getString(StringResources.negativeLabel).toUpperCase(),
                    "",
                    new AlertDialogFragment.AlertDialogListener() {
                        @Override
                        public void onNegative(View view) {
                            requireActivity().finish();
                        }

                        @Override
                        public void onPositive(View view) {
                            requireActivity().finish();
                            openHelpPage();
                        }
                    }).show(getChildFragmentManager(), "");
        }
    }

    private void onDeviceChangeRequested(Boolean changeRequested) {
        if (changeRequested) {
            dispatchEventTask(EcgMonitorViewModel.ViewModelEvent.ON_CHANGE_DEVICE);
            // Reset to FALSE after handling so that a LiveData redelivery to a new observer does
            // not repeat the change request.
            getMonitorViewModel().changeDeviceRequested.setValue(Boolean.FALSE);
        }
    }

    private void onDevicesReady(Boolean ready) {
        if (ready) {
            setupDeviceList();
            // Clearing the active flag means one activation rebuilds the list once.
            ConsumerRecordHelper.INSTANCE.setActive(false);
        }
    }

    private void onWarningChanged(String lockedSerialNo) {
        if (lockedSerialNo != null && !lockedSerialNo.isEmpty()) {
            showTriangleDialog();
        }
    }

    /**
     * Only the first state of the pair is checked. ON dismisses the step-two tip, sets milestone 4
     * and releases the portrait lock set by the tip methods.
     */
    private void onLeadStateChanged(Pair2<LeadState, LeadState> stateChange) {
        if (stateChange == null) {
            return;
        }

        if (stateChange.first == LeadState.ON) {
            ecgPreview.dismissStepTwoToolTip();
            AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(4);
            this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Orientation based events
     */

    public void unlockOrientation() {
        this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void showPlaceDeviceTip() {
        showDeviceTip(BasicTourNavigation.Positive.DeviceStep.PLACE_DEVICE);
    }

    public void showDeviceTip(BasicTourNavigation.Positive.DeviceStep tutorialStep) {
        View view = this.getView();
        if (view == null) {
            return;
        }
        View anchor = null;
        // PLACE_DEVICE and PLACE_FINGER share one anchor; a step with no case leaves anchor null
        // and nothing is shown.
        switch (tutorialStep) {
            case PLACE_DEVICE:
            case PLACE_FINGER:
                anchor = view.findViewById(BaseDevice.placeDevice);
                break;
            case RECORD_EKG_TIMER:
                anchor = view.findViewById(BaseDevice.recordEkgTimer);
                break;
            case CONNECT_ANOTHER_DEVICE:
                anchor = view.findViewById(BaseDevice.connectAnotherDevice);
                break;
        }
        if (anchor == null) {
            return;
        }
        // Portrait is locked only once an anchor exists, so an early return never leaves the
        // orientation locked.
        this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        new DeviceSetupTutorial().show(this.requireContext(), this.getViewLifecycleOwner(), tutorialStep, anchor);
    }

    public void showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep tutorialStep) {
        View view = this.getView();
        if (view == null) {
            return;
        }
        View anchor = null;
        // Three placement steps share the placeDevice anchor; steps with no case show nothing.
        switch (tutorialStep) {
            case PLACE_THUMBS_ON_ELECTRODES:
            case PLACE_BOTTOM_ELECTRODE:
            case PLACE_TWO_FINGERS_SINGLE_LEAD:
                anchor = view.findViewById(BaseDevice.placeDevice);
                break;
            case CONNECT_ANOTHER_DEVICE:
                anchor = view.findViewById(BaseDevice.connectAnotherDevice);
                break;
            case RECORD_TWO_TYPES_EKG:
                anchor = view.findViewById(BaseDevice.recordTwoTypes);
                break;
        }
        if (anchor == null) {
            return;
        }
        this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        new TwoLeadTutorial().show(this.requireContext(), this.getViewLifecycleOwner(), tutorialStep, anchor);
    }

    private void showTwoTypesTip() {
        showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG);
    }

    private void showPreviewTip() {
        // Goes through startPreview, so it also resets the tooltip milestone to 0.
        startPreview(getView());
    }

    public void updatePreview (View view){
        RecordingConfig config = getViewModel().getRecordingConfigLive().getValue();
        if (config != null) {
            // Unlike startPreview, this leaves the tooltip milestone unchanged.
            ecgPreview.onDeviceStateChanged(view, config.selectedDevice);
        }
    }

    @Override
    public void onStatusChanged() {
        if (getActivity() == null) {
            return;
        }
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait) {
            // In landscape the preview is deferred; the card flag makes onViewCreated run
            // showPreviewTip later.
            startPreview(getView());
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppPreferencesActivity.setKmCardTutorialFromLandscape(true);
        }
    }


    public void startPreview(View view) {
        AppPreferencesActivity.setKardiaCardTutorialTooltipMilestone(0);
        RecordingConfig config = getViewModel().getRecordingConfigLive().getValue();
        if (config != null) {
            ecgPreview.onDeviceStateChanged(view, config.selectedDevice);
        }
    }

    @Override
    public void onRecordingFinished() {
        if (getActivity() == null) {
            return;
        }
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // In landscape the 6L flag makes onViewCreated run showTwoTypesTip later.
            showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppPreferencesActivity.setKm6lTutorialFromLandscape(true);
        }
    }

    @Override
    public void onActionDone() {
        if (getActivity() == null) {
            return;
        }
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // In landscape the KM flag makes onViewCreated run showPlaceDeviceTip later.
            showPlaceDeviceTip();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppPreferencesActivity.setKmTutorialFromLandscape(true);
        }
    }

    /**
     * Event dispatch tasks
     */
    private void dispatchEventTask(EcgMonitorViewModel.ViewModelEvent ev) {
        // Used as the eventLiveData observer and also called directly from the spinner and from
        // change requests; events other than these three are only logged.
        switch (ev) {
            case POST_EVALUATION_RESULT:
                getViewModel().saveRecordResult(getMonitorViewModel().getRecordResult(), getMonitorViewModel().getEvaluationResult());
                break;
            case ON_USER_CANCELLED:
                getViewModel().cancelRecording();
                break;
            case ON_CHANGE_DEVICE:
                getMonitorViewModel().disconnectDevice();
                getViewModel().showChangeDevice();
                break;
            default:
                Logger2.d("Not delegating task %s", ev);
        }
    }

    protected ConsumerEkgViewModel getViewModel() {
        // Scoped to the activity, so each call returns the same instance that other fragments of
        // that activity share.
        return new ViewModelProvider(requireActivity()).get(ConsumerEkgViewModel.class);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getMonitorViewModel().eventLiveData.observe(getViewLifecycleOwner(), this::dispatchEventTask);

        // If the monitor's address differs from the stored one, ignoring case, it reconnects with
        // the preferred debug device type and no address; a null stored address also differs.
        if (getMonitorViewModel().getDeviceAddress().getValue() != null &&
                !getMonitorViewModel().getDeviceAddress().getValue().equalsIgnoreCase(AppPreferencesActivity.getPairedTriangleAddressFromApp())) {
            getMonitorViewModel().disconnectDevice();
            getMonitorViewModel().setDevice(AppPreferencesActivity.getDebugEkgDevice(), null);
            getMonitorViewModel().connectDevice();
        }

        // Each paired address the monitor emits is saved through saveDeviceName.
        getMonitorViewModel().getPairedAddress().observe(getViewLifecycleOwner(), RecordFragment::saveDeviceName);
        getMonitorViewModel().changeDeviceRequested.observe(getViewLifecycleOwner(), this::onDeviceChangeRequested);

        getMonitorViewModel().getLeadState().observe(getViewLifecycleOwner(), this::onLeadStateChanged);

        ConsumerRecordHelper helper = ConsumerRecordHelper.INSTANCE;
        helper.getActive().observe(getViewLifecycleOwner(), this::onDevicesReady);
        helper.getLockedSerialNo().observe(getViewLifecycleOwner(), this::onWarningChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the preferred-first order and selection every time the fragment resumes.
        selectPreferredDevice();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner must be found first, because setupDeviceList gives it an adapter.
        deviceSpinner = view.findViewById(BaseDevice.spinner);
        setupDeviceList();

        boolean isPortrait = requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait) {
            updatePreview(getView());

            // This check is separate from the chain below, so a second tip can also be scheduled.
            if (getViewModel().isKdmRecordingPending()) {
                showDeviceTip(BasicTourNavigation.Positive.DeviceStep.PLACE_DEVICE);
            }

            // A pending triangle recording wins over the landscape flags; only the first set flag
            // is cleared, and the others wait for a later pass.
            if (getViewModel().isTriangleRecordingPending()) {
                showRecordingTip(BasicTourNavigation.Positive.TwoLeadStep.RECORD_TWO_TYPES_EKG);
            } else if (AppPreferencesActivity.isShowKm6lTutorialFromLandscape()) {
                AppPreferencesActivity.setKm6lTutorialFromLandscape(false);
                // The flag is cleared before posting, so the delayed tip shows once.
                view.postDelayed(this::showTwoTypesTip, 500);
            } else if (AppPreferencesActivity.isShowKmTutorialFromLandscape()) {
                AppPreferencesActivity.setKmTutorialFromLandscape(false);
                view.postDelayed(this::showPlaceDeviceTip, 500);
            } else if (AppPreferencesActivity.isShowKmCardTutorialFromLandscape()) {
                AppPreferencesActivity.setKmCardTutorialFromLandscape(false);
                view.postDelayed(this::showPreviewTip, 500);
            }
        }

        // Runs last, after the spinner and tips are set up, whatever the orientation.
        getMonitorViewModel().onViewReady();
    }
}
