package analytics

import android.Manifest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * Asks for the Bluetooth scan and connect permissions (Android 12 and later) and hands whether
 * both were granted to onResult. It must be created before its fragment is started.
 */
class BluetoothScanConnectPermission(fragment: Fragment, onResult: (Boolean) -> Unit) {
    private val launcher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            onResult(results.isNotEmpty() && results.values.all { it })
        }

    fun requestPermissions() =
        launcher.launch(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT))
}
