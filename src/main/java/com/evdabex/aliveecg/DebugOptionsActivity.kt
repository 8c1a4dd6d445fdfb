/*
 * A debug screen that shows stored identifiers, lets the user edit and save a debug state code and
 * a history toggle, and maps many tappable views to previews of nag screens, upsell flows,
 * what's-new screens, alert dialogs and local notifications. onCreate inflates the layout into
 * binding and then attaches every click listener, so binding must be set before any handler or
 * saveDebugInput runs. Most handlers call one private helper that builds a dialog fragment, an
 * intent or a notification from fixed strings and resource IDs. One shared OptionsDialogFragment
 * instance is reused by two triggers, which replace its arguments before each show.
 */
package com.evdabex.aliveecg

import app.dialog.AlertDialogFragment
import app.dialog.AlertDialogFragment.AlertDialogListener
import app.dialog.AlertDialogFragment.ErrorDialogIcon
import app.dialog.AlertDialogFragment.ErrorDialogStyle
import analytics.CardTypeResolver.CardType
import analytics.ViewUtils
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.app.NotificationCompat
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.WhatsNewClinicianReviewActivity
import com.evdabex.aliveecg.kardiav2.ui.detection.WhatsNewActivity
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCareNagActivity
import com.evdabex.aliveecg.kardiav2.ui.profile.AccountDeletionDialog
import com.evdabex.aliveecg.kardiav2.ui.profile.ConnectionDialogFragment
import com.evdabex.aliveecg.kardiav2.ui.profile.DeleteAccountDialog
import com.evdabex.aliveecg.payments.WhatsNewSale
import com.evdabex.commonresources.ui.CustomDialog
import com.evdabex.commonresources.ui.CustomDialog.CustomDialogArgs
import com.evdabex.commonresources.ui.CustomDialog.IconType
import com.evdabex.commonresources.ui.CustomDialog.ModalType
import com.evdabex.fcm.FcmRegistration
import com.evdabex.sync.AccountHelper
import app.ui.binding2.EcgLayoutBinding
import format.DateFormatter
import app.dialog2.AppDialogs
import app.dialog2.OptionsDialogFragment
import app.dialog2.OptionsDialogFragment.Action2
import ui.nag.NagDialogFragment
import org.joda.time.DateTime
import styles.AlertIconStyle
import app.util2.ClickListener
import app.util2.EnterCodeTooltip
import app.util2.UpSellNavigator

class DebugOptionsActivity : BaseActivity() {

    // Closes the upgrade dialog and opens the upsell flow when it was cancelled
    private val dialog = OptionsDialogFragment {
        // Every action first dismisses the shared dialog; only a cancel action then goes on to the
        // upsell flow, so other actions simply close it.
        dismissDialog()
        if (it is Action2.CancelAction)
            UpSellNavigator.startUpSell(this)
    }

    /**
     * Set in onCreate; reading it earlier, for example from saveDebugInput, would throw because
     * the property is lateinit.
     */
    lateinit var binding: EcgLayoutBinding


