package analytics

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.Fragment

/**
 * Sends the user to the location settings or to the system prompt that turns Bluetooth on. On
 * return, onResult learns whether everything a scan needs is on: Bluetooth, and below Android 12
 * also location services. It must be created before its fragment is started.
 */
class LocationSettingsHelper(private val fragment: Fragment, onResult: (Boolean) -> Unit) {
    private val launcher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onResult(allConditionsAreMet(fragment.requireContext()))
        }

    fun promptLocation(activity: Activity?) =
        launcher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

    fun promptBluetooth(activity: Activity?) =
        launcher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))

    private fun allConditionsAreMet(context: Context): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val locationOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
            LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        return locationOn && adapter != null && adapter.isEnabled
    }
}
