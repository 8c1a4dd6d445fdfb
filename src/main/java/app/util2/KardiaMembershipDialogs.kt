package app.util2

import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.data.SubscriptionEndType
import app.dialog.AlertDialogFragment
import app.dialog.AlertDialogFragment.AlertDialogListener
import app.dialog.AlertDialogFragment.ErrorDialogIcon
import app.dialog.AlertDialogFragment.ErrorDialogStyle
import app.model.PairedDeviceEntity
import app.prompt.StorePromptBalloon
import styles.AlertIconStyle
import com.evdabex.telecommunication.ColorIds
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.DrawableResources
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile

/**
 * Drives the presentation of dialogs for the membership status.
 */
class KardiaMembershipDialogs {
    /**
     * Holds the last service-end dialog so the next one can dismiss it first; the no-membership
     * dialog is never stored here.
     */
    var dialog: AlertDialogFragment? = null
        private set

    /**
     * Shows the upgrade prompt once the anchor view has been laid out.
     * @param fragment The host fragment of the prompt.
     * @param headerKardiaUpgrade The view the prompt is anchored to.
     */
    private fun showUpgradeAfterLayout(fragment: Fragment, headerKardiaUpgrade: View) {

        // Post a view operation to display the "Upgrade" prompt after the next layout pass.
        headerKardiaUpgrade.post { showUpgradeDialog(fragment, headerKardiaUpgrade) }
    }

    /**
     * Shows the upgrade prompt anchored to [headerKardiaUpgrade].
     * @param fragment The host fragment of the prompt.
     * @param headerKardiaUpgrade The view the prompt is anchored to.
     */
    private fun showUpgradeDialog(fragment: Fragment, headerKardiaUpgrade: View) {
            // The balloon is bound to the fragment's view lifecycle rather than to the fragment's
            // own.
            StorePromptBalloon().show(fragment, fragment.viewLifecycleOwner, headerKardiaUpgrade)
    }

    /**
     * Allows for cleanly dismissing any active dialog is present.
     */
    private fun dismissDialog(activity: FragmentActivity) {
        // Skipped while the activity is finishing; dismissAllowingStateLoss does not throw when
        // state has already been saved.
        if (dialog != null && !activity.isFinishing) {
            dialog?.dismissAllowingStateLoss()
        }
    }

    /**
     * Presents the service end dialog; its positive action opens the upsell screen.
     * @param activity The parent activity for spawning the AlertDialogFragment
     */
    private fun showServiceEndDialog(activity: FragmentActivity) {
        // Replaces any earlier service-end dialog so two are never stacked.
        dismissDialog(activity)
        dialog = AlertDialogFragment(
            activity,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            activity.getString(StringResources.dialogTitle),
            activity.getString(StringResources.serviceEndMessage),
            Gravity.CENTER,
            AlertIconStyle.iconStyleId, StringIds.alertIconTint,
            DrawableResources.dialogButtonBackground, StringIds.dialogButtonTint,
            activity.getString(StringResources.positiveButton),
            activity.getString(StringResources.closeButton),
            "",
            object : AlertDialogListener() {
                override fun onPositive(view: View) {
                    // Dismisses through the field, which refers to this dialog unless a later show
                    // call has replaced it.
                    dialog?.dismiss()
                    UpSellNavigator.openUpSell(activity)
                }
            })
        // The tag keeps this dialog distinct in the fragment manager from the single-button
        // variant.
        dialog?.show(activity.supportFragmentManager, SERVICE_END_DIALOG_TAG)
    }

    /**
     * Presents the service end dialog with a single close button.
     * @param activity The parent activity for spawning the AlertDialogFragment
     */
    private fun showServiceEndKcDialog(activity: FragmentActivity) {
        dismissDialog(activity)
        dialog = AlertDialogFragment(
            activity,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            activity.getString(StringResources.dialogTitle),
            activity.getString(StringResources.serviceEndKcMessage),
            Gravity.CENTER,
            DrawableResources.dialogButtonBackground, StringIds.dialogButtonTint,
            activity.getString(StringResources.closeButton),
            "",
            "",
            null
        )
        dialog?.show(activity.supportFragmentManager, SERVICE_END_DIALOG_KC_TAG)
    }

