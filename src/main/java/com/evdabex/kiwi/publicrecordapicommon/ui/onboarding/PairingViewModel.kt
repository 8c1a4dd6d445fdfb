/*
 * Drives device pairing during onboarding and reports progress through the state LiveData.
 * startPairing takes the first scanned device, connects to it and enables single-lead capture. It
 * then starts an ECGMonitor and waits for the connection manager's device-properties LiveData to
 * yield non-null properties, and the whole chain must finish within timeoutSeconds. The serial
 * number from those properties is checked against the device registry, which either looks up an
 * existing plan or registers the device. Either branch ends in SUCCESS with the address saved, or
 * in DEVICE_LOCKED. The companion helpers take the view model explicitly and write into its
 * private LiveData fields.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.onboarding

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.evdabex.ecg.record.DeviceConnectionManager
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.ecg.record.RecordEkgConfig
import com.evdabex.universal_monitor.ECGMonitor
import com.evdabex.universal_monitor.ECGMonitorCallback
import com.evdabex.api.FilterType
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties
import com.evdabex.universal_monitor.bluetooth.BluetoothECGMode
import com.evdabex.universal_monitor.devices.BLEDevice
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.TimeoutException
import logging.Logger2
import storage.FileStorage

class PairingViewModel: ViewModel() {

    enum class PairingState {
        NONE,
        INITIALIZED,
        LOCATION_NEEDED,
        BLE_ERROR,
        SCAN_TIMEOUT,
        SUCCESS,
        FAILURE,
        DEVICE_LOCKED
    }

    /**
     * Starts at NONE from init. It is written with setValue, so every write here must happen on
     * the main thread.
     */
    val state = MutableLiveData<PairingState>()
    private val deviceAddress = MutableLiveData<String>()
    private val serialNumber = MutableLiveData<String>()

    private var subscription: Disposable? = null

    private val deviceManager: DeviceConnectionManager = DeviceConnectionManager.getInstance()
    /**
     * Bounds the whole chain from scan to received properties, not just the scan. When it expires
     * the error is a TimeoutException, which onPairError maps to SCAN_TIMEOUT.
     */
    private val timeoutSeconds = 25L

    init {
        state.setValue(PairingState.NONE)
    }

    /**
     * An empty subclass handed to ECGMonitor. In this flow, properties arrive through the
     * connection manager's LiveData rather than through this callback.
     */
    class MonitorCallback: ECGMonitorCallback() {
    }

    fun getDeviceAddress(): LiveData<String> {
        return deviceAddress
    }

    fun getSerialNumber(): LiveData<String> {
        return serialNumber
    }

    companion object {

        private fun logPairing(device: BLEDevice) {
            Logger2.tree.debug("Pairing device " + device)
        }

        private fun connect(x: DeviceConnectionManager, device: BLEDevice): Single<BLEDevice> {
            return x.connectToDevice(device)
        }

        // Runs a monitor on the device until its properties are reported, then pairs them with the device
        private fun pairAndMonitor(viewModel: PairingViewModel, x: DeviceConnectionManager, device: BLEDevice) : Single<Pair<BluetoothDeviceProperties, BLEDevice>> {
            // Completed by the properties observer. Once the subject has succeeded, later
            // onSuccess calls on it are ignored, so only the first non-null properties count.
            val propsCb = SingleSubject.create<BluetoothDeviceProperties>()
            val callback = viewModel.createPropertiesCallback(propsCb)
            // The monitor is started only so the device reports its properties. releaseMonitor
            // stops and disposes it when the Single ends.
            val monitor = ECGMonitor(
                device,
                FileStorage.getFilesDir().absolutePath,
                "",
                Build.MODEL,
                "",
                300,
                false,
                FilterType.ENHANCED,
                0,
                30,
                MonitorCallback())
            // observeForever is used because there is no lifecycle owner, so releaseMonitor must
            // remove the observer. If the LiveData already holds a value, it is delivered at once,
            // before monitor.start.
            x.getDeviceProperties().observeForever(callback)
            monitor.start()

            // zipWith only pairs the properties with the device. doFinally runs on success, on
            // error and on disposal, including disposal by the outer timeout, so the monitor is
            // released in each of these cases.
            return propsCb
                .zipWith(Single.just(device)) { props, d ->
                    pairProperties(props, d)
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    releaseMonitor(monitor, device, x, callback)
                }
        }

        private fun releaseMonitor(m: ECGMonitor, device: BLEDevice, x: DeviceConnectionManager, callback: Observer<BluetoothDeviceProperties>) {
            // removeObserver must run on the main thread, so it is posted there. stop and dispose
            // run on whichever thread doFinally fires.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                removeMonitorObserver(x, callback)
            }
            m.stop()
            device.dispose()
            m.dispose()
        }

        private fun removeMonitorObserver(x: DeviceConnectionManager, callback: Observer<BluetoothDeviceProperties>) {
            x.deviceProperties.removeObserver(callback)
        }

        private fun emitProperties(propsCb: SingleSubject<BluetoothDeviceProperties>, props: BluetoothDeviceProperties?) {
            // Null values from the LiveData are skipped, so the Single completes only with real
            // properties.
            if (props != null) {
                Logger2.tree.debug("Got Device props " + props + " with serial " + props.serialNumber)
                propsCb.onSuccess(props)
            }
        }

        private fun startSingleLead(x: DeviceConnectionManager, device: BLEDevice): Single<BLEDevice> {
            return x.enableCapture(device, false, BluetoothECGMode.SINGLE_LEAD_300HZ)
        }

        private fun pairProperties(props: BluetoothDeviceProperties, d: BLEDevice): Pair<BluetoothDeviceProperties, BLEDevice> {
            return Pair(props, d)
        }

        private fun handlePairResult(viewModel: PairingViewModel, q: Pair<BluetoothDeviceProperties, BLEDevice>) {
            viewModel.onPairSuccess(q)
        }

        private fun handlePairError(viewModel: PairingViewModel, e: Throwable) {
            viewModel.onPairError(e)
        }

        private fun onDeviceLocked(viewModel: PairingViewModel) {
            Logger2.tree.warning("DL: Device locked. Please see additional logs")
            viewModel.state.setValue(PairingState.DEVICE_LOCKED)
        }

        /**
         * The address is stored in LiveData and in preferences before SUCCESS is set, so observers
         * reacting to SUCCESS can already read it.
         */
        private fun onPlanFound(viewModel: PairingViewModel, device: BLEDevice) {
            viewModel.deviceAddress.setValue(device.bluetoothDevice().address)
            AppPreferencesActivity.setPairedTriangleAddress(device.bluetoothDevice().address)
            viewModel.state.setValue(PairingState.SUCCESS)
        }

        /**
         * A failed registration sets the same DEVICE_LOCKED state as a failed plan lookup.
         */
        private fun onRegisterFailed(viewModel: PairingViewModel) {
            Logger2.tree.warning("DL: Failed to register device. Please see additional logs")
            viewModel.state.setValue(PairingState.DEVICE_LOCKED)
        }

        private fun onRegisterSuccess(viewModel: PairingViewModel, device: BLEDevice) {
            viewModel.deviceAddress.setValue(device.bluetoothDevice().address)
            AppPreferencesActivity.setPairedTriangleAddress(device.bluetoothDevice().address)
            viewModel.state.setValue(PairingState.SUCCESS)
        }
    }

    private fun createPropertiesCallback(propsCb: SingleSubject<BluetoothDeviceProperties>) : Observer<BluetoothDeviceProperties> {
        return Observer<BluetoothDeviceProperties> { n -> emitProperties(propsCb, n) }
    }

    /**
     * Runs on the main thread because of observeOn. A null or empty serial clears the registered
     * device and ends in FAILURE. Otherwise the serial is published, and the registry callbacks
     * set the final state.
     */
    private fun onPairSuccess(q: Pair<BluetoothDeviceProperties, BLEDevice>) {
        val serialNumber = q.first.serialNumber
        val device = q.second
        Logger2.tree.debug("DL: onPairSuccess: device: %s Serial %s", device, serialNumber)
        // Validate that the serial number is present
        if (serialNumber == null || serialNumber.isEmpty()) {
            Logger2.tree.warning("DL:  onPairSuccess: Serial Number %s was empty or null. Deleting plan", serialNumber)
            RecordEkgConfig.getInstance().deviceRegistry.clearRegisteredDevice()
            state.setValue(PairingState.FAILURE)
            return
        }
        this.serialNumber.setValue(serialNumber)
        // If the device is already registered, look up its plan; otherwise register it.
        if (RecordEkgConfig.getInstance().deviceRegistry.isDeviceRegistered(serialNumber)) {
            RecordEkgConfig.getInstance().deviceRegistry.getDevicePlan(
                serialNumber,
                { onPlanFound(this, device) },
                { onDeviceLocked(this) })
        } else {
            // Register the device with the serial number
            RecordEkgConfig.getInstance().deviceRegistry.registerDevice(
                serialNumber,
                { onRegisterSuccess(this, device) },
                { onRegisterFailed(this) })
        }

    }

    private fun onPairError(e: Throwable) {
        // Every error other than TimeoutException, such as a failed connect or capture, becomes
        // FAILURE.
        if (e is TimeoutException) {
            state.setValue(PairingState.SCAN_TIMEOUT)
        } else {
            state.setValue(PairingState.FAILURE)
        }
    }

    override fun onCleared() {
        // Disposing the chain fires pairAndMonitor's doFinally, so a monitor that is still running
        // is released.
        subscription?.dispose()
        super.onCleared()
    }

    // scans for a device, connects to it and waits for its bluetooth properties
    fun startPairing() {
        val x = DeviceConnectionManager.getInstance()
        // Calling startPairing again first cancels any attempt still in progress.
        subscription?.dispose()
        // firstElement stops the scan at the first device. If the scan completes without one,
        // flatMapSingle signals NoSuchElementException, which ends as FAILURE.
        subscription = x.scanForDevices()
                .doOnNext { p -> logPairing(p) }
                .firstElement()
                .flatMapSingle { p -> connect(x, p) }
                .flatMap { p -> startSingleLead(x, p) }
                .flatMap { p -> pairAndMonitor(this, x, p) }
                .timeout(timeoutSeconds, java.util.concurrent.TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { p -> handlePairResult(this, p) },
                        { e -> handlePairError(this, e) }
                )
    }
}
