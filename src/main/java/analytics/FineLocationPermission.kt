package analytics

import android.Manifest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * Asks for the fine location permission and hands whether it was granted to onResult. It must be
 * created before its fragment is started.
 */
class FineLocationPermission(fragment: Fragment, onResult: (Boolean) -> Unit) {
    private val launcher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onResult(it) }

    fun requestLocationPermission() = launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
}
