/*
 * Turns an auto-overread flag and an unlock type string into one of three review order kinds.
 */
package com.evdabex.data.models

enum class ClinicianReviewOderType {
    MANUAL,
    AUTOMATIC,
    UNLOCK;

    companion object {
        fun getClinicianReviewOderType(isAutoOverread: Boolean?, unlockType: String?): ClinicianReviewOderType {
            return if (isAutoOverread == true) {
                AUTOMATIC
            } else if (unlockType.equals("KAIv2", true) || unlockType.equals("KAIv1", true)) {
                UNLOCK
            } else
                MANUAL
        }
    }
}
