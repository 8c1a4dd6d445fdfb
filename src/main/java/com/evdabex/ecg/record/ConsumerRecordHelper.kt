/*
 * Keeps paired-device records in the common database in step with what a connected device reports,
 * and exposes two LiveData streams, active and lockedSerialNo, for observers.
 * updateDevicePropsInDb looks up the device by serial number on a background coroutine. It then
 * either inserts a new record built by createRecord or refreshes the stored battery fields, and
 * hands the server upload to scheduleUpload, which debounces uploads through the shared activeJob.
 * checkPairedDeviceSN maps a saved address to a serial number and asks LockedDeviceRepository for
 * the allowed plans. It posts the locked serial to lockedSerialNo when the user's current product
 * is not among those plans. All state changes go through postValue, so these methods can run off
 * the main thread.
 */
package com.evdabex.ecg.record

import analytics.CommonDatabaseHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import device.DeviceType
import logging.Logger2
import app.model.PairedDeviceEntity
import app.repository.LockedDeviceRepository
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.UserProfile
import com.evdabex.commondatabase.CommonDatabase
import com.evdabex.commondatabase.CommonDatabaseDao
import com.evdabex.universal_monitor.bluetooth.BluetoothDeviceProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import kotlin.math.abs

object ConsumerRecordHelper {

    private val delayMillis: Long = 1000
    /**
     * Holds the one pending upload job; scheduleUpload replaces it, so at most one delayed upload
     * waits at a time.
     */
    private var activeJob: Job? = null

    /** Replaces a pending upload with this one, run on the io dispatcher after delayMillis. */
    @Synchronized
    private fun scheduleUpload(upload: suspend () -> Unit) {
        // Cancelling the old job first debounces uploads: two calls 400 ms apart leave only the
        // second upload, which runs one second after the second call.
        activeJob?.cancel()
        activeJob = CoroutineScope(Dispatchers.IO).launch {
            delay(delayMillis)
            upload()
        }
    }

    /**
     * Both states start with no value, so observers receive nothing until the first postValue.
     */
    private val activeState = MutableLiveData<Boolean>()
    private val lockedSerialNoState = MutableLiveData<String>()

    val active: LiveData<Boolean> get() = activeState
    val lockedSerialNo: LiveData<String> get() = lockedSerialNoState

    /**
     * Splits on commas and trims each entry, so id "b" matches " a, b "; a null or blank list, or
     * a null id, gives false.
     */
    private fun containsId(id: String?, commaSeparatedValues: String?): Boolean {
        if (commaSeparatedValues.isNullOrBlank()) {
            return false
        }

        return commaSeparatedValues.split(",").map { it.trim() }.toSet().contains(id)
    }

    private fun isBatteryDiffValid(lastKnownBattery: Int?, currentBattery: Int): Boolean {
        Logger2.debug("isValidBatteryDiffToUpdate: lastKnownBattery = $lastKnownBattery and currentBattery = $currentBattery ")
        // Accepts a reading only if the current level passes isValidBattery and either no level
        // was known before or the level moved by more than 5. With a last level of 80, a current
        // level of 74 passes (difference 6) and 76 does not (difference 4).
        return CommonDatabaseHelper.isValidBattery(currentBattery) && (lastKnownBattery == null || abs(lastKnownBattery - currentBattery) > 5)
    }

    private fun buildDeviceLabel(recordingDevice: DeviceType, bleAddress: String): String {
        var label = recordingDevice.getName()
        // Appends the last five characters of the address with colons removed, so an address
        // ending in "EE:FF" adds " EEFF"; an address shorter than five characters leaves the plain
        // name.
        if (bleAddress.length >= 5) {
            label = label + " " + bleAddress.substring(bleAddress.length - 5).replace(Regex(":"), "")
        }
        return label
    }

    /**
     * Resolved through getInstance on every access rather than being stored in the object.
     */
    private val dao: CommonDatabaseDao
        get() = CommonDatabase.getInstance(AliveECGApp.getAppContext()).commonDatabaseDao

