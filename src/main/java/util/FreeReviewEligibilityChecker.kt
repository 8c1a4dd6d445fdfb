package util

import com.evdabex.aliveecg.EcgRecord

/** A recording qualifies for a free review when the user recorded it and it may be uploaded. */
class FreeReviewEligibilityChecker {
    fun isEligible(ecgRecord: EcgRecord): Boolean = ecgRecord.isRecordedByUser() && !ecgRecord.gdprBlocked
}
