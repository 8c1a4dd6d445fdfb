package app.data

/**
 * The subscription-end dialog that SubscriptionEndTypeViewModel asks the diary to show, and that
 * KardiaMembershipDialogs.showSubscriptionEnd shows.
 */
enum class SubscriptionEndType {
    ServiceEnd,
    ServiceEndKc,
    Upgrade,
    None
}
