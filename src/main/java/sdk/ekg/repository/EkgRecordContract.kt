package sdk.ekg.repository

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.evdabex.api.EvdaBexDevice
import com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg.EKGRecordActivity

class EkgRecordContract : ActivityResultContract<EvdaBexDevice, Boolean>() {
    override fun createIntent(context: Context, device: EvdaBexDevice): Intent =
        Intent(context, EKGRecordActivity::class.java).apply {
            // NEW_TASK is added only so this screen can start from a non-Activity context. Only
            // RESULT_OK maps to true, and the returned intent is ignored.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
        resultCode == Activity.RESULT_OK
}
