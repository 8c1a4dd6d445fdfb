package app.util2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import analytics.UpsellFeature
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.PurchaseKCActivity
import com.evdabex.aliveecg.kardiav2.ui.care.upsell.UpSellActivity

/**
 * A supplied launcher receives the result; without one the activity is started with no result
 * returned.
 */
object UpSellNavigator {

    /**
     * Starts [UpSellActivity].
     * @param activity The context used to start the activity.
     * @param resultLauncher Optional result launcher, for if result needs to be known.
     * @param screenName Optional screen name passed to the upsell screen.
     * @param isFromInstantAnalysis Whether or not the request is from an instant analysis.
     * @param debugSelectedUpsell Optional ordinal of the upsell to select.
     * @param ecgRowID An optional ecg row ID, only passed when positive.
     * @param sourceScreen Optional entry point of the upsell.
     */
    fun openUpSell(
        activity: Context,
        resultLauncher: ActivityResultLauncher<Intent>? = null,
        screenName: String? = null,
        isFromInstantAnalysis: Boolean = false,
        debugSelectedUpsell: Int? = null,
        ecgRowID: Long = 0L,
        sourceScreen: String? = null,
    ) {

        val intent = Intent(activity, UpSellActivity::class.java)

        // Absent options leave the extra unset instead of writing null, so the receiver sees no
        // key at all.
        if (screenName != null) {
            intent.putExtra(UpSellActivity.screenNameExtra, screenName)
        }
        if (sourceScreen != null) {
            intent.putExtra("Basic KardiaCare Upsell Entry Point", sourceScreen)
        }
        intent.putExtra(UpSellActivity.isFromInstantAnalysisExtra, isFromInstantAnalysis)
        // The default 0 and any negative ID leave "ecg_row_id" unset.
        if (ecgRowID > 0L) intent.putExtra("ecg_row_id", ecgRowID)

        // If a debugSelectedUpsell int is provided, set it as an extra.
        debugSelectedUpsell?.let {
            // "nag_selected_ordinal" is only present when a value is given.
            intent.putExtra("nag_selected_ordinal", it)
        }

        if (resultLauncher == null) {
            activity.startActivity(intent)
        } else {
            resultLauncher.launch(intent)
        }
    }

    /**
     * renew maps to isRenewedMembership; isUpgrade stays false and no ECG row is passed.
     */
    fun openRenewMembership(activity: Context, launcher: ActivityResultLauncher<Intent>?, renew: Boolean) {
        startPurchase(activity, launcher, renew)
    }

    fun openUpSellForResult(
        activity: Context,
        launcher: ActivityResultLauncher<Intent>?,
        screenName: String?,
    ) {
        // isFromInstantAnalysis stays false and no source screen or ECG row is passed.
        openUpSell(activity, launcher, screenName)
    }

    /**
     * Start the UpSellActivity; a feature names the screen when no screen name is given.
     */
    @JvmOverloads
    fun startUpSell(
        activity: Context,
        resultLauncher: ActivityResultLauncher<Intent>? = null,
        screenName: String? = null,
        isFromInstantAnalysis: Boolean = false,
        debugSelectedUpsell: Int? = null,
        ecgRowID: Long = 0L,
        sourceScreen: String? = null,
        feature: UpsellFeature? = null,
    ) {
        openUpSell(activity, resultLauncher, screenName ?: feature?.screenName, isFromInstantAnalysis, debugSelectedUpsell, ecgRowID, sourceScreen)
    }

    fun openUpSellFromSource(activity: Context, sourceScreen: String) {
        // The named argument skips the launcher and screen name, which stay null.
        openUpSell(activity, sourceScreen = sourceScreen)
    }

    /**
     * Starts the Purchase flow.
     *
     * @param activity The context used to start the purchase flow.
     * @param resultLauncher Optional result launcher, for if result needs to be known.
     * @param isRenewedMembership Whether the purchase renews the membership.
     * @param isUpgrade Whether the purchase is an upgrade.
     * @param ecgRowID An optional ECG ID, only passed when positive.
     */
    fun startPurchase(
        activity: Context, resultLauncher: ActivityResultLauncher<Intent>? = null,
        isRenewedMembership: Boolean = false, isUpgrade: Boolean = false,
        ecgRowID: Long = 0, ) {
        val intent = Intent(activity, PurchaseKCActivity::class.java).apply {
            // Both boolean extras are always written, false unless requested.
            putExtra("request_renew_code", isRenewedMembership)
            putExtra("request_upgrade", isUpgrade)
            if (ecgRowID > 0) putExtra("ecg_row_id", ecgRowID)
        }

        if (resultLauncher == null) {
            activity.startActivity(intent)
        } else {
            resultLauncher.launch(intent)
        }
    }
}
