package utils

import analytics.AnalyticsTracker
import com.evdabex.data.models.Product

/** Purchase-flow analytics events, sent through AnalyticsTracker. */
object AnalyticsLogger {
    fun logScreen(screenName: String, eventName: String, product: Product?) {
        AnalyticsTracker.logEventWithProperties(eventName, mapOf<String, Any>("Screen" to screenName, "Product" to (product?.productID ?: "")))
    }

    fun logEvent(eventName: String, isTrial: Boolean) {
        AnalyticsTracker.logEventWithProperties(eventName, mapOf<String, Any>("Trial" to isTrial))
    }
}
