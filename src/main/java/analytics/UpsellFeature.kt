package analytics

/**
 * The feature that sent the user to the upsell, named by its analytics screen label.
 */
enum class UpsellFeature(val screenName: String) {
    INNER_CIRCLE(AnalyticsTracker.innerCircleLabel)
}
