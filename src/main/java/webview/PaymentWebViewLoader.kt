package webview

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evdabex.telekardia.models.webview.JsCallBackResponse
import com.google.gson.Gson
import timber.log.Timber

/**
 * Loads a payment page into the WebView, signed in with the JWT (sent as a bearer token) and told
 * its target and source ids as query parameters. The page's script calls ok.performClick(json);
 * each call is parsed as a JsCallBackResponse and handed to the callbacks on the main thread, and
 * one that they don't handle but that asks to terminate ends the page. A failed main-page load
 * reports a payment error, and a lost renderer ends the page.
 */
class PaymentWebViewLoader(
    private val webView: WebView,
    private val callbacks: PaymentWebViewCallbacks,
    private val activity: Activity,
    private val jwt: String?,
    private val targetId: String? = null,
    private val sourceId: String? = null
) {

    @SuppressLint("SetJavaScriptEnabled")
    fun loadUrl(url: String) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    Timber.e("payment page failed: %s", error.description)
                    callbacks.onPaymentError()
                }
            }

            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                callbacks.onTerminate()
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                callbacks.onProgressChanged(newProgress)
            }
        }
        webView.addJavascriptInterface(PageBridge(), "ok")

        val builder = Uri.parse(url).buildUpon()
        targetId?.let { builder.appendQueryParameter("targetId", it) }
        sourceId?.let { builder.appendQueryParameter("sourceId", it) }
        val headers = if (jwt.isNullOrEmpty()) emptyMap() else mapOf("Authorization" to "Bearer $jwt")
        webView.loadUrl(builder.build().toString(), headers)
    }

    private inner class PageBridge {
        @JavascriptInterface
        fun performClick(json: String) {
            val response = try {
                Gson().fromJson(json, JsCallBackResponse::class.java)
            } catch (e: Exception) {
                Timber.e(e, "unreadable payment page callback")
                null
            } ?: return
            activity.runOnUiThread {
                if (!callbacks.handleJsCallback(response) && response.navigate?.terminate == true) {
                    callbacks.onTerminate()
                }
            }
        }
    }
}
