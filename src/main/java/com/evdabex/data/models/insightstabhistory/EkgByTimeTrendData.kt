/*
 * Hourly determination count like EkgByTimeData, but with no colour field.
 */
package com.evdabex.data.models.insightstabhistory

data class EkgByTimeTrendData(val determinationCount: Int, val hourOfTheDay: Int)
