/*
 * Lets the user enter a 12-character code across three 4-character fields and redeem it through
 * the activity-scoped KardiaCardCodeEntryViewModel, then reacts to the LiveData results the view
 * model publishes. A MultiCodeEditGroup groups the inputs, and each edit hides the inline message
 * and revalidates the code. The cancelButton click sends the lowercased code to redeemCode. The
 * redeem-status observer maps errors to dialogs, and a KARDIA_PRO_REDEEM_CODE error opens a
 * confirmation dialog whose positive button calls checkKProCode, with that answer arriving through
 * observeCodeInfo. Views are reached only through requireBinding, so initUI must run after
 * onCreateView inflates the binding.
 */
package payments

import app.dialog.AlertDialogFragment
import app.dialog.AlertDialogFragment.AlertDialogListener
import com.evdabex.telekardia.utils.AppUtils.CodeCharFilter
import com.evdabex.telekardia.utils.AppUtils.MultiCodeEditGroup
import com.evdabex.telekardia.utils.AppUtils.fromHtml
import com.evdabex.telekardia.utils.AppUtils.openUrl
import analytics.LoadState
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.AllCaps
import android.text.InputFilter.LengthFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.ui.binding2.ScrollFormBinding
import com.evdabex.aliveecg.DialogStyles
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import logging.Logger2
import styles.AlertIconStyle
import app.util2.ClickListener
import app.util2.UpSellNavigator
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import com.evdabex.aliveecg.payments.KardiaCardCodeEntryViewModel

class KardiaCardCodeEntryFragment : Fragment() {

    private val helpUrl = "https://support.example/hc/en-us/requests/new?ticket_form_id=360000043187"
    /**
     * Scoped to the host activity, so its LiveData outlives this fragment's view and is the same
     * instance other fragments of that activity get.
     */
    private val viewModel: KardiaCardCodeEntryViewModel by activityViewModels()
    /**
     * Set in onCreateView, and any access before that fails inside requireBinding.
     */
    private var binding: ScrollFormBinding? = null
    /**
     * Assigned in initUI, and reading it earlier throws because it is lateinit.
     */
    lateinit var multiEdit: MultiCodeEditGroup

    private var messageEnabled = false
    /**
     * Message value both observers compare against to show the network error dialog instead of a
     * code dialog.
     */
    private val NETWORK_ERROR = "NO_INTERNET"

    /**
     * Slides bodyText down by its own height over 266 ms and clears its text only when the
     * animation ends, so the text stays readable while it moves; setMessageState slides it back.
     */
    private fun hideMessage() {
        requireBinding().bodyText.animate()
            .translationY(requireBinding().bodyText.height.toFloat())
            .setDuration(266)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction { requireBinding().bodyText.text = null }
    }

    /**
     * Dismisses the dialog tagged ProgressDialog, the same tag showLoadingDialog uses, so the two
     * calls pair up.
     */
    private fun showProgressDialog() {
        ProgressDialog2.dismiss(childFragmentManager, "ProgressDialog")
    }


    private fun observeCodeInfo() {
        // Each emission first dismisses any progress dialog, so LOADING is the only state that
        // leaves one showing.
        viewModel.getCodeInformation().observe(viewLifecycleOwner) { x ->
            showProgressDialog()
            when (x.status) {
                LoadState.SUCCESS -> {
                    showProgressDialog()
                    // On success this fragment shows nothing more and only flags the view model
                    // for the KPro redeem flow.
                    viewModel.setKProRedeemFlow(true)
                }
                LoadState.LOADING -> {
                    showLoadingDialog()
                }
                LoadState.ERROR -> {
                    showProgressDialog()
                    // Only an error whose message equals NETWORK_ERROR gets the network dialog;
                    // any other message, null included, is treated as an invalid code.
                    when (x.message) {
                        NETWORK_ERROR -> AppDialogs.showNetworkError(activity)
                        else -> showInvalidCodeDialog()
                    }
                }
                else -> {
                    // Any status other than the three above is handled like an invalid code.
                    showProgressDialog()
                    showInvalidCodeDialog()
                }
            }
        }
    }

    /**
     * Show error message if user has provided a code that was already redeemed or has expired.
     */
    private fun showAlreadyRedeemedDialog() {
        // With no attached activity the dialog is skipped silently, as in the other two dialog
        // builders.
        val activity = activity ?: return
        val dialog = AlertDialogFragment(
            activity,
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            title = getString(StringResources.alreadyRedeemedTitle),
            message = getString(StringResources.alreadyRedeemedMessage),
            positiveButtonStyle = AlertIconStyle.iconColor,
            positiveButtonTextStyle = DialogStyles.dialogStyle,
            positiveButtonText = getString(StringResources.okLabel),
            listener = object : AlertDialogListener() {
                override fun onBackPressed() {}
                override fun onPositive(view: View) {
                    // Acknowledging the dialog keeps an explanation visible in bodyText and marks
                    // the code field invalid.
                    setMessageState(true, getString(StringResources.alreadyRedeemedPositiveMessage))
                }

                override fun onNegative(view: View) {}
                override fun onNeutral(view: View) {}
            }
        )
        // Shown on the child fragment manager, so the dialog belongs to this fragment rather than
        // the activity.
        dialog.show(childFragmentManager, "AlreadyRedeemedOrExpiredDialog")
    }

