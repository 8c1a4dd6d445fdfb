package com.evdabex.aliveecg

/**
 * Keeps the tour's progress flags (0 not started, 1 showing, 2 done) in the default preferences;
 * the boolean picks the flag of a tour that was opened from the tour screen or the other one.
 */
class TourFlagRepository {
    fun readFromTourFlag(fromTour: Boolean): Int =
        AppPreferencesActivity.getDefaultPrefs().getInt(key(fromTour), 0)

    fun setFromTourFlag(fromTour: Boolean, value: Int) {
        AppPreferencesActivity.getDefaultPrefs().edit().putInt(key(fromTour), value).apply()
    }

    private fun key(fromTour: Boolean) = if (fromTour) "from_tour_flag" else "tour_flag"
}
