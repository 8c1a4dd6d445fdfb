/*
 * Shows a web page inside a fragment. The address comes from the fragment arguments or, failing
 * that, from a campaign looked up by name in the A/B testing view model, and optional query
 * parameters are appended to it. Loading waits on a JWT request: a loading dialog shows while the
 * request is pending, success hands the token and any payload to a WebviewLoader, and an error
 * backs out of the screen. The fragment is the loader's callback, so it drives a progress bar and
 * message dialog, closes on fatal errors and routes a few navigate URIs sent from page scripts.
 * Back presses step through web history before they leave the screen.
 */
package com.evdabex.commonresources.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.navArgs
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppStrings
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity
import com.evdabex.aliveecg.kardiav2.viewmodel.ABTestingViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ConsumerJwtViewModel
import com.evdabex.data.models.webview.JsCallBackResponse
import databinding.AppWebViewBinding
import com.evdabex.commonresources.ui.CustomDialog
import logging.Logger2
import app.alrirex.BasicTourNavigation
import common.ApiResult
import app.dialog2.ProgressDialog2
import dialogs.DialogUtils
import webview.WebViewCallback
import webview.WebviewLoader

class AppWebViewFragment : Fragment(), WebViewCallback {

    private val navArgs: AppWebViewArgs by navArgs()

    val abTestingViewModel: ABTestingViewModel by viewModels()

    val consumerJwtViewModel: ConsumerJwtViewModel by viewModels()

    lateinit var binding: AppWebViewBinding

