/*
 * Shows a web page in a WebView, loaded from the url extra with the jwtToken extra added as a
 * query parameter. Pages can call back into the app through a JavaScript bridge that routes
 * strings to DeeplinkRouter. start launches the activity with both extras, and onCreate reads them
 * only when no saved WebView state can be restored. SslWebViewClient replaces failed or untrusted
 * loads with a message page or a dialog, and ProgressWebChromeClient drives the progress bar.
 * Closing through back or the toolbar button always returns RESULT_OK with an empty intent.
 */
package com.evdabex.fcm

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import databinding.ActivityWebViewBinding
import logging.Logger2
import app.util2.ClickListener
import java.net.URLEncoder

class InAppMessagingWebViewActivity : BaseActivity() {
    lateinit var binding: ActivityWebViewBinding
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView(webView: WebView) {
        // The clients are installed before any load, so the first page already gets error handling
        // and progress updates.
        webView.webViewClient = SslWebViewClient()
        webView.webChromeClient = ProgressWebChromeClient()
        // Passing true also clears disk cache files, so each page is fetched fresh.
        webView.clearCache(true)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        // Pages reach this object as window.ok. performClick runs on a WebView background thread,
        // not the UI thread, and passes the page's string to DeeplinkRouter with this activity.
        webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun performClick(action: String) {
                Logger2.info("performClick called:$action")
                DeeplinkRouter.handleUrl(action, this@InAppMessagingWebViewActivity)
            }
        }, "ok")
    }

    public override fun onBackPressed() {
        val intent = Intent()
        // The result is set before super finishes the activity, so the caller sees RESULT_OK.
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the WebView's back/forward history so onCreate can restore it instead of
        // reloading.
        binding.activityWebView.saveState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        findViewById<View>(ResourceIds.webViewProgress).visibility = View.GONE
        val v = binding.activityWebView
        configureWebView(v)
        binding.toolbar.closeButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val intent = Intent()
                setResult(RESULT_OK, intent)
                finish()
            }
        })


        // The page is loaded on first creation, or when the WebView state cannot be restored on
        // recreation.
        if (savedInstanceState == null || binding.activityWebView.restoreState(savedInstanceState) == null) {
            val url = intent.getStringExtra("url")
            val jwtToken = intent.getStringExtra("jwtToken")
            // A missing or empty url or token shows an inline placeholder page instead of loading.
            if (url == null || url.isEmpty() || jwtToken == null || jwtToken.isEmpty()) {
                binding.activityWebView.loadData("<HTML><body>Web view is under progress.Please try after sometime</body></HTML>", "text/html", "UTF-8")
            } else {
                val finalUrl = StringBuffer(url)
                // The token is URL-encoded as UTF-8. Example: url X and token "a b+c" load
                // X?jwtToken=a+b%2Bc.
                finalUrl.append("?jwtToken=" + URLEncoder.encode(jwtToken, "UTF-8"))
                // the token is left out of the log
                Logger2.info("url:$url")
                binding.activityWebView.loadUrl(finalUrl.toString())
            }
        }
    }

    private inner class SslWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning false lets the WebView load every navigation itself, without leaving the
            // activity.
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            //webview loaded
            Logger2.debug("onPageFinished: Called")
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            val ctx = view.context
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = cm.activeNetworkInfo
            val isConnected = activeNetwork != null && activeNetwork.isConnected
            // While online, a failed load is replaced by a blank page. Offline, the
            // noConnectionMessage string is shown instead.
            if (isConnected) {
                view.loadData("", "text/html", "UTF-8")
            } else {
                view.loadData("<HTML><body>" + ctx.resources.getString(StringResources.noConnectionMessage) + "</body></HTML>", "text/html", "UTF-8")
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            // cancel stops the load before the dialog appears, so the page never continues past a
            // certificate error.
            handler.cancel()
            val dialogBuilder = AlertDialog.Builder(this@InAppMessagingWebViewActivity)
            var message = getString(StringResources.sslErrorTitle)
            // Error codes not listed keep the generic sslErrorTitle text as the message.
            message = when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> getString(StringResources.sslNotYetValidMessage)
                SslError.SSL_EXPIRED -> getString(StringResources.sslExpiredMessage)
                SslError.SSL_IDMISMATCH -> getString(StringResources.sslIdMismatchMessage)
                SslError.SSL_UNTRUSTED -> getString(StringResources.sslUntrustedMessage)
                else -> message
            }
            dialogBuilder.setTitle(getString(StringResources.sslErrorTitle))
            dialogBuilder.setMessage(message)
            // The dialog's only button just dismisses it, leaving the cancelled page and the
            // activity open.
            dialogBuilder.setNegativeButton(getString(StringResources.sslCancelButton)) { dialog, _ ->
                dialog.dismiss()
            }
            val alertDialog = dialogBuilder.create()
            alertDialog.show()
        }
    }

    private inner class ProgressWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            var progress = newProgress
            // Progress is clamped to 0..100. Example: 150 becomes 100 and fades the bar out.
            if (progress < 0) {
                progress = 0
            }
            if (progress > 100) {
                progress = 100
            }
            // At 0 or 100 the bar fades to invisible. Any value in between fades it back in.
            if (progress == 0 || progress == 100) {
                binding.progressBar.animate().alpha(0f).start()
            } else {
                binding.progressBar.animate().alpha(1f).start()
            }
            binding.progressBar.progress = progress
            binding.progressBar.max = 100
        }
    }

    companion object {
        fun start(context: Context, url: String, jwtToken: String) {
            val intent = Intent(context, InAppMessagingWebViewActivity::class.java)
            // NEW_TASK lets callers start this from a non-activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("url", url)
            intent.putExtra("jwtToken", jwtToken)
            context.startActivity(intent)
        }
    }
}