    /**
     * All setup happens here: show stored values, then attach one listener per debug entry, then
     * fill in the auth token if an account exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated and set as content view before any binding view is touched
        // below.
        binding = EcgLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        val prefs = AppPreferencesActivity.getDefaultPrefs()
        // Falls back to an empty string when no installation ID has been stored, so the text view
        // is simply blank.
        val iid = prefs.getString("firebase_installation_id_new", "")

        binding.textView23.text = iid
        binding.fcmIdText.text = FcmRegistration.getRegistrationId(this)
        // Prefills the field with the stored code; edits are only written back when button1 is
        // tapped.
        binding.editText1.setText(AppPreferencesActivity.getDebugStateCode())
        // The checked state is assigned before the listener is attached, so this initial value
        // does not trigger a write back to preferences.
        binding.switchCompat1.isChecked = AppPreferencesActivity.isEkgHistorData()
        binding.switchCompat1.setOnCheckedChangeListener { _, ischecked ->
            AppPreferencesActivity.setEkgHistoryData(ischecked)
        }

        // The next seven views each open one NagType preview; openKardiaCareNag decides whether it
        // is a full activity or a dialog fragment.
        binding.textView31.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openKardiaCareNag(NagType.NAG1_AIV2)
                }
            }
        )
        binding.textView32.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openKardiaCareNag(NagType.NAG1_BASIC)
                }
            }
        )
        binding.textView33.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openKardiaCareNag(NagType.NAG2_AIV2)
                }
            }
        )
        binding.textView34.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openKardiaCareNag(NagType.NAG2_WITHOUT_AIV2)
                }
            }
        )
        binding.textView37.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openKardiaCareNag(NagType.NAG3_CARD)
                }
            }
        )
        binding.textView36.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openKardiaCareNag(NagType.NAG3_CLINICIAN_REVIEW)
                }
            }
        )
        binding.textView35.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openKardiaCareNag(NagType.NAG3_BASIC)
                }
            }
        )
        // These three views open the upsell flow for a CardType, which is passed on by its
        // ordinal.
        binding.textView44.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUpsellDialog(CardType.KARDIA_CARD)
                }
            }
        )
        binding.textView42.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUpsellDialog(CardType.AIV2)
                }
            }
        )
        binding.textView43.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUpsellDialog(CardType.BASIC)
                }
            }
        )
        // These three views open the clinician review what's-new screen with a plain string tag
        // that the target activity receives as an extra.
        binding.textView45.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openWhatsNewClinicianReview("Basic")
                }
            }
        )
        binding.textView46.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openWhatsNewClinicianReview("KC")
                }
            }
        )
        binding.textView47.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    openWhatsNewClinicianReview("PPP")
                }
            }
        )
        // Saves the edited debug code and closes the screen; leaving any other way discards the
        // edit.
        binding.button1.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    // Must run before finish so the field's text is read while the activity is
                    // still active.
                    saveDebugInput()
                    finish()
                }
            }
        )
        binding.textView48.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    // The boolean extra asks WhatsNewActivity for its card fragment; without it
                    // the activity starts with its default content.
                    val whatsNewIntent = Intent(this@DebugOptionsActivity, WhatsNewActivity::class.java)
                    whatsNewIntent.putExtra("show_whats_new_kardia_card_fragment", true)
                    startActivity(whatsNewIntent)

                }

            }
        )
        // Passes an empty fourth argument, unlike the three input previews below, which pass a
        // hint string in that position.
        binding.textView15.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUserStatusDialog(
                        getString(R.string.authTokenTitle),
                        getString(R.string.inviteBody),
                        getString(R.string.closeText),
                        ""
                    )
                }
            }
        )
        // textView16, textView17 and textView18 show the same dialog with identical arguments.
        binding.textView16.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUserStatusDialog(
                        getString(R.string.inputTitle),
                        getString(R.string.inputBody),
                        getString(R.string.cancelText),
                        getString(R.string.inputHint)
                    )
                }
            }
        )
        binding.textView17.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUserStatusDialog(
                        getString(R.string.inputTitle),
                        getString(R.string.inputBody),
                        getString(R.string.cancelText),
                        getString(R.string.inputHint)
                    )
                }
            }
        )
        binding.textView18.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUserStatusDialog(
                        getString(R.string.inputTitle),
                        getString(R.string.inputBody),
                        getString(R.string.cancelText),
                        getString(R.string.inputHint)
                    )
                }
            }
        )
        binding.textView19.setOnClickListener(
            object : ClickListener() {
                override fun doClick(view: View) {

                    showUserStatusDialog(
                        getString(R.string.subscriptionTitle),
                        getString(R.string.subscriptionBody),
                        getString(R.string.closeText),
                        ""
                    )
                }
            }
        )
        // Opens a confirmation first; DeleteAccountDialog only appears after its positive button
        // is tapped.
        binding.textView3.setOnClickListener(
            View.OnClickListener {

                showDeleteAccountDialog()
            }
        )
        binding.textView2.setOnClickListener(
            View.OnClickListener {
                // Opens the delete account dialog directly, skipping the confirmation step used by
                // textView3.
                DeleteAccountDialog().show(supportFragmentManager, "delete_account_dialog")
            }

        )
        // Both cancel-subscription previews use the same helper and differ only in the user type
        // string inserted into the title.
        binding.textView27.setOnClickListener(
            View.OnClickListener {
                showCancelSubscriptionDialog(R.string.clinicianUserType)
            }

        )
        binding.textView26.setOnClickListener(
            View.OnClickListener {
                showCancelSubscriptionDialog(R.string.doctorUserType)
            }

        )
        binding.textView9.setOnClickListener(
            View.OnClickListener {
                showDeleteAccountErrorDialog()
            }

        )
        binding.textView40.setOnClickListener(
            View.OnClickListener {
                // The empty lambda is the completion callback, so closing this preview triggers
                // nothing.
                AccountDeletionDialog {}.show(supportFragmentManager, "Successful Account Delete debug")
            }

        )
        binding.textView8.setOnClickListener(
            View.OnClickListener {
                // The key must match a branch in showNotification exactly; any other value posts a
                // notification with an empty title and body.
                showNotification("clinicianReviewComplete")
            }

        )

        binding.textView39.setOnClickListener(
            View.OnClickListener {
                showNotification("paymentFailure")
            }

        )
        binding.textView28.setOnClickListener(
            View.OnClickListener {
                showNotification("membershipEndingSoon")
            }

        )
        // Passes an empty negative button label, unlike the error previews further down, which
        // supply both buttons.
        binding.textView24.setOnClickListener(
            View.OnClickListener {
                showCustomDialog(
                    ViewUtils.getAppString(R.string.networkErrorTitle),
                    ViewUtils.getAppString(R.string.networkErrorBody),
                    ViewUtils.getAppString(R.string.closeText),
                    ""
                )
            }

        )
        binding.textView38.setOnClickListener(
            View.OnClickListener {
                showCustomDialog(
                    ViewUtils.getAppString(R.string.somethingWrongTitle),
                    ViewUtils.getAppString(R.string.somethingWrongBody),
                    ViewUtils.getAppString(R.string.tryAgainText),
                    ""
                )
            }

        )
        // Shows the connection error fragment directly, without the shared custom dialog
        // arguments.
        binding.textView11.setOnClickListener(
            View.OnClickListener {
                ConnectionDialogFragment().show(supportFragmentManager, "KcErrorDialog")
            }

        )
        binding.textView12.setOnClickListener(
            View.OnClickListener {
                showCustomDialog(
                    getString(R.string.firstErrorTitle),
                    getString(R.string.firstErrorBody),
                    getString(R.string.okText),
                    getString(R.string.cancelText)
                )
            }

        )
        binding.textView13.setOnClickListener(
            View.OnClickListener {
                showCustomDialog(
                    getString(R.string.secondErrorTitle),
                    getString(R.string.secondErrorBody),
                    getString(R.string.okText),
                    getString(R.string.cancelText)
                )
            }

        )
        binding.textView14.setOnClickListener(
            View.OnClickListener {
                showCustomDialog(
                    getString(R.string.thirdErrorTitle),
                    getString(R.string.secondErrorBody),
                    getString(R.string.okText),
                    getString(R.string.cancelText)
                )
            }

        )
        binding.textView4.setOnClickListener(
            View.OnClickListener {
                // Shows the overlay layout; the close button in the included layout below hides it
                // again.
                binding.constraintLayout1.visibility = View.VISIBLE
            }
        )

        binding.includedBinding.closeButton.setOnClickListener(
            View.OnClickListener {
                // Uses GONE rather than INVISIBLE so the overlay stops taking up layout space.
                binding.constraintLayout1.visibility = View.GONE
            }
        )
        binding.textView49.setOnClickListener(
            View.OnClickListener {

                // Starts the sale what's-new screen with no extras.
                val intent = Intent(this, WhatsNewSale::class.java)
                startActivity(intent)
            }
        )
        binding.textView7.setOnClickListener { showSuccessConfirmDialog() }
        binding.textView10.setOnClickListener { showAccountMessage() }
        binding.textView1.setOnClickListener { showPlainModalDialog() }
        // The auth token label is only filled when an account is found; otherwise it keeps the
        // layout's default text.
        val accountHelper = AccountHelper.findAccount(this)
        if (accountHelper != null) {
            binding.authTokenText.text = "Auth Token - " + accountHelper.getAuthToken()
        }
        binding.textView29.setOnClickListener { showModalNotice() }
        // The tapped view is passed on as the anchor the date tooltip is positioned against.
        binding.textView30.setOnClickListener { showDateDialog(it) }
        // Shows the shared upgrade dialog with only the is_from_main flag.
        binding.textView50.setOnClickListener {
            val bundle = Bundle().apply {
                putBoolean("is_from_main", true)
            }
            // Arguments are replaced on the shared fragment before each show, so the flags from an
            // earlier tap do not carry over.
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "upgrade")
        }
        // Same shared dialog as textView50, with the extra notifyTCtoolTip flag also set to true.
        binding.textView41.setOnClickListener {

            val bundle = Bundle().apply {
                putBoolean("is_from_main", true)
                putBoolean("notifyTCtoolTip", true)
            }
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "upgrade")
        }
        binding.textView6.setOnClickListener {
            AppDialogs.showActivationDialog(this)
        }
    }

    /**
     * Used by the shared dialog's own callback, so the dialog closes itself after any action.
     */
    private fun dismissDialog() {
        dialog.dismiss()
    }