    /**
     * Starts enabled so back walks WebView history first. When history is exhausted, it disables
     * itself and re-dispatches the press so the next handler runs; only the wv_dismiss branch of
     * handleJsCallback turns it back on.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(enabled = true) {
        override fun handleOnBackPressed() {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                isEnabled = false
                // The press is re-dispatched only while the host activity exists and is not
                // already finishing.
                activity?.takeIf { !it.isFinishing }?.let {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }

    companion object {
        private const val VISIBILITY_GONE = 8
    }

    // Appends every non-null bundle entry to the url as a query parameter
    private fun buildUrl(url: String, params: Bundle?): String {
        // A null or empty bundle returns the url unchanged.
        if (params == null || params.isEmpty) return url

        val uriBuilder = Uri.parse(url).buildUpon()
        // For example, a bundle holding a=1 and b=null adds only a=1, and non-string values are
        // written through toString.
        params.keySet().forEach { key ->
            params[key]?.let { value ->
                uriBuilder.appendQueryParameter(key, value.toString())
            }
        }
        return uriBuilder.build().toString()
    }

    private fun loadUrl(webViewUrl: String) {
        // The observer is registered before requestJwtToken, so it sees every state the request
        // emits, and it lives as long as the view does; each Success state builds a new loader.
        consumerJwtViewModel.jwtResult.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ApiResult.Loading -> {
                    ProgressDialog2.show(
                        fragmentManager = childFragmentManager,
                        tag = "jwt_loading_tag",
                        false
                    )
                }
                is ApiResult.Success -> {
                    WebviewLoader(
                        webview = binding.webView,
                        callback = this,
                        ctx = requireActivity(),
                        accessToken = state.data?.jwt,
                        flowId = arguments?.getString("payloadMessageID") ?: navArgs.payloadMessageId,
                        payload = arguments?.getString("payload") ?: navArgs.payload
                    ).load(webViewUrl)

                    ProgressDialog2.dismiss(
                        fragmentManager = childFragmentManager,
                        tag = "jwt_loading_tag"
                    )
                }
                is ApiResult.Error -> {
                    // On error the loading dialog is closed and the screen is left through a back
                    // dispatch, which still passes through onBackPressedCallback while it is
                    // enabled.
                    ProgressDialog2.dismiss(childFragmentManager, "jwt_loading_tag")
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        }
        consumerJwtViewModel.requestJwtToken()
    }

    private fun hideProgressDialog() {
        // The dialog is touched only while the host activity exists and is neither finishing nor
        // destroyed.
        if (isViewAvailable()) {
            ProgressDialog2.dismiss(
                fragmentManager = childFragmentManager,
                tag = "ProgressDialog"
            )
        }
    }

    private fun isViewAvailable(): Boolean {
        // Any exception while reading the activity state is logged and treated as unavailable.
        return try {
            val activityValue = activity
            activityValue != null && !activityValue.isFinishing && !activityValue.isDestroyed
        } catch (e: Exception) {
            Logger2.error("isViewAvailable: Exception - ${e.message}")
            false
        }
    }

    private fun showProgressDialog() {
        if (isViewAvailable()) {
            ProgressDialog2.show(
                fragmentManager = childFragmentManager,
                message = getString(AppStrings.progress_dialog_message),
                tag = "ProgressDialog"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AppWebViewBinding.inflate(inflater, container, false)
        // Registering with viewLifecycleOwner removes the callback when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val campaignName = arguments?.getString("campaign_name") ?: navArgs.campaignName
        // An explicit webview_url wins; otherwise the url comes from the matching campaign, and it
        // is null when no campaign matches.
        val webViewUrl = arguments?.getString("webview_url")
            ?: abTestingViewModel.findWebViewCampaign(campaignName)?.url

        // With no usable address, the whole host activity finishes instead of showing an empty
        // page.
        if (webViewUrl.isNullOrEmpty()) {
            requireActivity().finish()
        } else {
            val queryParams = arguments?.getBundle("query_params") ?: navArgs.queryParams
            val finalUrl = buildUrl(webViewUrl, queryParams)
            loadUrl(finalUrl)
        }
    }

    override fun onLoadingStarted() {
        showProgressDialog()
    }

    override fun onCloseRequested() {
        // Clicking the dialog finishes the activity unless it is already finishing.
        DialogUtils.showErrorDialog(
            activity,
            object : CustomDialog.DialogClickListener { override fun onClick(view: View) {
                if (activity?.isFinishing?.not() == true) {
                    activity?.finish()
                }
            } }
        )
    }

    override fun onTerminate() {
        Logger2.info("WebView terminate called")
        activity?.takeIf { !it.isFinishing }?.finish()
    }

    override fun onProgressChanged(progress: Int) {
        // At 100 or more the bar is hidden; below that it is shown with the current value, so 40
        // shows a bar at 40.
        if (progress >= 100) {
            binding.progressBar.visibility = VISIBILITY_GONE
        } else {
            binding.progressBar.run {
                visibility = View.VISIBLE
                this.progress = progress
            }
        }
    }

    override fun onLoadingFinished() {
        hideProgressDialog()
    }

    override fun handleJsCallback(jsCallBackResponse: JsCallBackResponse) : Boolean{
        // Returns true when the URI was handled here and false so the caller can process it; a
        // null navigate or uri falls to the else branch.
        when (jsCallBackResponse.navigate?.uri) {
            "wv_dismiss" -> {
                // Disabling the callback around the dispatch makes this press skip web history and
                // reach the next handler, and it is re-enabled afterwards.
                onBackPressedCallback.isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                onBackPressedCallback.isEnabled = true
                return true
            }
            "kardia://shopDevice" -> {
                // Opens the container activity with the shop flag, sends a local "onboarding"
                // broadcast, then finishes this activity.
                val intent = Intent(requireContext(), FragmentContainerActivity::class.java)
                intent.putExtra("shop", true)
                startActivity(intent)
                LocalBroadcastManager.getInstance(AliveECGApp.getAppContext()).sendBroadcast(Intent("onboarding"))
                activity?.finish()
                return true
            }
            "kardia://kctour" -> {
                // Opens the diary screen, then finishes the current activity so that back does not
                // return here.
                BasicTourNavigation.startKcTour(requireContext(), BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT)
                requireActivity().finish()
                return true
            }
            else -> return false
        }
    }
}
