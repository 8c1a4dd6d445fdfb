/*
 * Maps trial status strings to three states. fromString matches case-insensitively, so "Active"
 * gives ACTIVE, while null or unknown text falls back to EXPIRED.
 */
package com.evdabex.data.models

/**
 * Enum representing possible trial states in the application
 * @property state String representation of the trial state
 */
enum class TrialState(val state: String) {
    ACTIVE("active"), EXPIRED("expired"), SUBSCRIBED("subscribed");

    fun isActive(): Boolean {
        return this == ACTIVE
    }

    fun isActiveOrSubscribed(): Boolean {
        // SUBSCRIBED passes here but not in isActive.
        return this == ACTIVE || this == SUBSCRIBED
    }

    companion object {
        /**
         * Converts string value to corresponding TrialState enum
         * @param value String representation of trial state
         * @return Corresponding TrialState enum, defaults to EXPIRED if not found
         */
        fun fromString(value: String?): TrialState =
            entries.find { it.state.equals(value, ignoreCase = true) } ?: EXPIRED
    }
}
