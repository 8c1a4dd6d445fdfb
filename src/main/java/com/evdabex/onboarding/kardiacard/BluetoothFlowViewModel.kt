/*
 * Runs Bluetooth pairing for onboarding. scanAndConnect scans through the shared
 * DeviceConnectionManager, keeps the first device NameFilter accepts, connects, enables
 * single-lead capture and runs an ECGMonitor until the manager's deviceProperties LiveData reports
 * a value. On success it stores the device address and a PairedDeviceEntity, and every finished
 * run posts a SetupState to resultLiveData. scanDisposable marks a run in progress. disposeScan is
 * called when the chain ends, by stopScanning and from onCleared, and cancels that run and
 * disposes the manager.
 */
package com.evdabex.onboarding.kardiacard

import android.bluetooth.BluetoothDevice
import analytics.CommonDatabaseHelper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.model.PairedDeviceEntity
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.ecg.record.DeviceConnectionManager
import com.evdabex.onboarding.TriangleSetupViewModel
import com.evdabex.universal_monitor.ECGMonitor
import com.evdabex.universal_monitor.ECGMonitorCallback
import com.evdabex.api.FilterType
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceConnectionError
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties
import com.evdabex.universal_monitor.bluetooth.BluetoothECGMode
import com.evdabex.universal_monitor.devices.BLEDevice
import com.evdabex.universal_monitor.devices.KardiaCardDevice
import com.evdabex.ecg.record.BluetoothConnectionException
import device.DeviceType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.SingleSubject
import kotlinx.coroutines.flow.MutableStateFlow
import logging.Logger2
import org.joda.time.DateTime
import storage.FileStorage
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class BluetoothFlowViewModel : ViewModel() {

    val scanningState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val connectedState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Receives at most one SetupState per run, set on the main thread. A run cancelled through
     * stopScanning or onCleared posts nothing.
     */
    val resultLiveData: MutableLiveData<TriangleSetupViewModel.SetupState> = MutableLiveData()

    private val deviceManager: DeviceConnectionManager
    /**
     * Bounds the whole chain, not only the scan: scanning, connecting, enabling capture and
     * waiting for properties must all finish within 25 seconds, or the run ends with SCAN_TIMEOUT.
     */
    private val scanTimeoutSeconds: Long = 25

    private var scanDisposable: Disposable? = null

    init {
        deviceManager = DeviceConnectionManager.getInstance()
    }

    /**
     * The serial number fills two fields and three fields get the current time. The type is CARD
     * only for a KardiaCardDevice and TRIANGLE for any other BLEDevice.
     */
    private fun savePairedDevice(connectedDevice: BLEDevice, props: BluetoothDeviceProperties) {
        val bluetoothDevice: BluetoothDevice = connectedDevice.bluetoothDevice()
        val deviceType: DeviceType = if (connectedDevice is KardiaCardDevice) {
            DeviceType.CARD
        } else {
            DeviceType.TRIANGLE
        }
        Logger2.debug("DL: PairedDeviceEntity serial: %s", props.serialNumber)
        val pairedDevice = PairedDeviceEntity(
                props.serialNumber,
                "serverId",
                deviceType,
                bluetoothDevice.address,
                props.serialNumber,
                props.batteryLevel,
                DateTime.now(),
                null,
                DateTime.now(),
                DateTime.now(),
                bluetoothDevice.name,
                true
        )
        CommonDatabaseHelper.insertPairedDevice(pairedDevice, true)
    }

    fun stopScanning() {
        disposeScan()
    }

    override fun onCleared() {
        disposeScan()
        super.onCleared()
    }

    /**
     * Disposes the subscription only if it is still live, but always disposes the manager, so it
     * also does work when nothing is in flight. It is reached from the chain's doFinally as well
     * as from stopScanning and onCleared.
     */
    private fun disposeScan() {
        if (scanDisposable != null && !scanDisposable!!.isDisposed) {
            scanDisposable!!.dispose()
        }
        deviceManager.dispose()
    }

    fun scanAndConnect() {
        // A live scanDisposable means a run is in flight, so a second call starts nothing and
        // posts no result.
        if (scanDisposable != null && !scanDisposable!!.isDisposed) {
            Logger2.warn("scanAndConnect called while scan is in progress.  Ignored.")
            return
        }
        // firstElement ends the scan at the first accepted device, so each run connects to at most
        // one device.
        val deviceSingle = deviceManager.scanForDevices()
            .filter { NameFilter(it) }
            .firstElement()
            .flatMapSingle { device -> deviceManager.connectToDevice(device) }
            .flatMap { device -> deviceManager.enableCapture(device, false, BluetoothECGMode.SINGLE_LEAD_300HZ) }
            .flatMap { device ->
                Logger2.debug("Connected. Enabling capture")
                // Capture runs until the device reports its properties; everything is torn down afterwards.
                val singleObservable =
                    SingleSubject.create<Pair<BLEDevice, BluetoothDeviceProperties>>()
                // Null property values are skipped. SingleSubject keeps only the first non-null
                // value, so later updates change nothing.
                val observer = Observer<BluetoothDeviceProperties?> { bleDeviceProperties ->
                    if (bleDeviceProperties != null) {
                        singleObservable.onSuccess(Pair(device, bleDeviceProperties))
                    }
                }
                deviceManager.deviceProperties.observeForever(observer)
                val ecgMonitor = ECGMonitor(device,
                    FileStorage.getRecordingsDir().path,
                    "", "", "", 60, false, FilterType.ENHANCED, 0, 30, object : ECGMonitorCallback() {

                    })
                ecgMonitor.start()
                // Cleanup runs when the subject succeeds, fails or is disposed, for example by the
                // timeout. The observer is removed first so no late value arrives, then the
                // monitor and the device are stopped and released.
                singleObservable.doFinally {
                    deviceManager.deviceProperties.removeObserver(observer)
                    ecgMonitor.stop()
                    device.stopCapturing()
                    device.dispose()
                    ecgMonitor.dispose()
                }
            }
            .timeout(scanTimeoutSeconds, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { disposeScan() }
        // SUCCESS is posted before savePairedDevice runs, so resultLiveData observers react before
        // the entity is inserted.
        scanDisposable = deviceSingle.subscribe({ result ->
            AppPreferencesActivity.setPairedTriangleAddress(result.first.bluetoothDevice().address)
            resultLiveData.value = TriangleSetupViewModel.SetupState.SUCCESS
            savePairedDevice(result.first, result.second)
            AppPreferencesActivity.setDebugEkgDevice(DeviceType.CARD)
        }, { throwable ->
            throwable.printStackTrace()
            Logger2.error(throwable, "Error during scanAndConnect()")
            // BLUETOOTH_OFF maps to BLE_ERROR, and every other connection error maps to FAILURE. A
            // timeout maps to SCAN_TIMEOUT. Any other error maps to FAILURE.
            if(throwable is BluetoothConnectionException) {
                Logger2.exception(throwable)
                when(throwable.connectionError) {
                    BluetoothDeviceConnectionError.BLUETOOTH_OFF -> {
                        resultLiveData.setValue(TriangleSetupViewModel.SetupState.BLE_ERROR)
                    }
                    BluetoothDeviceConnectionError.UNSUPPORTED -> {
                        resultLiveData.setValue(TriangleSetupViewModel.SetupState.FAILURE)
                    }
                    else -> {
                        resultLiveData.setValue(TriangleSetupViewModel.SetupState.FAILURE)
                    }
                }
            } else if(throwable is TimeoutException) {
                resultLiveData.setValue(TriangleSetupViewModel.SetupState.SCAN_TIMEOUT)
            } else {
                resultLiveData.setValue(TriangleSetupViewModel.SetupState.FAILURE)
            }
        })
    }
}
