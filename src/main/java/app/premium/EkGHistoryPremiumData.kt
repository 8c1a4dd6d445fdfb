/*
 * Input to EkgHistoryViewHolder.bind: 30-day, prior 30-day and total counts, range bounds and an
 * optional breakdown.
 */
package app.premium

import org.joda.time.DateTime

data class EkGHistoryPremiumData (
    var ekgCount30Day: Int = 0,
    var ekgCountPrior30Day: Int = 0,
    var totalEKGCount: Int = 0,
    var currentDateTime: DateTime? = null,
    var pre30DayDateTime: DateTime? = null,
    var premiumDeterminationBreakDown: List<DeterminationData>? = null
)
