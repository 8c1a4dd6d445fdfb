/*
 * Launches an IntentSenderRequest through the Activity Result API and returns the result code and
 * data unchanged, wrapped in an ActivityResult.
 */
package app.activityresult

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract

/**
 * An [ActivityResultContract] to run an [IntentSenderRequest].
 */
class IntentSenderContract : ActivityResultContract<IntentSenderRequest, ActivityResult>() {

    companion object {}

    /**
     * These action and extra names are the ones the androidx result registry checks, so it starts
     * the request's IntentSender rather than an activity.
     */
    override fun createIntent(context: Context, input: IntentSenderRequest): Intent =
        Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)

    override fun parseResult(resultCode: Int, intent: Intent?) =
        ActivityResult(resultCode, intent)
}