    /**
     * Shows an error dialog with a title, an empty body and cancel and OK buttons; the listener
     * only overrides the positive callback, and that override does nothing.
     */
    private fun showDeleteAccountErrorDialog() {
        AlertDialogFragment(
            this,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            getString(R.string.accountErrorTitle),
            "",
            Gravity.START,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            R.drawable.dialogButtonBackground,
            R.color.dialogButtonTextColor,
            getString(R.string.cancelText),
            getString(R.string.okText),
            "",
            PositiveNoOpListener()
        ).show(supportFragmentManager, "Delete Account Error Dialog")
    }

    /**
     * Packs the title, body and button labels with fixed styling into CustomDialogArgs and hands
     * them to CustomDialog as a Parcelable argument.
     */
    private fun showCustomDialog(
        title: String,
        description: String,
        positiveBtnText: String,
        negativeBtnText: String
    ) {
        val customDialogArgs = CustomDialogArgs(
            ModalType.STANDARD,
            IconType.TRIANGLE_BANG_BLACK,
            title,
            description,
            Gravity.START,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            R.drawable.customDialogButtonBackground,
            R.color.customDialogButtonTextColor,
            positiveBtnText,
            negativeBtnText
        )
        val customDialogFragment = CustomDialog()
        val bundle = Bundle()
        // The key string must match what CustomDialog reads; a different key would leave the
        // fragment without its arguments.
        bundle.putParcelable("CustomDialogArgs", customDialogArgs)
        customDialogFragment.arguments = bundle
        // Every caller shares this fragment tag regardless of which message is shown.
        customDialogFragment.show(supportFragmentManager, "brainTreeExceptionDialog")
    }

