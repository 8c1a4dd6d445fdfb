/*
 * Hosts a payment web page in a WebView and turns what the page reports back into app navigation.
 * On view creation it takes the URL from PaymentViewModel and appends query parameters, which come
 * from the arguments' "query_params" bundle or else the view model's defaults. It then fetches a
 * JWT and hands the URL and token to PaymentWebViewLoader. The loader reports back through the
 * PaymentWebViewCallbacks methods: JavaScript callbacks pick a destination, errors show a dialog,
 * termination finishes the activity, and progress drives the progress bar. Flags read from the
 * activity intent in onCreateView choose the retry, reschedule or first-booking path after a
 * successful payment.
 */
package com.evdabex.telekardia.ui.payment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle

import com.evdabex.telekardia.AppSession
import com.evdabex.telekardia.ColorRes
import com.evdabex.telekardia.DrawableRes
import com.evdabex.telekardia.NavActions
import com.evdabex.telekardia.StringRes
import com.evdabex.telekardia.models.network.LockedScheduleInfo
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo
import com.evdabex.telekardia.models.webview.JsCallBackResponse
import com.google.gson.JsonObject

import databinding.FragmentPaymentWebViewBinding

import app.dialog.AlertDialogFragment
import app.dialog.AlertDialogFragment.ErrorDialogIcon
import app.dialog.AlertDialogFragment.AlertDialogListener
import app.dialog.AlertDialogFragment.ErrorDialogStyle
import app.booking.BaseFragment
import app.booking.dialog.ProgressDialogFragment

import timber.log.Timber

import androidx.navigation.NavArgsLazy
import androidx.navigation.Navigation

import webview.PaymentWebViewCallbacks
import webview.PaymentWebViewLoader

class TKPaymentWebViewFragment : BaseFragment(), PaymentWebViewCallbacks {

    lateinit var binding: FragmentPaymentWebViewBinding
    /**
     * Set from the intent's navigation info. When true, a successful payment goes straight to the
     * payment success destination without building any arguments.
     */
    private var isRetryPayment = false
    private var appointmentId: String? = null
    private var isReschedule = false
    /**
     * Sent to the success destination as "arg_is_reschedule_from_canceled". Like isReschedule, it
     * routes a successful payment through navigateToReschedule.
     */
    private var isRescheduleFromCanceled = false

