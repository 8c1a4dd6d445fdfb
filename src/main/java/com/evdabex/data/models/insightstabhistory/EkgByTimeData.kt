/*
 * Count of determinations for one colour at one hour of day.
 */
package com.evdabex.data.models.insightstabhistory

data class EkgByTimeData(val determinationColor: String, val determinationCount: Int, val hourOfTheDay: Int)
