package sdk.ekg.repository

/**
 * Utility for constructing fully-qualified URLs to web resources.
 */
object WebUrls {

    /**
     * Build a full URL by prepending the base URL to a relative path.
     */
    fun buildUrl(url: String) = "https://www.vendor.example/$url"
}
