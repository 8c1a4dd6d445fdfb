/*
 * Runs BP monitor discovery and pairing through the IxdadexDeviceManager singleton and reports the
 * state to the UI through LiveData. startScan publishes the devices it finds. onDeviceSelected
 * stops the scan, checks that the device has a known configuration and either asks for a user slot
 * (MultiUser) or starts pairing. After a successful read, the paired entry is built and saved, the
 * repository's entries are fetched, and Success is published. Paired in-progress and canceled
 * flags stop a second scan or pairing from starting and let callbacks discard results after a
 * cancel. observeConnectState must be called for connectState to update.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel

import analytics.AnalyticsTracker
import app.connectivity.ConnectionService
import app.ixdadex.device.BluetoothDevice2
import app.repository.BpDeviceSyncRepository
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.aliveecg.bluetooth.IxdadexSdkException
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import analytics.StringUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData

class PairBpDeviceViewModel constructor(
    private val bpDeviceSyncManager: BpDeviceSyncRepository
) : ViewModel() {
    /**
     * Empty is posted when a scan ends without usable results, either on the timeout code pair or
     * on a terminal failure.
     */
    sealed class ScanResult {
        data class Success(var list: ArrayList<BluetoothDevice2>? = null) : ScanResult()
        object Empty : ScanResult()
    }

    /**
     * MultiUser is always followed at once by Reset, so an observer that arrives later sees Reset
     * rather than the MultiUser prompt again.
     */
    sealed class PairResult {
        data class Success(val pairedDevice: IxdadexDeviceEntry) : PairResult()
        data class MultiUser(val pairedDevice: BluetoothDevice2?) : PairResult()
        object Failure : PairResult()
        object Reset : PairResult()
    }

    var selectedAddress: String? = null

    /**
     * A second call while a scan is running is ignored. LiveData.setValue throws when it is not
     * called on the main thread, so the setValue calls here and in the callback depend on the
     * callback arriving on the main thread.
     */
    fun startScan() {
        if (scanInProgress) {
            Logger2.debug("Scan In Progress already skipping rescan")
            return
        }

        scanningLiveData.setValue(true)
        scanInProgress = true

        IxdadexDeviceManager.getInstance().fetchRecordList { list, errorInfo ->
            Logger2.debug(" Scan Completed: $list Result Code: ${errorInfo.resultCode} Detail Code ${errorInfo.detail}")
            Logger2.debug("Scan Completed: scanInProgress: %b", scanInProgress)
            Logger2.debug("Scan Completed: scanCanceled: %b", scanCanceled)

            when {
                errorInfo.resultCode == 0 -> {
                    // If stopScanning ran during the scan, the found list is dropped and the UI
                    // keeps whatever it showed before.
                    if (!scanCanceled) {
                        foundDevicesLiveData.postValue(list)
                    }
                }

                (errorInfo.resultCode == 4) && (errorInfo.detail.toInt() == 6029) -> {
                    scanResults.postValue(ScanResult.Empty)
                    Logger2.warn("Scan timeout.  Ignoring to continue presenting found devices")
                    scanInProgress = false
                    scanningLiveData.setValue(false)
                    return@fetchRecordList
                }

                else -> {
                    Logger2.warn("Scan Completed: Terminal Fail. Could not find monitor")
                    // Unlike the timeout branch, this failure is recorded as a non-fatal error in
                    // Crashlytics, built from the SDK's error info.
                    FirebaseCrashlytics.getInstance().recordException(IxdadexSdkException.fromErrorInfo(errorInfo))
                    // 1: scanning
                    if (connectState == 1) {
                        stopScanning()
                    }
                    // 3: connected
                    if (connectState == 3) {
                        stopPairing()
                    }

                    scanResults.postValue(ScanResult.Empty)
                }
            }
            // The shared reset for the success and terminal-failure branches.
            scanInProgress = false
            scanningLiveData.setValue(false)
        }
    }

    /**
     * Acts only while a pairing is running and a device is set. Setting pairCanceled makes the
     * readDeviceData callback in startPairing throw away its result. Both flags are cleared when
     * the sendRecordRequest callback runs.
     */
    private fun stopPairing() {
        Logger2.debug("stopPairing: pairInProgress: %b", pairInProgress)
        Logger2.debug("stopPairing: pairCanceled: %b", pairCanceled)
        Logger2.debug("stopPairing: pairDevice: %s", pairDevice)

        if (pairInProgress && pairDevice != null) {
            pairCanceled = true

            IxdadexDeviceManager.getInstance().sendRecordRequest(pairDevice!!) { ixdadexPeripheral, errorInfo ->
                Logger2.debug("Disconnected from device %d:%s", errorInfo.resultCode, errorInfo.detail)
                pairInProgress = false
                pairCanceled = false
            }
        }
    }

    private fun stopScanning() {
        Logger2.debug("stopScanning: scanInProgress: %b", scanInProgress)
        Logger2.debug("stopScanning: scanCanceled: %b", scanCanceled)

        // Setting scanCanceled makes a later successful fetchRecordList result skip publishing.
        // The flag is cleared only in the registerSdkCallback callback.
        if (scanInProgress) {
            scanCanceled = true

            IxdadexDeviceManager.getInstance().registerSdkCallback {
                Logger2.debug("Stopped scan: ${it.resultCode} : ${it.message}")
                scanInProgress = false
                scanCanceled = false
            }
        }
    }

    private var pairCanceled = false
    private var pairInProgress = false
    private var scanCanceled = false
    var pairDevice: BluetoothDevice2? = null
    private var scanInProgress = false

    /**
     * The mutable holders are private, and the getters below expose them to observers as read-only
     * LiveData.
     */
    private var scanResults = MutableLiveData<ScanResult>()
    private var scanningLiveData = MutableLiveData<Boolean>()

    private var showProgress = MutableLiveData<Boolean>()
    private var pairResultLiveData = MutableLiveData<PairResult>()
    private var foundDevicesLiveData = MutableLiveData<ArrayList<BluetoothDevice2>>()

    fun getScanResult(): LiveData<ScanResult> = scanResults

    fun getScanningState(): LiveData<Boolean> = scanningLiveData

    fun getProgressVisibility(): LiveData<Boolean> = showProgress

    fun getPairResult(): LiveData<PairResult> = pairResultLiveData

    fun getFoundDeviceList(): LiveData<ArrayList<BluetoothDevice2>> = foundDevicesLiveData

    /**
     * Disposed in onCleared so that the repository call cannot publish after the ViewModel is
     * gone.
     */
    private var connectDisposable: Disposable? = null

    private fun completePairing(device: IxdadexDeviceEntry) {
        // Errors from getEntries become an empty entry, and ignoreElements reduces the stream to
        // completion. Both the complete path and the error path post Success with the same device,
        // so the UI reports pairing success whatever happens with the sync. Because the
        // subscription observes on the main thread, setValue is allowed here.
        connectDisposable =
            bpDeviceSyncManager.getEntries().onErrorReturn(ErrorToEmptyEntry)
                .ignoreElements()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    pairResultLiveData.setValue(PairResult.Success(device))
                }, {
                    pairResultLiveData.setValue(PairResult.Success(device))
                })
    }

    /**
     * Two overlapping calls cannot both start. The second returns until the readDeviceData
     * callback clears pairInProgress.
     */
    private fun startPairing(device: BluetoothDevice2, selectedUser: Int) {

        if (pairInProgress) {
            Logger2.debug("Pairing is already inProgress")
            return
        }

        Logger2.debug("Device Info %s", device.deviceInfo)
        Logger2.debug("Device Serial ID %s", device.serialId)

        setProgressVisible(true)
        pairInProgress = true
        pairDevice = device

        IxdadexDeviceManager.getInstance().readDeviceData(device) { ixdadexPeripheral, errorInfo ->
            Logger2.debug(StringUtils.normalize("Connect Completed: Result Code: ${errorInfo.resultCode} Detail Code ${errorInfo.detail}"))

            // A canceled pairing returns before the trailing reset, so the progress indicator is
            // not hidden here, and pairInProgress is cleared by stopPairing's callback instead.
            if (pairCanceled) {
                pairCanceled = false
                return@readDeviceData
            } else if (errorInfo.resultCode == 0 && ixdadexPeripheral != null) {
                completePairing(createIxdadexEntry(device, selectedUser, ixdadexPeripheral))
            } else {
                pairResultLiveData.setValue(PairResult.Failure)
                // On failure the selected device is cleared, so stopPairing will not try to act on
                // it.
                pairDevice = null
            }


            setProgressVisible(false)
            pairInProgress = false
        }
    }

    private fun createIxdadexEntry(
        device: BluetoothDevice2,
        selectedUser: Int,
        ixdadexPeripheral: BluetoothDevice2
    ): IxdadexDeviceEntry {
        // The group ids come from the scanned device's advertised name, but the stored fields come
        // from the peripheral that was read. descriptor!! throws if no configuration matches.
        // onDeviceSelected checks the same lookup before pairing starts.
        val deviceGroupIds = IxdadexDeviceManager.parseGroupIds(device.advertisedName)
        val descriptor = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(deviceGroupIds.first, deviceGroupIds.second)

        val d = IxdadexDeviceEntry(
            ixdadexPeripheral.advertisedName,
            ixdadexPeripheral.deviceName,
            ixdadexPeripheral.macAddress,
            descriptor!!["modelSeries"],
            IxdadexDeviceManager.parseSerialId(ixdadexPeripheral.advertisedName),
            selectedUser,
            0
        ).apply { setDirty(true) }
        IxdadexDeviceManager.getInstance().savePairedDevice(d)
        return d
    }

    private fun setProgressVisible(visibility: Boolean) {
        // postValue can be called from any thread. The update is delivered on the main thread
        // later.
        showProgress.postValue(visibility)
    }

    override fun onCleared() {
        // Stops the scan, stops the pairing, then disposes the repository subscription, so no
        // callback publishes into a cleared ViewModel.
        stopScanning()
        stopPairing()
        connectDisposable?.dispose()
        super.onCleared()
    }

    /**
     * Only observeConnectState changes this value, and every assignment logs the new state. It
     * stays null until the service calls back, and while it is null startScan's failure branch
     * neither stops scanning nor stops pairing.
     */
    var connectState: Int? = null
        private set (value) {
            field = value
            logState()
        }

    fun observeConnectState() {
        ConnectionService
            .getInstance(AliveECGApp.getAppContext())
            .handleResponse { t ->
                connectState = t
            }
    }

    private fun logState() {
        // For example, 3 logs "Connected", and null or any unlisted value logs "-".
        val state = when (connectState) {
                1 -> "Scanning..."
                2 -> "Connecting..."
                3 -> "Connected"
                4 -> "Disconnecting..."
                5 -> "Disconnected"
                else -> "-"
            }

        Logger2.info("onConnectStateChange: $state")
    }

    fun onDeviceSelected(ixdadexPeripheral: BluetoothDevice2, userChoice: Int?) {
        val userCount: Int
        var descriptor: Map<String, String>? = null

        Logger2.debug("onDeviceSelected: %s", ixdadexPeripheral.macAddress)
        Logger2.debug("onDeviceSelected: scanInProgress %b", scanInProgress)

        // The scan is stopped first, so a late scan result is not published over the selection.
        stopScanning()

        pairDevice = ixdadexPeripheral
        val groupIds = IxdadexDeviceManager.parseGroupIds(ixdadexPeripheral.advertisedName)
        // Check if we have a descriptor for this peripheral
        descriptor = IxdadexDeviceManager.getInstance().findDeviceConfigByIds(groupIds.first, groupIds.second)
        Logger2.debug("onBpDeviceFound: Found supported device: " + descriptor)
        if (descriptor == null) {
            pairResultLiveData.setValue(PairResult.Failure)
        } else {
            try {
                // With an explicit user slot, pairing starts at once. The analytics event is
                // tracked here before returning, so it is still tracked only once.
                if (userChoice != null) {
                    startPairing(ixdadexPeripheral, userChoice)
                    AnalyticsTracker.trackEvent("Attempt to pair a BP monitor")
                    return
                }

                // A missing noOfUsers key throws from !!, and a value like "abc" throws
                // NumberFormatException. Both are caught below and post Failure. A value of "2"
                // posts MultiUser, and "1" pairs using defaultUserChoice.
                userCount = Integer.parseInt(descriptor["noOfUsers"]!!)
                if (userCount > 1) {
                    pairResultLiveData.setValue(PairResult.MultiUser(pairDevice))
                    pairResultLiveData.setValue(PairResult.Reset)
                } else {
                    startPairing(ixdadexPeripheral, defaultUserChoice)
                }
            } catch (e: Exception) {
                Logger2.error(e, "onBpDeviceFound: User count wasn't a number")
                pairResultLiveData.setValue(PairResult.Failure)
            }
        }

        // Reached on the Failure, MultiUser and single-user paths, so every selection counts as a
        // pairing attempt.
        AnalyticsTracker.trackEvent("Attempt to pair a BP monitor")
    }

    val devicesSubject = PublishSubject.create<ArrayList<BluetoothDevice2>>()
    private val foundDevices = ArrayList<BluetoothDevice2>()
    /**
     * The user slot used when the device configuration reports one user or fewer.
     */
    private val defaultUserChoice = 1

    internal class Factory(
        private val bpDeviceSyncManager: BpDeviceSyncRepository
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(classIn: Class<T>): T {
            // isAssignableFrom also accepts a superclass, so asking for ViewModel::class returns
            // this type too. Any unrelated class throws IllegalArgumentException.
            if (classIn.isAssignableFrom(PairBpDeviceViewModel::class.java)) {
                return PairBpDeviceViewModel(
                    bpDeviceSyncManager = bpDeviceSyncManager
                ) as T
            }
            throw IllegalArgumentException("ViewModel Not Found")
        }
    }
}
