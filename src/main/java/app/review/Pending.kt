/*
 * Holds three integer ids, a learn-more button visibility flag and a review order type, compared
 * by value.
 */
package app.review

import com.evdabex.data.models.ClinicianReviewOderType

data class Pending(
    val verbiageId          : Int,
    val titleId             : Int,
    val messageId           : Int,
    val isLearnMoreBtnVisible: Boolean,
    val clinicianReviewOderType   : ClinicianReviewOderType,
)