    /**
     * Show error message if user has provided invalid code or kardia_card/kardia_pro code.
     */
    private fun showInvalidCodeDialog() {
        val activity = activity ?: return
        val dialog = AlertDialogFragment(
            activity,
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            title = getString(StringResources.invalidCodeTitle),
            message = getString(StringResources.invalidCodeMessage),
            positiveButtonStyle = AlertIconStyle.iconColor,
            positiveButtonTextStyle = DialogStyles.dialogStyle,
            positiveButtonText = getString(StringResources.dismissLabel),
            listener = object : AlertDialogListener() {
                override fun onBackPressed() {}
                override fun onPositive(view: View) {
                    // Repeats the dialog message inline after dismissal so the reason stays on
                    // screen.
                    setMessageState(true, getString(StringResources.invalidCodeMessage))
                }

                override fun onNegative(view: View) {}
                override fun onNeutral(view: View) {}
            }
        )
        dialog.show(childFragmentManager, "InvalidCodeDialog")
    }

    /**
     * Asks the user to confirm a kardia pro code before it is checked.
     */
    private fun showCodeConfirmationDialog() {
        val activity = activity ?: return
        val dialog = AlertDialogFragment(
            activity,
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_YELLOW,
            title = getString(StringResources.confirmCodeTitle),
            message = getString(StringResources.confirmCodeMessage),
            positiveButtonStyle = AlertIconStyle.iconColor,
            positiveButtonTextStyle = DialogStyles.dialogStyle,
            negativeButtonStyle = DrawableIds.confirmDialogIcon,
            positiveButtonText = getString(StringResources.confirmLabel),
            negativeButtonText = getString(StringResources.cancelLabel),
            listener = object : AlertDialogListener() {
                override fun onBackPressed() {}
                override fun onPositive(view: View) {
                    // Lowercases with Locale.ROOT so the sent code does not depend on the device
                    // language; the result arrives through observeCodeInfo, not here.
                    viewModel.checkKProCode(multiEdit.text.lowercase(Locale.ROOT))
                }

                override fun onNegative(view: View) {
                    // Declining leaves the code unchecked and only shows an inline note.
                    setMessageState(true, getString(StringResources.codeNotConfirmedMessage))
                }

                override fun onNeutral(view: View) {}
            }
        )
        dialog.show(childFragmentManager, "CodeConfirmationDialog")
    }

