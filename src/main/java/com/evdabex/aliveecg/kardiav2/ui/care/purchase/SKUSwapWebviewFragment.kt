/*
 * Hosts a web-based plan swap flow inside a WebView, taking the URL and JWT from a
 * PurchaseKCPlanViewModel that is shared with the host activity. onCreateView either shows a
 * placeholder page when the URL or token is empty, or hands the WebView to WebviewLoader. It
 * passes a flow-tagged URL and a JSON payload with the selected product, price details, current
 * product id and billing date. WebviewLoader then reports back through the WebViewCallback
 * methods: loading start and finish toggle a progress dialog tagged "ProgressDialog", and progress
 * updates drive the inline bar. Close, terminate or a "wv_dismiss" JS callback finish the host
 * activity.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import alerts.AlertDialogs
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.data.models.purchase.WebviewFlowPayload
import com.evdabex.data.models.webview.JsCallBackResponse
import com.google.gson.Gson
import databinding.SkuSwapWebviewBinding
import app.dialog2.ProgressDialog2
import dialogs.DialogUtils
import logging.Logger2
import app.util2.DateTimeUtil
import webview.WebViewCallback
import webview.WebviewLoader

class SKUSwapWebviewFragment : Fragment(), WebViewCallback {

    private lateinit var binding: SkuSwapWebviewBinding

    /**
     * The ViewModel is scoped to the activity, so this fragment reads webViewData and
     * selectedProduct that were set elsewhere in the same activity.
     */
    private val viewModel: PurchaseKCPlanViewModel by createViewModelLazy(
        PurchaseKCPlanViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras },
        { requireActivity().defaultViewModelProviderFactory }
    )
    /**
     * It is enabled from construction, so while registered it consumes every back press. It is
     * tied to viewLifecycleOwner and is dropped when the view is destroyed.
     */
    private val backPressCallback = BackButtonCallback()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SkuSwapWebviewBinding.inflate(inflater, container, false)

        // When webViewData is null, nothing is loaded and the WebView stays blank, and the back
        // callback is not registered.
        val planSelectionDataModel = viewModel.webViewDataLive.value
        if (planSelectionDataModel != null) {
            if (planSelectionDataModel.url.isEmpty() || planSelectionDataModel.jwt.isEmpty()) {
                binding.plansWebView.loadData(
                    "<HTML><body>Web view is under progress.Please try after sometime</body></HTML>",
                    "text/html",
                    "UTF-8"
                )
                // This early return skips registering the back callback, so back presses behave
                // normally on the placeholder page.
                return binding.root
            } else {
                val newUrl = buildFlowUri(planSelectionDataModel.url)
                Logger2.debug("planSelectionDataUrl:" + newUrl)
                WebviewLoader(
                    webview = binding.plansWebView,
                    callback = this@SKUSwapWebviewFragment,
                    ctx = binding.plansWebView.context,
                    accessToken = planSelectionDataModel.jwt,
                    payload = buildPayloadJson(),
                    flowId = "sku_swap_flow"
                ).load(newUrl.toString())
            }
        } else {
            return binding.root
        }

        // Disable back button press
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, backPressCallback
        )
        return binding.root
    }

    private fun buildPayloadJson(): String {
        val priceDetails = CarePurchase.getSubscriptionSavings()
        val status = UserProfile.load().planStatus
        // nextBillingDate is preferred, then subscriptionEndsAt is used, and when both are missing
        // (or status is null) the date is an empty string.
        val newNextBillingDateStr = if (status?.nextBillingDate != null) {
            Logger2.debug("Next billing date: " + status.nextBillingDate)
            DateTimeUtil.getDateDDMMMYYYY(status.nextBillingDate)
        } else if (status?.subscriptionEndsAt != null) {
            Logger2.debug("Next billing date is null")
            DateTimeUtil.getDateDDMMMYYYY(status.subscriptionEndsAt)
        } else {
            ""
        }
        val cartId = status?.currentProductID
        // When selectedProduct is null, the let yields null and Gson serializes it as the literal
        // string "null", not an object.
        return Gson().toJson(
            viewModel.getSelectedProduct()?.let {
                WebviewFlowPayload(
                    it,
                    priceDetails.first,
                    cartId,
                    newNextBillingDateStr
                )
            }
        )
    }

    /**
     * This runs only while isViewAvailable holds, so a finishing or destroyed activity's fragment
     * manager is never touched. The tag must match the one used in showProgressDialog.
     */
    private fun dismissProgressDialog() {
        // Safely dismiss the progress dialog if the view is available
        if (isViewAvailable()) {
            activity?.let { safeActivity ->
                ProgressDialog2.dismiss(safeActivity.supportFragmentManager, "ProgressDialog")
            }
        }
    }

    // Checks that the host activity is present, not finishing and not destroyed
    private fun isViewAvailable(): Boolean {
        var isViewAvailable: Boolean
        try {
            // Safely check if activity is not null and not finishing
            val currentActivity = activity
            isViewAvailable = currentActivity != null && !currentActivity.isFinishing

            // Additional safety check for destroyed activity
            if (isViewAvailable) {
                // activity is read again here, so if it became null in between, the comparison
                // with false fails and the result is false.
                isViewAvailable = activity?.isDestroyed == false
            }
        } catch (ex: Exception) {
            // Log the exception for debugging purposes
            Logger2.warn("isViewAvailable: Exception - " + ex.message)
            isViewAvailable = false
        }
        return isViewAvailable
    }

    private fun showProgressDialog() {
        activity?.let {
            val fm = it.supportFragmentManager
            if (fm != null) {
                ProgressDialog2.show(fm, getString(AppStrings.progress_dialog_message), "ProgressDialog")
            }
        }
    }

    override fun onLoadingStarted() {
        showProgressDialog()
    }

    override fun onCloseRequested() {
        // Only the confirmation's click finishes the activity, and no result code is set on this
        // path.
        DialogUtils.showExitConfirmation(activity, object : AlertDialogs.OnAlertDialogClickListener {
            override fun clicked(view: View) {
                if (activity?.isFinishing == false) {
                    activity?.finish()
                }
            }
        })
    }

    override fun onTerminate() {
        Logger2.debug("WebView terminate called")
        if (activity?.isFinishing == false) {
            // Of the paths shown that finish the activity, only this one sets RESULT_OK before
            // finishing.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish() // We are done with the webview
        }
    }

    override fun onLoadingFinished() {
        dismissProgressDialog()
    }

    override fun onProgressChanged(progress: Int) {
        // At 100 or above the bar is hidden. Below that it is shown with the value; for example,
        // 40 shows the bar at 40.
        if (progress >= 100) {
            binding.progressBar.visibility = View.GONE
        } else {
            binding.progressBar.visibility = View.VISIBLE
            binding.progressBar.progress = progress
        }
    }

    /**
     * Returns true only when navigate.type is "callback_id" and navigate.uri is "wv_dismiss", both
     * compared case-insensitively. Other callback_id messages, other types, or a null navigate
     * return false, because equals on a null receiver with a non-null argument is false. Any
     * Throwable is logged and reported as unhandled.
     */
    override fun handleJsCallback(jsCallBackResponse: JsCallBackResponse): Boolean {
        var handled = false

        try {
            if (jsCallBackResponse.navigate?.type.equals(
                    "callback_id", ignoreCase = true
                )
            ) {
                // Close the screen when the page asks to dismiss the web view
                if (jsCallBackResponse.navigate?.uri.equals(
                        "wv_dismiss", ignoreCase = true
                    )
                ) {
                    handled = true
                    // This finishes the activity without setting a result code.
                    activity?.finish()
                }
                return handled
            }
        } catch (t: Throwable) {
            Logger2.error(t, "onPerformClick: failed")
        }
        return false
    }

    private fun buildFlowUri(baseUrl: String): Uri {
        return Uri.parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("flowId", "sku_swap_flow")
            .build()
    }

    /**
     * Custom OnBackPressedCallback that ignores back button presses.
     */
    private class BackButtonCallback : OnBackPressedCallback(true) {
        /**
         * The press is consumed here, so the activity is never popped by back while the callback
         * is registered.
         */
        override fun handleOnBackPressed() {
            // Ignore back button press - do nothing
            Logger2.warn("Back button disabled")
        }
    }
}
