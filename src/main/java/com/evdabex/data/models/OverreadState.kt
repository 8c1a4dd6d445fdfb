package com.evdabex.data.models

import java.util.Locale

enum class OverreadState(val stateValue: String) {
    /**
     * Awaiting an overread
     */
    AWAITING_OVERREAD("awaiting_overread"),

    /**
     * Already purchased
     */
    PAID("paid"),

    /**
     * User has not purchased yet
     */
    WAITING_FOR_PAYMENT("awaiting_payment"),

    /**
     * Overread is complete
     */
    COMPLETE("complete"),

    /**
     * Empty stateValue, so an empty-string input also maps here.
     */
    UNKNOWN("")
    ;

    companion object {
        /**
         * Matches by stateValue, not by name, after lowercasing with Locale.ROOT; null or
         * unmatched input yields UNKNOWN.
         */
        fun getOverreadStateFromValue(stateValue: String?): OverreadState {
            return values().firstOrNull { it.stateValue == stateValue?.lowercase(Locale.ROOT) }
                ?: OverreadState.UNKNOWN
        }
    }
}
