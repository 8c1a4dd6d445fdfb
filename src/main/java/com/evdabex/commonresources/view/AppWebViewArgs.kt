package com.evdabex.commonresources.view

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The web page screen's navigation arguments: the campaign whose page to open, the payload for the
 * page with its message id, and the query parameters added to the page's address.
 */
class AppWebViewArgs(
    val campaignName: String?,
    val payloadMessageId: String?,
    val payload: String?,
    val queryParams: Bundle?
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AppWebViewArgs {
            bundle.classLoader = AppWebViewArgs::class.java.classLoader
            return AppWebViewArgs(
                bundle.getString("campaignName"),
                bundle.getString("payloadMessageId"),
                bundle.getString("payload"),
                bundle.getBundle("queryParams")
            )
        }
    }
}
