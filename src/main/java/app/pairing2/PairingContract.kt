/*
 * Activity result contract that launches SetupPairingActivity and returns the paired device's UUID
 * string, or null.
 */
package app.pairing2

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.evdabex.kiwi.publicrecordapicommon.ui.onboarding.SetupPairingActivity

class PairingContract: ActivityResultContract<String?, String?>() {
    /**
     * The input is ignored, and the intent carries no extras.
     */
    override fun createIntent(context: Context, input: String?): Intent {
        return Intent(context, SetupPairingActivity::class.java)
    }
    override fun parseResult(resultCode: Int, intent: Intent?): String? {
        // A non-OK result, a missing intent or a missing extra all yield null.
        return if (resultCode == RESULT_OK && intent != null) {
            intent.getStringExtra("device uuid")
        } else null
    }
}
