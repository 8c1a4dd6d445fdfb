/*
 * Holds three integer ids and a review order type as a value-equal data class.
 */
package app.review

import com.evdabex.data.models.ClinicianReviewOderType

data class Complete(
    val verbiageId          : Int,
    val titleId             : Int,
    val messageId           : Int,
    val clinicianReviewOderType   : ClinicianReviewOderType,
)
