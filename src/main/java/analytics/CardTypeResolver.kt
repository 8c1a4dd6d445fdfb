package analytics

import com.evdabex.aliveecg.UserProfile

/**
 * Picks which Kardia Care upsell card the user sees, from the features the stored profile has.
 * An ordinal of [CardType] may also be passed between screens to pick a card directly.
 */
object CardTypeResolver {
    enum class CardType { BASIC, AIV2, CLINICIAN_REVIEW, KARDIA_CARD }

    /**
     * The Kardia Card offer comes first, then the AI determinations, then clinician review;
     * a profile with none of these sees the basic card.
     */
    @JvmStatic
    fun getCardType(): CardType {
        val profile = UserProfile.load()
        return when {
            profile.kardiaCardEnabled -> CardType.KARDIA_CARD
            profile.aiv2 -> CardType.AIV2
            profile.clinicianReviewPromotion -> CardType.CLINICIAN_REVIEW
            else -> CardType.BASIC
        }
    }

    /** The card type with the given ordinal. */
    @JvmStatic
    fun getCardTypeAt(ordinal: Int): CardType = CardType.values()[ordinal]

    val cardTypeSummary: CardType
        get() = getCardType()
}