    private fun showLoadingDialog() {
        // Shown under the ProgressDialog tag so showProgressDialog can find and dismiss it.
        ProgressDialog2.show(childFragmentManager, getString(StringResources.progressMessage), "ProgressDialog", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollFormBinding.inflate(inflater, container, false)
        val view = requireBinding().root
        // initUI runs right after inflation because it reads views through requireBinding and
        // registers both observers.
        initUI()
        return view
    }

    // A complete code is 12 alphanumeric characters.
    private fun validateCode() {
        val s: String = multiEdit.text
        val valid: Boolean = Pattern.matches("[a-zA-Z0-9]*", s)
        // The icon shows valid for any all-alphanumeric text up to 12 characters, so a partial
        // code such as AB12CD34 (8 characters) still gets the valid icon.
        multiEdit.setIcon(if (valid && s.length <= 12) DrawableIds.codeValidIcon else DrawableIds.codeInvalidIcon)
        // cancelButton, which submits the code here, is enabled only for exactly 12 allowed
        // characters; for AB12CD34 it stays disabled.
        requireBinding().cancelButton.isEnabled = valid && s.length == 12
    }

    private fun initUI() {

        // Each input is forced to upper case, capped at 4 characters and passed through
        // CodeCharFilter, so the three fields together hold at most the 12-character code.
        requireBinding().phoneInput.filters = arrayOf<InputFilter>(
            AllCaps(),
            LengthFilter(4),
            CodeCharFilter()
        )
        requireBinding().nameInput.filters = arrayOf<InputFilter>(
            AllCaps(),
            LengthFilter(4),
            CodeCharFilter()
        )
        requireBinding().emailInput.filters = arrayOf<InputFilter>(
            AllCaps(),
            LengthFilter(4),
            CodeCharFilter()
        )
        // Groups the three inputs in order with 4 characters per field; multiEdit.text is what
        // validation, logging and both view model calls read.
        multiEdit =
            object : MultiCodeEditGroup(
                arrayOf(requireBinding().phoneInput, requireBinding().nameInput, requireBinding().emailInput),
                4
            ) {
                override fun onCodeChanged(multiEdit: MultiCodeEditGroup) {
                    // Every edit clears the inline message before revalidating, so an old error
                    // does not linger beside a changed code.
                    hideMessage()
                    validateCode()
                }

                override fun onInputDone(text: EditText, multiEdit: MultiCodeEditGroup) {
                    Logger2.info("onInputDone() code: ${multiEdit.text}")
                    // When the group reports input done, focus moves to the submit button.
                    requireBinding().cancelButton.requestFocus()
                }
            }
        requireBinding().cancelButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Runs in lifecycleScope, so it is cancelled with the fragment; the outcome comes
                // back through getRedeemStatus, not from this call.
                lifecycleScope.launch {
                    viewModel.redeemCode(multiEdit.text.lowercase())
                }
            }
        })

        requireBinding().cardView.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                UpSellNavigator.startUpSell(v.context)
                // Finishes the host activity after starting the upsell screen, so going back does
                // not return to code entry.
                activity?.finish()
            }
        })
        // Exactly one of cardView and confirmButton is visible: eligible KardiaPro users and
        // active free-trial plans get cardView, with the trial case also switching to the pro
        // image, title and subtitle, and everyone else gets confirmButton, which opens the help
        // page.
        if (viewModel.getUserProfile().isKardiaPro && viewModel.isPromotionEligible()) {
            requireBinding().cardView.visibility = View.VISIBLE
            requireBinding().confirmButton.visibility = View.GONE
        } else if (viewModel.getUserProfile().isPlanActive() && viewModel.getUserProfile().isFreeTrial) {
            requireBinding().cardView.visibility = View.VISIBLE
            requireBinding().confirmButton.visibility = View.GONE
            requireBinding().iconImage.setImageResource(DrawableIds.proPlanImage)
            requireBinding().subtitleText.text = getString(StringResources.kProRedeemSubtitle)
            requireBinding().titleText.text = getString(StringResources.kProRedeemTitle)
        } else {
            requireBinding().cardView.visibility = View.GONE
            requireBinding().confirmButton.visibility = View.VISIBLE
        }
        requireBinding().confirmButton.setOnClickListener {
            openUrl(activity, helpUrl)
        }
        // The help caption is parsed from HTML, so the formatted string can include markup.
        requireBinding().captionText.text = fromHtml(getString(StringResources.helpLinkText, getString(StringResources.helpLinkArgument)))
        //Observe for kardia_pro code info
        observeCodeInfo()
        //Observe for Kardia Card & Kardia Pro redemption result.
        viewModel.getRedeemStatus().observe(viewLifecycleOwner) { x ->
            showProgressDialog()
            // As in observeCodeInfo, each emission first dismisses the progress dialog and only
            // LOADING reopens it.
            when (x.status) {
                LoadState.SUCCESS -> {
                    val parentDialog = OnboardingCodeDialog()
                    val bundle = Bundle()
                    // Tells OnboardingCodeDialog it was opened from code entry.
                    bundle.putBoolean(parentDialog.codeEntryArgKey, true)
                    parentDialog.arguments = bundle
                    parentDialog.show(childFragmentManager, "WelcomeToKC")
                }
                LoadState.LOADING -> {
                    showLoadingDialog()
                }
                LoadState.ERROR -> {
                    // The error message picks the dialog: KARDIA_PRO_REDEEM_CODE starts the
                    // confirmation step, NETWORK_ERROR the network dialog,
                    // CODE_ALREADY_CLAIMED_OR_EXPIRED the redeemed dialog, and any other value the
                    // invalid-code dialog.
                    when (x.message) {
                        "KARDIA_PRO_REDEEM_CODE" -> {
                            showCodeConfirmationDialog() //confirm kardia pro code
                        }
                        NETWORK_ERROR -> {
                            AppDialogs.showNetworkError(activity)
                        }
                        "CODE_ALREADY_CLAIMED_OR_EXPIRED" -> {
                            showAlreadyRedeemedDialog()
                        }
                        else -> {
                            showInvalidCodeDialog()
                        }
                    }
                }
                else -> {
                    // Statuses other than the three above are only logged.
                    Logger2.debug("Other cases are not handled here")
                }
            }
        }
    }

    /**
     * Always makes bodyText visible and slides it back into place; only when enable is true does
     * it replace the text and switch the code icon to invalid.
     */
    private fun setMessageState(enable: Boolean, message: String) {
        messageEnabled = enable
        requireBinding().bodyText.visibility = View.VISIBLE
        requireBinding().bodyText.animate()
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator())
        if (enable) {
            requireBinding().bodyText.text = message
            multiEdit.setIcon(DrawableIds.codeInvalidIcon)
        }
    }

    private fun requireBinding(): ScrollFormBinding {
        // Throws NullPointerException if called before onCreateView has set binding.
        return binding!!
    }
}
