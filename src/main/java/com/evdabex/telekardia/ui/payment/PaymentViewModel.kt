package com.evdabex.telekardia.ui.payment

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The payment web page's navigation arguments: the page's URL, the query parameters it gets when
 * the caller passes none, and the target and source ids handed on to the page.
 */
class PaymentViewModel(
    private val webViewUrl: String?,
    private val defaultQueryParams: Bundle?,
    private val targetId: String?,
    private val sourceId: String?
) : NavArgs {

    fun getWebViewUrl(): String? = webViewUrl

    fun getDefaultQueryParams(): Bundle? = defaultQueryParams

    fun getTargetId(): String? = targetId

    fun getSourceId(): String? = sourceId

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PaymentViewModel {
            bundle.classLoader = PaymentViewModel::class.java.classLoader
            return PaymentViewModel(
                bundle.getString("web_view_url"),
                bundle.getBundle("default_query_params"),
                bundle.getString("target_id"),
                bundle.getString("source_id")
            )
        }
    }
}