    /**
     * The title is built by formatting cancelSubscriptionFormat with the looked-up user type
     * string, for example inserting the clinician user type text when called from textView27.
     */
    private fun showCancelSubscriptionDialog(userTypeResId: Int) {
        // Only a close button is labeled; the second and third button labels are empty and the
        // listener overrides nothing.
        AlertDialogFragment(
            this,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            getString(R.string.cancelSubscriptionFormat, getString(userTypeResId)),
            getString(R.string.cancelSubscriptionBody),
            Gravity.START,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            R.drawable.dialogButtonBackground,
            R.color.dialogButtonTextColor,
            getString(R.string.closeText),
            "",
            "",
            EmptyDialogListener()
        ).show(supportFragmentManager, "cancel_subscription_dialog")
    }

    /**
     * Shows a tooltip at the anchor view holding today's date formatted into dateFormatText.
     */
    private fun showDateDialog(anchorView: View) {
        // A no-op callback handed to the tooltip, so dismissing it has no effect here.
        val empty = {}
        // The pattern "MMM d, yyyy" gives a short month name, an unpadded day and a four-digit
        // year, using the current local time from DateTime.now().
        EnterCodeTooltip().showTooltip(
            anchorView,
            this,
            getString(R.string.dateFormatText, DateFormatter.forPattern("MMM d, yyyy").print(DateTime.now())),
            empty
        )
    }

