package webview

import com.evdabex.telekardia.models.webview.JsCallBackResponse

/**
 * What PaymentWebViewLoader reports from a payment page: the page's script callbacks (true when
 * handled), a failed load, the end of the page's renderer, and load progress from 0 to 100.
 */
interface PaymentWebViewCallbacks {
    fun handleJsCallback(jsCallBackResponse: JsCallBackResponse): Boolean
    fun onPaymentError()
    fun onTerminate()
    fun onProgressChanged(newProgress: Int)
}