    /**
     * Both buttons record the renewal-on-expiry setting; only the negative one also starts the
     * purchase flow.
     */
    private class RenewalDialogListener(private val activity: FragmentActivity) : AlertDialogListener() {
        override fun onNegative(view: View) {
            AppPreferencesActivity.setAppBooleanSetting(
                "membership_renewal_on_expiry", true
            )
            // Defaults apply: not a renewal, not an upgrade, and no ECG row extra.
            UpSellNavigator.startPurchase(activity)
        }

        override fun onPositive(view: View) {
            super.onPositive(view)
            AppPreferencesActivity.setAppBooleanSetting(
                "membership_renewal_on_expiry", true
            )
        }
    }

    /**
     * Displays the no-membership dialog with the given [description]. This dialog is not kept
     * in [dialog].
     */
    private fun showNoMembershipDialog(activity: FragmentActivity, description: String) {
        val noMembershipDialog = AlertDialogFragment(
            activity,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            activity.getString(StringResources.noMembershipTitle),
            description,
            Gravity.CENTER,
            AlertIconStyle.iconStyleId, StringIds.alertIconTint,
            DrawableResources.dialogButtonBackground, ColorIds.renewalButtonTint,
            activity.getString(StringResources.upgradeButton),
            activity.getString(StringResources.laterButton),
            "",
            RenewalDialogListener(activity)
        )
        // Neither dismisses nor replaces [dialog], so it can be shown alongside a service-end
        // dialog.
        noMembershipDialog.show(activity.supportFragmentManager, NO_MEMBERSHIP_DIALOG_TAG)
    }

    /**
     * Shows the dialog matching [subscriptionEndTypes]. The upgrade prompt is deferred until
     * [kcHTViewAnchor] has been laid out.
     * @param fragment The host fragment of the dialog.
     * @param kcHTViewAnchor The view the upgrade prompt is anchored to.
     */
    fun showSubscriptionEnd(
        fragment: Fragment,
        subscriptionEndTypes: SubscriptionEndType,
        kcHTViewAnchor: View
    ) {
        when (subscriptionEndTypes) {
            // requireActivity throws if the fragment is not attached, so this must run while it
            // is.
            SubscriptionEndType.ServiceEnd -> showServiceEndDialog(fragment.requireActivity())

            SubscriptionEndType.ServiceEndKc -> showServiceEndKcDialog(fragment.requireActivity())

            // The upgrade prompt is shown after the layout pass of the anchor view.
            SubscriptionEndType.Upgrade -> showUpgradeAfterLayout(fragment, kcHTViewAnchor)

            // None leaves any dialog that is already showing in place.
            SubscriptionEndType.None -> {
            }
        }
    }

    /**
     * Shows the no-membership dialog when the loaded [userProfile] calls for it.
     */
    fun onUserProfileLoaded(
        activity: FragmentActivity, userProfile: UserProfile,
        pairedDeviceEntities: List<PairedDeviceEntity>?
    ) {
        if (userProfile.isKardiaCareBasicPlan()) {
            showNoMembershipDialog(activity, activity.getString(StringResources.noMembershipDescription) ?: "")
        }
    }

    /**
     * Each tag identifies one dialog kind in the fragment manager.
     */
    companion object {
        /** Tag used for any fragment transactions involving the no-membership dialog. */
        private const val NO_MEMBERSHIP_DIALOG_TAG = "showNoKardiaCardMembershipDialog"

        /** Tag used for any fragment transactions involving the dialog for notice of service end. */
        private const val SERVICE_END_DIALOG_TAG = "KardiaPlusServiceEndDialog"

        /** Tag used for any fragment transactions involving the single-button dialog for notice of service end. */
        private const val SERVICE_END_DIALOG_KC_TAG = "KardiaPlusServiceEndKCDialog"
    }
}