    /**
     * A centered notice with close and dismiss buttons; its listener only overrides the negative
     * callback, and that override does nothing.
     */
    private fun showModalNotice() {
        AlertDialogFragment(
            this,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            getString(R.string.modalTitle),
            getString(R.string.modalBody),
            Gravity.CENTER,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            R.drawable.dialogButtonBackground,
            R.color.dialogButtonTextColor,
            getString(R.string.closeText),
            getString(R.string.dismissText),
            "",
            NegativeNoOpListener()
        ).show(supportFragmentManager, "MODAL")
    }


    /**
     * NAG1 types launch KardiaCareNagActivity, while NAG2 and NAG3 types show NagDialogFragment
     * with nagDef set to 2 or 3; each branch also passes a CardType ordinal under
     * nag_selected_ordinal.
     */
    private fun openKardiaCareNag(nagtype: NagType) {
        when (nagtype) {
            NagType.NAG1_AIV2 -> {
                val nagScreenIntent = Intent(this, KardiaCareNagActivity::class.java).apply {
                    // As with the upsell helper, the receiver gets an ordinal, so changing the
                    // order of CardType changes which nag is shown.
                    putExtra("nag_selected_ordinal", CardType.AIV2.ordinal)
                }
                startActivity(nagScreenIntent)
            }

            NagType.NAG1_BASIC -> {
                val nagScreenIntent = Intent(this, KardiaCareNagActivity::class.java).apply {
                    putExtra("nag_selected_ordinal", CardType.BASIC.ordinal)
                }
                startActivity(nagScreenIntent)
            }

            NagType.NAG2_AIV2 -> {
                // For NAG2_AIV2, the fragment receives nagDef 2 and the ordinal of CardType.AIV2.
                val nagFragment = NagDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("nagDef", 2)
                        putInt("nag_selected_ordinal", CardType.AIV2.ordinal)
                    }
                }
                nagFragment.show(supportFragmentManager, "nag_fragment_dialog")
            }