    // Navigation arguments read lazily from the fragment's arguments bundle
    private val viewModel: PaymentViewModel by NavArgsLazy(PaymentViewModel::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }
    /**
     * Only one loading dialog is tracked, because showLoadingDialog dismisses the current one
     * before replacing this reference.
     */
    private var loadingDialog: ProgressDialogFragment? = null

    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // If the WebView can go back, delegate back navigation to the WebView;
                // otherwise, disable this callback and let the activity handle the back press.
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                    return
                }

                // This must be disabled first: the dispatcher calls enabled callbacks, so leaving
                // it on would run this handler again instead of the activity's default. It stays
                // disabled afterwards, so later back presses skip WebView history.
                isEnabled = false
                if (activity != null && !requireActivity().isFinishing) {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        }

    companion object {}

    /**
     * Appends each non-null bundle value as a query parameter, using its toString form, and drops
     * null values. A null or empty bundle returns the URL unchanged. Example: a URL with no query
     * and a bundle holding plan=3 gains "?plan=3". A key already in the URL is appended again
     * rather than replaced.
     */
    private fun buildUrlWithParams(url: String, params: Bundle?): String {
        if (params == null || params.isEmpty) return url

        val builder = Uri.parse(url).buildUpon()
        for (key in params.keySet()) {
            val value = params.get(key)
            if (value != null) {
                builder.appendQueryParameter(key, value.toString())
            }
        }
        return builder.build().toString()
    }

    private fun loadUrl(webViewUrl: String) {
        showLoadingDialog("jwt_loading_tag")
        // The loading dialog covers the token fetch. On success the loader gets the token plus the
        // view model's target and source ids. On failure the screen is left through a back press.
        val owner = viewLifecycleOwner
        AppSession.getInstance().getAuthManager().fetchJwt { success: Boolean, token: String? ->
                    if (!isAdded || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return@fetchJwt
                    }
                    if (success) {
                        PaymentWebViewLoader(
                            binding.webView, this@TKPaymentWebViewFragment,
                            requireActivity(), token,
                            targetId = viewModel.getTargetId(), sourceId = viewModel.getSourceId()
                        ).loadUrl(webViewUrl)

                        dismissLoadingDialog()
                    } else {
                        dismissLoadingDialog()
                        // This back press goes through the dispatcher, so backPressedCallback runs
                        // first and may step back in WebView history instead of leaving.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
        }
    }

    private fun dismissLoadingDialog() {
        if (isViewAvailable()) {
            loadingDialog?.dismissAllowingStateLoss()
        }
    }

    /**
     * Returns true only while an activity is attached and is neither finishing nor destroyed. Any
     * exception thrown by the checks is caught, logged and treated as unavailable.
     */
    private fun isViewAvailable(): Boolean {
        return try {
            activity != null && !requireActivity().isFinishing &&
                activity != null && !requireActivity().isDestroyed
        } catch (ex: Exception) {
            Timber.i("isViewAvailable: Exception - " + ex.message)
            false
        }
    }

    private fun readNavigationInfo() {
        val serializableExtra =
            requireActivity().intent.getSerializableExtra("arg_navigation_parameters")
        val navigationInfo = serializableExtra as WelnoNiaNavigationInfo?
        if (navigationInfo != null) {
            // Retry takes precedence: when isRetryPayment is true the reschedule branch is never
            // evaluated, so the reschedule flags keep their defaults. A missing extra leaves every
            // flag at its default.
            when {
                navigationInfo.isRetryPayment -> {
                    isRetryPayment = true
                }

                navigationInfo.isToReschedule -> {
                    isReschedule = true
                    isRescheduleFromCanceled = navigationInfo.isRescheduleFromCanceled
                    appointmentId = navigationInfo.currentAppointment.appointmentId
                }
            }
        }
    }

    /**
     * The first-booking path tags the source as "book". It is the only path that does not mark the
     * activity intent for a refresh.
     */
    private fun navigateAfterPayment(appointmentId: String?, lockedScheduleInfo: LockedScheduleInfo?) {
        val args = Bundle().apply {
            putString("source", "book")
            putSerializable("lock_schedule_info", lockedScheduleInfo)
            putString("arg_appointment_id", appointmentId)
        }
        Navigation.findNavController(binding.root).navigate(NavActions.payment_success, args)
    }

    private fun navigateToReschedule(
        lockedScheduleInfo: LockedScheduleInfo?,
        appointmentId: String?
    ) {
        // Sets the flag on the activity intent itself, so it remains on that intent after this
        // fragment navigates away.
        requireActivity().intent.putExtra("arg_refresh_appointment_details", true)
        val args = Bundle().apply {
            putString("source", "re_schedule")
            putSerializable("lock_schedule_info", lockedScheduleInfo)
            putString("arg_appointment_id", appointmentId)
            putBoolean("arg_is_reschedule_from_canceled", isRescheduleFromCanceled)
        }
        Navigation.findNavController(requireView()).navigate(NavActions.payment_success, args)
    }

    /**
     * Does nothing when isViewAvailable fails. The dialog is made non-cancelable so the user
     * cannot dismiss it while the JWT fetch is running.
     */
    private fun showLoadingDialog(tag: String) {
        if (isViewAvailable()) {
            dismissLoadingDialog()
            loadingDialog = ProgressDialogFragment.newInstance(getString(StringRes.loading_message))
            loadingDialog?.setCancelable(false)
            loadingDialog?.show(childFragmentManager, tag)
        }
    }

    /**
     * Returns true when the URI is handled here. Any other URI, including a missing navigate
     * block, returns false.
     */
    override fun handleJsCallback(jsCallBackResponse: JsCallBackResponse): Boolean {
        val uri = jsCallBackResponse.navigate?.uri
        return when (uri) {
            "wv_dismiss" -> {
                jsCallBackResponse.navigate?.let {
                    val payload = it.payload
                    // Success requires payload.TKflow.success to be true. Retries navigate with no
                    // arguments. Other paths read the appointment id from TKflow.result.id and the
                    // lock info from this fragment's arguments.
                    if (payload != null && payload.has("TKflow")) {
                        val flowResult = payload["TKflow"] as JsonObject
                        val success = flowResult["success"].asBoolean
                        if (success) {
                            if (isRetryPayment) {
                                val view = requireView()
                                Navigation.findNavController(view).navigate(NavActions.payment_success)
                                return true
                            }

                             val args = requireArguments()
                             val lockedScheduleInfo =
                                 args.getSerializable("lock_schedule_info") as LockedScheduleInfo?
                             val appointmentId = (payload["TKflow"] as JsonObject)
                                 .get("result").asJsonObject.get(
                                 "id"
                             ).asString

                             // Either reschedule flag sends the result through the reschedule path
                             // with its refresh flag.
                             if (isRescheduleFromCanceled || isReschedule) {
                                 navigateToReschedule(lockedScheduleInfo, appointmentId)
                             } else {
                                 navigateAfterPayment(appointmentId, lockedScheduleInfo)
                             }
                             return true
                        }
                    }
                }
                // Reached for a dismiss with no TKflow, or one whose success is false. The
                // callback is switched off around the press so the press reaches the activity
                // rather than WebView history, then switched back on for later presses.
                backPressedCallback.isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                backPressedCallback.isEnabled = true
                true
            }
            "kardia://slotSelection" -> {
                val args = Bundle().apply {
                    // The slot selection destination receives only the source "schedule", with no
                    // lock info or appointment id.
                    putString("source", "schedule")
                }
                Navigation.findNavController(binding.root).navigate(NavActions.slot_selection, args)
                true
            }
            else -> false
        }
    }

    fun showAlertDialog(
        tag: String?,
        alertIconType: ErrorDialogIcon,
        title: String,
        message: String,
        btnPositiveText: String,
        btnNegativeText: String,
        btnNeutralText: String,
        alertListener: AlertDialogListener?,
        btnPositiveBackground: Int
    ): AlertDialogFragment {
        // Builds a standard-style alert from the given icon, texts, listener and positive
        // background, plus a fixed 17 and ColorRes.alert_button_color. It is shown on the
        // activity's fragment manager, not childFragmentManager, and returned to the caller.
        val dialogFragment = AlertDialogFragment(
            activity,
            ErrorDialogStyle.STANDARD,
            alertIconType,
            title,
            message,
            17,
            btnPositiveBackground,
            ColorRes.alert_button_color,
            btnPositiveText,
            btnNegativeText,
            btnNeutralText,
            alertListener
        )
        dialogFragment.show(requireActivity().supportFragmentManager, tag)
        return dialogFragment
    }

    fun showPaymentErrorDialog(
        positiveButtonAlertListener: AlertDialogListener?
    ) {
        val alertIcon = ErrorDialogIcon.TRIANGLE_BANG_BLACK
        val title = requireActivity().getString(StringRes.web_page_error_title)
        val message = requireActivity().getString(StringRes.web_page_error_message)
        val positiveButtonText = requireActivity().getString(StringRes.web_page_error_button)
        // Only positive button text is supplied; the negative and neutral texts are passed as
        // empty strings.
        showAlertDialog(
            "WEB_PAGE_ERROR", alertIcon, title, message, positiveButtonText, "", "",
            positiveButtonAlertListener, DrawableRes.positive_button_background
        )
    }

    override fun onPaymentError() {
        showPaymentErrorDialog(object : AlertDialogListener() {
            override fun onPositive(view: View) {
                // The tap sends a back press only while the activity is present and not finishing.
                // That press reaches backPressedCallback first.
                if(activity != null && !requireActivity().isFinishing) {
                 activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }
        })
    }

    override fun onTerminate() {
        Timber.d("WebView terminate called")
        // Finishes the host activity directly rather than pressing back, so WebView history is
        // never consulted.
        if(activity != null && !requireActivity().isFinishing) {
            activity?.finish()
        }
    }

    override fun onProgressChanged(newProgress: Int) {
        // Hides the bar at 100 or above. Below that it shows the bar with the current value, so 42
        // sets progress to 42.
        if (newProgress >= 100) {
            binding.progressBar.visibility = View.GONE
        } else {
            binding.progressBar.visibility = View.VISIBLE
            binding.progressBar.progress = newProgress
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPaymentWebViewBinding.inflate(inflater, container, false)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        // Runs here, before onViewCreated starts the load, so the retry and reschedule flags are
        // set before any JavaScript callback can arrive.
        readNavigationInfo()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webViewUrl = viewModel.getWebViewUrl()
        // A null or empty URL finishes the whole activity, not just this fragment, and nothing is
        // loaded.
        if (webViewUrl.isNullOrEmpty()) {
            // Handle missing URL
            requireActivity().finish()
            return
        }
        // The arguments' bundle takes priority, and the view model's defaults apply only when that
        // bundle is absent.
        val queryParams = arguments?.getBundle("query_params") ?: viewModel.getDefaultQueryParams()

        val finalUrl = buildUrlWithParams(webViewUrl, queryParams)
        loadUrl(finalUrl)
    }
}
