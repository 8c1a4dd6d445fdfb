/*
 * Keeps the paired-device list and the user's device choices for the transfer screens.
 * loadPairedDevices asks IxdadexDeviceManager, on the IO dispatcher, for the first paired device
 * and stores it as selectedDevice. It then posts the visible paired devices to pairedDevices.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager
import com.evdabex.data.models.BpDatabaseItem
import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TransferBpRecordingsViewModel : ViewModel() {

    private val _pairedDevices = MutableLiveData<List<IxdadexDeviceEntry>>()
    val pairedDevices: LiveData<List<IxdadexDeviceEntry>>
        get() = _pairedDevices

    var recentBpDatabaseItem: BpDatabaseItem? = null

    var transferDevice: IxdadexDeviceEntry? = null
    var selectedDevice: IxdadexDeviceEntry? = null

    val connectedDevice = MutableLiveData<IxdadexDeviceEntry?>()

    fun loadPairedDevices() {
        viewModelScope.launch(Dispatchers.IO) {
            // selectedDevice is a plain property written from the background thread, so unlike
            // pairedDevices its change notifies no observers.
            selectedDevice = IxdadexDeviceManager.getInstance().getFirstPairedDevice()
            _pairedDevices.postValue(IxdadexDeviceManager.getInstance().getVisiblePairedDevices())
        }
    }
}
