package analytics

import android.Manifest
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Asks for the microphone permission and hands whether it was granted to onResult. It registers
 * a result launcher, so it must be created before its activity or fragment is started.
 */
class RecordAudioPermission(caller: ActivityResultCaller, onResult: (Boolean) -> Unit) {
    private val launcher =
        caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onResult(it) }

    fun requestPermission() = launcher.launch(Manifest.permission.RECORD_AUDIO)
}
