package webview

import com.evdabex.data.models.webview.JsCallBackResponse

/**
 * What a WebviewLoader reports back to the screen that hosts its web view.
 */
interface WebViewCallback {
    fun onLoadingStarted()
    fun onLoadingFinished()
    fun onProgressChanged(progress: Int)

    /** The page could not be shown; the host asks the user before it leaves. */
    fun onCloseRequested()

    /** The page has finished its flow and asks the host to end the web view. */
    fun onTerminate()

    /** Returns true when the host handled the message itself. */
    fun handleJsCallback(jsCallBackResponse: JsCallBackResponse): Boolean
}
