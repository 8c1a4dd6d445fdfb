/*
 * Accepts a device only when its upper-cased Bluetooth name contains the marker; unnamed devices
 * are rejected.
 */
package com.evdabex.onboarding.kardiacard

import com.evdabex.universal_monitor.devices.BLEDevice

object NameFilter {
    operator fun invoke(bleDevice: BLEDevice): Boolean {
        val nameAllCaps = bleDevice.bluetoothDevice().name?.uppercase() ?: return false
        return nameAllCaps.contains("KARDIACD")
    }
}