            NagType.NAG2_WITHOUT_AIV2 -> {
                val nagFragment = NagDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("nagDef", 2)
                        // NAG2 without AIV2 reuses the BASIC ordinal, the same one NAG1_BASIC and
                        // NAG3_BASIC use.
                        putInt("nag_selected_ordinal", CardType.BASIC.ordinal)
                    }
                }
                nagFragment.show(supportFragmentManager, "nag_fragment_dialog")
            }

            NagType.NAG3_CARD -> {
                val nagFragment = NagDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("nagDef", 3)
                        putInt("nag_selected_ordinal", CardType.KARDIA_CARD.ordinal)
                    }
                }
                nagFragment.show(supportFragmentManager, "nag_fragment_dialog")
            }

            NagType.NAG3_CLINICIAN_REVIEW -> {
                val nagFragment = NagDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("nagDef", 3)
                        // For NAG3_CLINICIAN_REVIEW, the fragment receives nagDef 3 and the
                        // ordinal of CardType.CLINICIAN_REVIEW.
                        putInt("nag_selected_ordinal", CardType.CLINICIAN_REVIEW.ordinal)
                    }
                }
                nagFragment.show(supportFragmentManager, "nag_fragment_dialog")
            }

            NagType.NAG3_BASIC -> {
                val nagFragment = NagDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt("nagDef", 3)
                        putInt("nag_selected_ordinal", CardType.BASIC.ordinal)
                    }
                }
                nagFragment.show(supportFragmentManager, "nag_fragment_dialog")
            }
        }
    }

    /**
     * Uses the shorter AlertDialogFragment overload without button drawable and button text color
     * arguments, with a close button only and no listener.
     */
    private fun showSuccessConfirmDialog() {
        AlertDialogFragment(
            this,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.CHECKMARK_BLACK,
            getString(R.string.successTitle),
            getString(R.string.successBody),
            Gravity.CENTER,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            getString(R.string.closeText),
            "",
            "",
            null
        ).show(supportFragmentManager, "Success Confirm")
    }

    /**
     * The first step of deleting an account: confirming here opens DeleteAccountDialog as a second
     * step.
     */
    private fun showDeleteAccountDialog() {
        AlertDialogFragment(
            this,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG,
            getString(R.string.deleteAccountTitle),
            getString(R.string.deleteAccountBody),
            Gravity.START,
            AlertIconStyle.deleteStyle,
            R.color.dialogTextColor,
            R.drawable.dialogButtonBackground,
            R.color.dialogButtonTextColor,
            getString(R.string.deleteAccountPositive),
            getString(R.string.deleteAccountNegative),
            "",
            object : AlertDialogListener() {
                // Only the positive button is overridden; the negative button gets the base
                // listener's behavior.
                override fun onPositive(view: View) {
                    DeleteAccountDialog().show(
                        supportFragmentManager, "delete_account_dialog"
                    )
                }
            }
        ).show(
            supportFragmentManager, ""
        )
    }

    private fun showUpsellDialog(upsellTypes: CardType) {
        // upsellType is the CardType ordinal, so reordering that enum changes which upsell
        // opens.
        UpSellNavigator.openUpSell(this, debugSelectedUpsell = upsellTypes.ordinal)

    }

    /**
     * Uses the same short overload as showSuccessConfirmDialog, so description2 and description3
     * fill the two button label positions, not body text.
     */
    private fun showUserStatusDialog(failureTitle: String, failureDescription: String, description2: String, description3: String) {
        AlertDialogFragment(
            this@DebugOptionsActivity,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.UPSELL_SUCCESS_IMAGE,
            failureTitle,
            failureDescription,
            Gravity.LEFT or Gravity.CENTER_VERTICAL,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            description2,
            description3,
            "",
            DismissListener()
        ).show(supportFragmentManager, "UserStatusDialog")
    }

    /**
     * Overrides all four callbacks, including back, with empty bodies, so no button or back press
     * triggers anything beyond the dialog's own handling.
     */
    class DismissListener : AlertDialogListener() {
        override fun onPositive(view: View) {}
        override fun onNeutral(view: View) {}
        override fun onNegative(view: View) {}
        override fun onBackPressed() {}
    }

    /**
     * The type string reaches the target activity under what_new_cr; the callers pass "Basic",
     * "KC" or "PPP".
     */
    private fun openWhatsNewClinicianReview(type: String) {
        val whatsNewCRIntent = Intent(this, WhatsNewClinicianReviewActivity::class.java)
        whatsNewCRIntent.putExtra("what_new_cr", type)
        startActivity(whatsNewCRIntent)
    }

    /**
     * Stores the field text exactly as typed, with no trimming; an empty field stores an empty
     * string.
     */
    private fun saveDebugInput() {
        AppPreferencesActivity.setDebugStateCode(binding.editText1.text.toString())

    }

    /**
     * Only the constant is switched on in openKardiaCareNag; its own ordinal is never passed
     * anywhere.
     */
    enum class NagType {
        NAG1_AIV2, NAG1_BASIC, NAG2_AIV2, NAG2_WITHOUT_AIV2, NAG3_CARD, NAG3_CLINICIAN_REVIEW, NAG3_BASIC
    }

    /**
     * The parameter holds any of the three notification keys, despite its name; null or an unknown
     * key falls through to an empty title and body.
     */
    private fun showNotification(clinicianReviewComplete: String?) {
        val (title, body) = when (clinicianReviewComplete) {
            "clinicianReviewComplete" -> {
                Pair(
                    getString(R.string.clinicianReviewTitle), getString(R.string.clinicianReviewBody)
                )
            }

            "membershipEndingSoon" -> {
                Pair(
                    getString(R.string.membershipTitle), getString(R.string.membershipBody)
                )
            }

            "paymentFailure" -> {
                Pair(
                    getString(R.string.paymentFailureTitle), getString(R.string.paymentFailureBody)
                )
            }

            else -> {
                Pair("", "")
            }
        }
        // The same channel ID is used for every preview, so all preview notifications share one
        // channel.
        val channelId = "dummy_notification"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.notificationSmallIcon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel(channelId, "dummyNotification", NotificationManager.IMPORTANCE_LOW)
        // Runs on every call; registering an ID that already exists does not create a second
        // channel.
        notificationManager.createNotificationChannel(notificationChannel)
        // The fixed ID 0 means each new preview notification replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }


    /**
     * Shows a two-line account message in a centered modal with close and dismiss buttons and no
     * listener.
     */
    private fun showAccountMessage() {
        // The manage-account flag is set before the dialog is built, so it stays set even if
        // showing the dialog fails.
        AppPreferencesActivity.setDialogShownFromManageAccount(true)
        // trimIndent removes the shared leading spaces, leaving the two lines joined by one
        // newline with no extra blank lines.
        val message = """
              ${getString(R.string.accountMessageLine1)}
              ${getString(R.string.accountMessageLine2)}
        """.trimIndent()
        AlertDialogFragment(
            this,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            getString(R.string.accountTitle),
            message,
            Gravity.CENTER,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            R.drawable.dialogButtonBackground,
            R.color.dialogButtonTextColor,
            getString(R.string.closeText),
            getString(R.string.dismissText),
            "",
            null
        ).show(supportFragmentManager, "MODAL")
    }

    /**
     * A centered notice with its own positive and negative labels and no listener, so the buttons
     * only have the fragment's default behavior.
     */
    private fun showPlainModalDialog() {
        AlertDialogFragment(
            this,
            ErrorDialogStyle.STANDARD,
            ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            getString(R.string.noticeTitle),
            getString(R.string.noticeBody),
            Gravity.CENTER,
            AlertIconStyle.defaultStyle,
            R.color.dialogTextColor,
            R.drawable.dialogButtonBackground,
            R.color.dialogButtonTextColor,
            getString(R.string.noticePositive),
            getString(R.string.noticeNegative),
            "", null
        ).show(supportFragmentManager, "MODAL")
    }

    /**
     * Gives the modal notice a listener whose only override, onNegative, does nothing.
     */
    class NegativeNoOpListener : AlertDialogListener() {
        override fun onNegative(view: View) {}
    }

    /**
     * Used by the delete account error dialog; its only override, onPositive, does nothing.
     */
    class PositiveNoOpListener : AlertDialogListener() {
        override fun onPositive(view: View) {}
    }

    /**
     * Adds no overrides, so every callback keeps AlertDialogListener's base behavior.
     */
    class EmptyDialogListener : AlertDialogListener()

}
