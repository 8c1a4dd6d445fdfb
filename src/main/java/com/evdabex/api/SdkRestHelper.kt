package com.evdabex.api

import androidx.annotation.RestrictTo
import com.evdabex.rest.RestController
import okhttp3.logging.HttpLoggingInterceptor

/**
 * A class for setting up the base Rest connection to the SdkWebapp API.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class SdkRestHelper(
    server: EvdaBexServer, sdkVersion: String?, deviceId: String?, bundleId: String?,
    useIoScheduler: Boolean, customURL: String) {

    private val baseUrl: String
    private val restController: RestController

    /**
     * A non-empty customURL overrides server entirely and keeps logging at NONE; so does the host's
     * own server (its "app_server" property) where it names one. With an empty customURL,
     * staging and development servers log full bodies. Production servers and any unlisted value
     * log nothing, and unlisted values fall back to global production.
     */
    init {
        var level = HttpLoggingInterceptor.Level.NONE
        var url = customURL.ifEmpty { System.getProperty("app_server")?.let { "$it/" } ?: "" }
        if (url.isEmpty()) {
            url = GLOBAL_PRODUCTION_URL
            when (server) {
                EvdaBexServer.STAGING_GLOBAL -> {
                    level = HttpLoggingInterceptor.Level.BODY
                    url = GLOBAL_STAGING_URL
                }
                EvdaBexServer.PRODUCTION_US -> url = US_PRODUCTION_URL
                EvdaBexServer.PRODUCTION_EU -> url = EU_PRODUCTION_URL
                EvdaBexServer.STAGING_US -> {
                    level = HttpLoggingInterceptor.Level.BODY
                    url = US_STAGING_URL
                }
                EvdaBexServer.STAGING_EU -> {
                    level = HttpLoggingInterceptor.Level.BODY
                    url = EU_STAGING_URL
                }
                EvdaBexServer.DEVELOPMENT_US -> {
                    level = HttpLoggingInterceptor.Level.BODY
                    url = US_DEVELOPMENT_URL
                }
                EvdaBexServer.DEVELOPMENT_EU -> {
                    level = HttpLoggingInterceptor.Level.BODY
                    url = EU_DEVELOPMENT_URL
                }
                else -> {}
            }
        }

        this.baseUrl = url
        restController = SdkRestController(sdkVersion, deviceId, bundleId, useIoScheduler,
            HttpLoggingInterceptor().setLevel(level))
        // The service is registered here once, so getApi returns an instance bound to the URL
        // chosen above.
        restController.installWebService(url, SdkWebapp::class.java)
    }

    /**
     * Returns a `retrofit` SdkWebapp instance that can be used to access the SdkWebapp API.
     *
     * @return an implementation of the SdkWebapp API
     */
    fun getApi(): SdkWebapp {
        return restController.getWebService(SdkWebapp::class.java)
    }

    /**
     * Each base URL ends in '/', which Retrofit requires for resolving relative endpoint paths.
     */
    companion object {
        private const val GLOBAL_PRODUCTION_URL = "https://global-kardia-production.evdabex.com/"
        private const val GLOBAL_STAGING_URL = "https://global-kardia-staging.evdabex.com/"

        private const val US_STAGING_URL = "https://us-kardia-staging.evdabex.com/"
        private const val US_PRODUCTION_URL = "https://us-kardia-production.evdabex.com/"
        private const val US_DEVELOPMENT_URL = "https://us-kardia-k8s.development.evdabex.net/"
        private const val EU_STAGING_URL = "https://eu-kardia-staging.evdabex.com/"
        private const val EU_PRODUCTION_URL = "https://eu-kardia-production.evdabex.com/"
        private const val EU_DEVELOPMENT_URL = "https://eu-kardia-k8s.development.evdabex.net/"
    }
}
