/*
 * Registers a request for several permissions on a fragment and reports to the callback whether
 * both Bluetooth permissions were granted. The constructor must run while the fragment may still
 * register, which registerForActivityResult requires; requestPermissions then launches the
 * request.
 */
package com.evdabex.ecg.record

import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class BluetoothPermissionLauncher(fragment: Fragment, isPermissionGranted: (Boolean) -> Unit) {
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    init {
        permissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val scanGranted = result.getOrDefault(Manifest.permission.BLUETOOTH_SCAN, false)
            val connectGranted = result.getOrDefault(Manifest.permission.BLUETOOTH_CONNECT, false)
            // Granted only when both Bluetooth permissions were given
            isPermissionGranted(scanGranted && connectGranted)
        }
    }

    fun requestPermissions() {
        permissionLauncher?.launch(PermissionHelper.BLUETOOTH_PERMISSIONS)
    }
}
