package bppremium

import org.joda.time.DateTime

/**
 * The blood-pressure header of the premium history tab: counts for the current and prior 30-day
 * windows, the total, and the current window's average readings. Counts default to zero.
 */
data class BpHistoryPremiumData(
    var bpCount30Day: Int = 0,
    var bpCountPrior30Day: Int = 0,
    var totalBpCount: Int = 0,
    var currentDateTime: DateTime? = null,
    var pre30DayDateTime: DateTime? = null,
    var averageSystolic: Int = 0,
    var averageDiastolic: Int = 0
)
