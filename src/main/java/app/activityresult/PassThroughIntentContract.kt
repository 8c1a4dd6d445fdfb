package app.activityresult

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * A passthrough [ActivityResultContract] whose input is an [Intent] that is launched as is.
 * The result code and data are wrapped in an [ActivityResult].
 */
class PassThroughIntentContract : ActivityResultContract<Intent, ActivityResult>() {

    companion object {}

    /**
     * The input intent is launched as given, so its extras and flags reach the target unchanged.
     */
    override fun createIntent(context: Context, input: Intent) = input

    /**
     * The result intent may be null. Callers must check it before reading data.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)
}
