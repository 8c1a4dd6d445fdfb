/*
 * Asks the user to turn Bluetooth on through the system enable prompt and reports whether they
 * agreed. The launcher is registered when the object is built, so the object must be created
 * before the fragment starts. Only RESULT_OK reports true; a cancel reports false.
 */
package com.evdabex.ecg.record

import app.activityresult.PassThroughIntentContract
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

class BluetoothEnableRequester(fragment: Fragment, isEnabled: (Boolean) -> Unit) {

    private var launcher: ActivityResultLauncher<Intent>? =
        fragment.registerForActivityResult(PassThroughIntentContract()) {
            onEnableResult(isEnabled, it)
        }

    private fun onEnableResult(isEnabled: (Boolean) -> Unit, result: ActivityResult) {
        isEnabled.invoke(result.resultCode == Activity.RESULT_OK)
    }

    fun requestEnable() {
        launcher?.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }
}
