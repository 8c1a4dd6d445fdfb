/*
 * Holds a device address, a device and a Boolean result LiveData, with no logic of its own.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel

import app.ixdadex.device.BluetoothDevice2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class IxdadexBpDeviceParingViewModel : ViewModel() {
    var deviceAddress: String? = null
    var device: BluetoothDevice2? = null
    val resultLiveData = MutableLiveData<Boolean>()
}
