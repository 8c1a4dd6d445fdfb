package webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evdabex.data.models.webview.JsCallBackResponse
import com.google.gson.Gson
import logging.Logger2

/**
 * Loads a web flow signed in with the user's token (sent as a bearer token) and joins the page to
 * its host: the page reads the payload and flow id through the "ok" bridge and reports back with
 * ok.performClick(json), which is parsed into a JsCallBackResponse and handed to the callback on
 * the main thread.
 */
class WebviewLoader(
    private val webview: WebView,
    private val callback: WebViewCallback,
    ctx: Context,
    private val accessToken: String?,
    private val payload: String?,
    private val flowId: String?
) {
    private val mainHandler = Handler(ctx.mainLooper)

    @SuppressLint("SetJavaScriptEnabled")
    fun load(url: String) {
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.webViewClient = FlowWebViewClient()
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                callback.onProgressChanged(newProgress)
            }
        }
        webview.addJavascriptInterface(Bridge(), "ok")
        val headers = if (accessToken.isNullOrEmpty()) emptyMap() else mapOf("Authorization" to "Bearer $accessToken")
        webview.loadUrl(url, headers)
    }

    private fun dispatch(json: String) {
        val response = try {
            Gson().fromJson(json, JsCallBackResponse::class.java)
        } catch (e: Exception) {
            Logger2.error(e, "$flowId: unreadable page message")
            return
        } ?: return
        if (!callback.handleJsCallback(response) && response.navigate?.terminate == true) {
            callback.onTerminate()
        }
    }

    private inner class Bridge {
        @JavascriptInterface
        fun getPayload(): String? = payload

        @JavascriptInterface
        fun getFlowId(): String? = flowId

        @JavascriptInterface
        fun performClick(json: String) {
            mainHandler.post { dispatch(json) }
        }
    }

    private inner class FlowWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            callback.onLoadingStarted()
        }

        override fun onPageFinished(view: WebView, url: String?) {
            callback.onLoadingFinished()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                Logger2.warn("$flowId: page failed to load: " + error.description)
                callback.onLoadingFinished()
                callback.onCloseRequested()
            }
        }
    }
}
