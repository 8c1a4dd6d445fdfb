/*
 * Shows a plan-selection web page in a WebView and passes the product the page picks back into the
 * activity-scoped view model. onCreateView inflates the layout, configures the WebView, broadcasts
 * a request to hide the bottom navigation, then loads either the subscription URL with a query
 * token or a placeholder. PlanWebViewClient handles load and SSL failures and asks the view model
 * to refresh whenever a page finishes. ProgressChromeClient drives the progress bar.
 * ProductDataReceiver is called by page script, parses the JSON it receives into a Product, stores
 * it, and broadcasts whether parsing worked.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.data.models.Product
import com.google.gson.Gson
import app.ui.binding2.WebViewBinding
import app.util2.ClickListener
import logging.Logger2
import java.net.URLEncoder

class PlanSelectionWebViewFragment : Fragment() {

    /**
     * Scoped to the activity, so the product stored here and the web view data read in
     * onCreateView are shared with other fragments of the same activity.
     */
    private val viewModel: PurchaseKCPlanViewModel by activityViewModels()

    /**
     * Assigned in onCreateView; the inner clients read it, so they must not run before inflation.
     */
    private lateinit var binding: WebViewBinding



    private inner class PlanWebViewClient : WebViewClient() {

        /**
         * Checks connectivity on a load failure: with a connected network the page is blanked with
         * empty HTML, otherwise the no-network string is shown inside a minimal HTML body.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            val contextView = view.context
            val connectivityManager =
                contextView.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected) {
                view.loadData("", "text/html", "UTF-8")
            } else {
                view.loadData(
                    "<HTML><body>" + contextView.resources.getString(StringResources.noNetworkMessage) + "</body>" + "</HTML>",
                    "text/html",
                    "UTF-8"
                )
            }
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // Cancelling first aborts the load for every SSL error type; the dialog only informs
            // the user and gives no option to proceed.
            handler.cancel()
            val alertDialogBuilder = AlertDialog.Builder(context)
            // Primary error codes not listed below fall back to the title string as the message.
            var message: String?
            when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> message = getString(StringResources.sslNotYetValidMessage)
                SslError.SSL_EXPIRED -> message = getString(StringResources.sslExpiredMessage)
                SslError.SSL_IDMISMATCH -> message = getString(StringResources.sslIdMismatchMessage)
                SslError.SSL_UNTRUSTED -> message = getString(StringResources.sslUntrustedMessage)
                else -> message = getString(StringResources.sslErrorTitle)
            }
            alertDialogBuilder.setTitle(getString(StringResources.sslErrorTitle))
            alertDialogBuilder.setMessage(message)
            alertDialogBuilder.setNegativeButton(getString(StringResources.cancelButton)) { dialog, _ -> dialog.dismiss() }
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }

        override fun onPageFinished(view: WebView, url: String) {
            Logger2.debug("onPageFinished: Called")
            // Runs for every finished page, including the placeholder HTML loaded with loadData,
            // so a single visit can trigger more than one refresh.
            viewModel.triggerRefresh()
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            // Returning false lets this WebView load every navigation itself rather than handing
            // it to another app.
            return false
        }
    }

    private fun configureWebView(webView: WebView) {
        webView.webViewClient = PlanWebViewClient()
        webView.webChromeClient = ProgressChromeClient()
        // Passing true also clears disk-cached files, so the plan page is fetched again each time
        // the view is created.
        webView.clearCache(true)
        webView.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
        }
        // Page script reaches ProductDataReceiver under the name "ok", for example
        // ok.performClick(json).
        webView.addJavascriptInterface(ProductDataReceiver(), "ok")
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Clamped to 0..100; the bar fades out at 0 and 100 and is visible for any value in
            // between.
            val progress = newProgress.coerceIn(0, 100)
            if (progress == 0 || progress == 100) {
                binding.progressBar.animate().alpha(0f).start()
            } else {
                binding.progressBar.animate().alpha(1f).start()
            }
            binding.progressBar.progress = progress
            binding.progressBar.max = 100
        }
    }


    /**
     * Methods marked with JavascriptInterface are called by the WebView on a background thread,
     * not the main thread.
     */
    private inner class ProductDataReceiver {
        @JavascriptInterface
        fun performClick(json: String) {
            // An empty string is only logged and sends no broadcast, so listeners get no result at
            // all.
            if (json.isEmpty()) {
                Logger2.error("Error in product data")
            } else {
                try {
                    Logger2.info("performClick called:$json")
                    // Gson returns null for the JSON literal null, and the !! below then throws
                    // into the catch, so both malformed and null payloads broadcast false.
                    val product: Product? = Gson().fromJson<Product>(json, Product::class.java)
                    viewModel.setCurrentProduct(product!!)
                    // The broadcast's extra reports whether a product was stored, true on this
                    // path.
                    val ssenderIntent = Intent("handle_navigation_receiver")
                    ssenderIntent.putExtra("isProductDataReceivedCorrect", true)
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(ssenderIntent)
                } catch (e: Exception) {
                    val ssenderIntent = Intent("handle_navigation_receiver")
                    ssenderIntent.putExtra("isProductDataReceivedCorrect", false)
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(ssenderIntent)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebViewBinding.inflate(inflater, container, false)
        configureWebView(binding.webView)
        //Send intent to hide bottom nav bar
        val senderIntent = Intent("show_hide_nav_menu_receiver")
        senderIntent.putExtra("hideBottomNavigationButton", true)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(senderIntent)

        // The close icon finishes the whole host activity, not just this fragment.
        binding.imageView.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                requireActivity().finish()
            }
        })

        // The value is read once and not observed, so the view model's web view data must already
        // be set when this view is created.
        val expressViewData = viewModel.webViewDataLive.value
        expressViewData?.let {
            val subscriptionUrl = it.url
            val jwtToken = it.jwt
            // A missing URL or a missing token shows the placeholder page and skips the load.
            if (subscriptionUrl.isNullOrEmpty() || jwtToken.isNullOrEmpty()) {
                binding.webView.loadData(
                    "<HTML><body>Web view is under progress.Please try after sometime</body></HTML>",
                    "text/html",
                    "UTF-8"
                )
                return@let
            }

            // The token is appended as the first query parameter, so the URL must carry no query
            // of its own; for example, a token "a+b/c" is appended as "?jwtToken=a%2Bb%2Fc".
            val stringBuffer = StringBuffer(subscriptionUrl)
            stringBuffer.append(
                "?jwtToken=" + URLEncoder.encode(jwtToken, "UTF-8")
            )
            // Only the base URL is logged, without the token.
            Logger2.info("url:$subscriptionUrl")
            binding.webView.loadUrl(stringBuffer.toString())
        }
        return binding.root
    }
}