    fun checkPairedDeviceSN(lastSavedAddress: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val pairedDevices = dao.pairedDevices
            // The address match ignores case; when no device matches, pairedDevice is null and
            // nothing further happens.
            pairedDevices.find { lastSavedAddress.equals(it.addressText, true) }.let { pairedDevice ->
                val serialNumber = pairedDevice?.serial
                Logger2.debug("DDD !!! serialNumber %s", serialNumber)

                if (serialNumber != null) {
                    // The success handler reads the pair as the locked serial and a
                    // comma-separated list of allowed plan IDs; if the plans or the user's current
                    // product ID is null, nothing is posted.
                    LockedDeviceRepository.getAllowedPlans(serialNumber).subscribe({ response ->
                        val locked = response?.first
                        val allowedPlans = response?.second
                        allowedPlans?.let { plans ->
                            UserProfile().load2().planStatus?.currentProductID?.let { productId ->
                                if (containsId(productId, plans).not()) {
                                    lockedSerialNoState.postValue(locked)
                                } else {
                                    Logger2.debug("Device SN should not be locked")
                                }
                            }
                        }


                    }) {
                        // The error handler only logs, so lockedSerialNo keeps whatever value it
                        // had before.
                        Logger2.debug("Device SN in not found in the list, returned null value")
                    }

                }
            }
        }
    }

    fun createRecord(recordingDevice: DeviceType, address: String, serialNo: String, batteryLevel: Int?): PairedDeviceEntity {
        val deviceName = buildDeviceLabel(recordingDevice, address)
        val now = DateTime.now()
        // KDM devices take the type's default ID in the first argument, while every other type
        // uses the serial number; the three timestamp slots all receive the same instant.
        return PairedDeviceEntity(
                if (recordingDevice == DeviceType.KDM) DeviceType.KDM.defaultDeviceId() else serialNo,
                null,
                recordingDevice,
                address,
                serialNo,
                batteryLevel,
                now,
                null,
                now,
                now,
                deviceName,
                true
        )
    }

    fun clearLockedSerialNo() {
        // Posting null lets observers tell that the lock has been cleared.
        lockedSerialNoState.postValue(null)
    }

    fun setActive(active: Boolean) {
        activeState.postValue(active)
    }

    fun hasDeviceWithCurrentProduct(list: List<PairedDeviceEntity>) : Boolean {
        // True if any entry's recordingDeviceType equals the debug device property.
        return list.filter { it.recordingDeviceType == AppPreferencesActivity.getDebugEkgDevice() }.isNotEmpty()
    }

    fun updateDevicePropsInDb(props: BluetoothDeviceProperties, recordingConfig: RecordingConfig?) {
        // launch without a dispatcher runs on Dispatchers.Default, unlike checkPairedDeviceSN,
        // which uses IO.
        GlobalScope.launch {
            val pairedDevices = dao.pairedDevices
            val deviceProperty = pairedDevices.firstOrNull { props.serialNumber == it.serial }
            if (deviceProperty == null) { //cannot find device in db, have to init it first
                Logger2.warn("Device was not in DB. Did you go through the pairing flow?")
                // A new record is made only when the config names a selected device and a paired
                // address is stored; otherwise nothing is inserted or uploaded and active is left
                // unchanged.
                recordingConfig?.let { config ->
                    config.selectedDevice?.let { recordingDevice ->
                        AppPreferencesActivity.getPairedTriangleAddressFromApp()?.let { pairedAddress ->
                            val newDevice = createRecord(
                                recordingDevice,
                                pairedAddress,
                                props.serialNumber,
                                props.batteryLevel
                            )
                            CommonDatabaseHelper.insertPairedDevice(newDevice)
                            // active is set true only on this insert path, never on the update
                            // path below.
                            activeState.postValue(true)

                            //############### Upload changes to server ###############
                            scheduleUpload { CommonDatabaseHelper.uploadAllRecords(listOf(newDevice), emptyList()) }
                        }
                    }
                }
            } else {
                // Besides the battery check, the update path needs a non-null batteryLastUpdated
                // and a gap of more than 86400000 ms (24 hours); because abs is taken, a timestamp
                // 24 hours in the future also qualifies.
                val lastBatteryUpdate = deviceProperty.batteryLastUpdated
                // only update when the last battery update is more than one day old
                if (isBatteryDiffValid(deviceProperty.lastKnownBattery, props.batteryLevel) && lastBatteryUpdate != null &&
                    abs(DateTime.now().millis - lastBatteryUpdate.millis) > 86400000L
                ) {
                    deviceProperty.lastKnownBattery = props.batteryLevel
                    deviceProperty.updatedAt = DateTime.now()
                    deviceProperty.batteryLastUpdated = DateTime.now()
                    deviceProperty.serial = props.serialNumber
                    // Marks the row as changed before it is written back with insertPairedDevice
                    // and queued for upload.
                    deviceProperty.isDirty = true

                    dao.insertPairedDevice(deviceProperty)

                    //############### Upload changes to server ###############
                    scheduleUpload {
                        // This runs at least one second later, and a further update within that
                        // second replaces it.
                        Logger2.debug("updateDevicePropsInDb:updatePairedDevicesToServer")

                        CommonDatabaseHelper.uploadPairedDevices(listOf(deviceProperty), false)
                    }
                }
            }
        }
    }
}
