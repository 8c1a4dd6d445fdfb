package app.review

import com.evdabex.aliveecg.R
import com.evdabex.data.models.ClinicianReviewOderType
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.getOverreadOrderType

/**
 * Picks the texts shown for a clinician review that is pending or complete. Automatic reviews
 * offer the learn-more screen while pending.
 */
object OverreadStateMapper {

    @JvmStatic
    fun toPendingState(order: OverreadOrder): Pending {
        val type = order.getOverreadOrderType()
        return Pending(
            verbiageId = if (type == ClinicianReviewOderType.AUTOMATIC) R.string.review_pending_verbiage_automatic else R.string.review_pending_verbiage,
            titleId = R.string.clinician_review_pending,
            messageId = if (type == ClinicianReviewOderType.AUTOMATIC) R.string.review_pending_message_automatic else R.string.clinician_review_sent,
            isLearnMoreBtnVisible = type == ClinicianReviewOderType.AUTOMATIC,
            clinicianReviewOderType = type,
        )
    }

    @JvmStatic
    fun toCompleteState(order: OverreadOrder): Complete {
        return Complete(
            verbiageId = R.string.review_complete_verbiage,
            titleId = R.string.review_complete_title,
            messageId = R.string.review_complete_message,
            clinicianReviewOderType = order.getOverreadOrderType(),
        )
    }
}
