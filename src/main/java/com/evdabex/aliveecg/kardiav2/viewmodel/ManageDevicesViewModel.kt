/*
 * Keeps the paired EKG devices shown on a device-management screen, sorts them into battery
 * buckets, and runs a background device sync. Callers build ManageDeviceEkgPairedDevices rows from
 * PairedDeviceEntity records with buildDeviceList or toFilteredDevices, and store them with
 * setDevices. The filter methods then split the rows by battery level and by whether their type
 * matches the EKG device type held in AppPreferencesActivity. buildDeviceList can write that
 * preference itself when no row matches it. startSync reports the end of a sync through
 * syncResult, and onCleared cancels a sync still running.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import com.evdabex.telekardia.utils.AppUtils
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.PairedDeviceEntity
import app.repository.BpDeviceSyncRepository
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.aliveecg.kardiav2.model.profile.ManageDeviceEkgPairedDevices
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import device.DeviceType

class ManageDevicesViewModel(private val context: Context) : ViewModel() {

    /**
     * Backing list for devices. setDevices replaces its contents in place, so the list object
     * handed out by devices stays the same and shows the new rows.
     */
    private val ekgDevices = mutableListOf<ManageDeviceEkgPairedDevices>()
    private var syncDisposable: Disposable? = null

    val devices: List<ManageDeviceEkgPairedDevices>
        get() = ekgDevices

    fun setDevices(list: List<ManageDeviceEkgPairedDevices>) {
        ekgDevices.clear()
        ekgDevices.addAll(list)
    }

    var selectedIndex: Int = -1

    /**
     * Receives true both when the sync completes and when it fails, so observers learn only that
     * the sync has ended. postValue delivers the value on the main thread.
     */
    val syncResult = MutableLiveData<Boolean>()

    /**
     * Only one sync runs at a time: a subscription that is still active is disposed before a new
     * one starts, so its callbacks, including a late syncResult post, no longer arrive.
     */
    fun startSync() {
        if (syncDisposable != null && !syncDisposable!!.isDisposed) {
            syncDisposable!!.dispose()
        }

        syncDisposable = BpDeviceSyncRepository.getInstance(context)
            .syncUpAll()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each item from syncUpAll is only logged. observeOn makes all three callbacks run
                // on the main thread.
                Logger2.instance.info("Synced up device %s", it)
            }, { error ->
                Logger2.instance.error(error, "Couldn't sync right now, but will eventually")
                syncResult.postValue(true)
            }) {
                Logger2.instance.info("Device Sync success.  Finishing")
                syncResult.postValue(true)
            }
    }

    override fun onCleared() {
        syncDisposable?.dispose()
        syncDisposable = null
        super.onCleared()
    }

    /**
     * A null battery level counts as -1, so a device with no known level never passes, and in
     * range means 1 to 33 inclusive. These rows also need a type equal to the preferred EKG device
     * type: a CARD at 20 while the preference holds CARD is kept, and at 34 or 0 it is dropped.
     */
    fun filterSelectedInRange(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) > 0
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) <= 33
                    && it.pairedDeviceEntity.recordingDeviceType == AppPreferencesActivity.getDebugEkgDevice()
        }
    }

    fun filterSelectedZero(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) == 0
                    && it.pairedDeviceEntity.recordingDeviceType == AppPreferencesActivity.getDebugEkgDevice()
        }
    }

    /**
     * Same battery window as filterSelectedInRange, limited to TRIANGLE rows whose type is not the
     * preferred one. A TRIANGLE at 10 is kept while the preference holds CARD and dropped while it
     * holds TRIANGLE.
     */
    fun filterTriangleOtherInRange(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) > 0
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) <= 33
                    && it.pairedDeviceEntity.recordingDeviceType == DeviceType.TRIANGLE
                    && it.pairedDeviceEntity.recordingDeviceType != AppPreferencesActivity.getDebugEkgDevice()
        }
    }

    fun filterTriangleOtherZero(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) == 0
                    && it.pairedDeviceEntity.recordingDeviceType == DeviceType.TRIANGLE
                    && it.pairedDeviceEntity.recordingDeviceType != AppPreferencesActivity.getDebugEkgDevice()
        }
    }

    /**
     * Same as filterTriangleOtherInRange, but for CARD rows.
     */
    fun filterCardOtherInRange(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) > 0
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) <= 33
                    && it.pairedDeviceEntity.recordingDeviceType == DeviceType.CARD
                    && it.pairedDeviceEntity.recordingDeviceType != AppPreferencesActivity.getDebugEkgDevice()
        }
    }

    fun filterCardOtherZero(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) == 0
                    && it.pairedDeviceEntity.recordingDeviceType == DeviceType.CARD
                    && it.pairedDeviceEntity.recordingDeviceType != AppPreferencesActivity.getDebugEkgDevice()
        }
    }

    /**
     * Ignores the preference and keeps any EKG device with a battery level from 1 to 33.
     * filterZero keeps exactly 0.
     */
    fun filterInRange(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) > 0
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) <= 33
        }
    }

    fun filterZero(list: List<ManageDeviceEkgPairedDevices>): List<ManageDeviceEkgPairedDevices> {
        return list.filter {
            AppUtils.isEcgDevice(it.pairedDeviceEntity.recordingDeviceType)
                    && (it.pairedDeviceEntity.lastKnownBattery ?: -1) == 0
        }
    }

    // Paired Ixdadex devices that have a known device configuration
    val pairedDevices: List<IxdadexDeviceEntry>
        get() = AppUtils.filterTo(
            IxdadexDeviceManager.getInstance().visiblePairedDevices,
            { ArrayList<IxdadexDeviceEntry>() },
            { entry: IxdadexDeviceEntry ->
                IxdadexDeviceManager.getInstance().findDeviceConfigForName(entry.localName) != null
            }
        ) as List<IxdadexDeviceEntry>

    // Whether the entity is the EKG device currently chosen in the preferences
    private fun isSelectableDevice(entity: PairedDeviceEntity, allDevices: Boolean = false): Boolean {
        // For CARD and TRIANGLE with the default allDevices false, a device is checked only when
        // its type equals the preferred type and its address equals the stored paired address.
        // Other types, or allDevices true, compare only the type.
        return when (entity.recordingDeviceType) {
            DeviceType.CARD, DeviceType.TRIANGLE -> {
                if (allDevices) {
                    entity.recordingDeviceType == AppPreferencesActivity.getDebugEkgDevice()
                } else {
                    entity.recordingDeviceType == AppPreferencesActivity.getDebugEkgDevice()
                            && entity.addressText == AppPreferencesActivity.getPairedTriangleAddressFromApp()
                }
            }

            else -> {
                entity.recordingDeviceType == AppPreferencesActivity.getDebugEkgDevice()
            }
        }
    }

    fun buildDeviceList(
        list: List<PairedDeviceEntity>
    ): List<ManageDeviceEkgPairedDevices> {

        val deviceList = list
            .map { ManageDeviceEkgPairedDevices(it, isSelectableDevice(it)) }
            .toMutableList()

        val selectedDevices = deviceList.filter { device -> device.isChecked }

        // Without a checked device, the first one becomes the chosen device
        if (selectedDevices.isEmpty() && deviceList.isNotEmpty()) {
            // Checking the first row also writes its type to the preferences, which changes what
            // every filter and isSelectableDevice later treat as preferred. An empty list skips
            // this step, and the preferences stay as they were.
            val selectedDevice = deviceList[0]
            selectedDevice.isChecked = true
            AppPreferencesActivity.setDebugEkgDevice(selectedDevice.pairedDeviceEntity.recordingDeviceType)

            if (AppUtils.isEcgDevice(selectedDevice.pairedDeviceEntity.recordingDeviceType)) {
                AppPreferencesActivity.setPairedTriangleAddress(
                    selectedDevice.pairedDeviceEntity.addressText
                )
            }
        }

        return deviceList
    }

    fun toFilteredDevices(
        list: List<PairedDeviceEntity>
    ): List<ManageDeviceEkgPairedDevices> {
        // Keeps EKG devices with a known battery level at or below 33, 0 included. A null level
        // becomes -1 and is dropped by the second test, so 0 and 25 pass while null and 40 do not.
        // Unlike buildDeviceList, it never picks a fallback row and never writes preferences.
        val deviceList = list
            .filter {
                AppUtils.isEcgDevice(it.recordingDeviceType)
                        && (it.lastKnownBattery ?: -1) <= 33
                        && (it.lastKnownBattery ?: -1) != -1
            }
            .map { ManageDeviceEkgPairedDevices(it, isSelectableDevice(it)) }

        return deviceList
    }

    fun saveDevice(ixdadexDeviceEntry: IxdadexDeviceEntry) {
        // Hands the entry to the manager's removePairedDevice. Nothing is kept in this view model.
        IxdadexDeviceManager.getInstance().removePairedDevice(ixdadexDeviceEntry)
    }
}
