package com.evdabex.aliveecg.insightstabhistory

import com.evdabex.data.models.insightstabhistory.EkgByTimeTrendData

class InsightViewModel(
) {

    /**
     * Returns the string unchanged where a String-to-CharSequence function is expected.
     */
    object TextIdentityMapper : Function1<String, CharSequence> {
        override fun invoke(it: String): CharSequence = it
    }

    /**
     * Ascending by hourOfTheDay; compareValues ranks null before any value.
     */
    class HourOfDayComparator<T> : Comparator<EkgByTimeTrendData> {
        override fun compare(o1: EkgByTimeTrendData, o2: EkgByTimeTrendData) =
            compareValues(o1.hourOfTheDay, o2.hourOfTheDay)
    }

    /**
     * Same ordering as HourOfDayComparator.
     */
    class TrendByHourComparator<T> : Comparator<EkgByTimeTrendData> {
        override fun compare(o1: EkgByTimeTrendData, o2: EkgByTimeTrendData) =
            compareValues(o1.hourOfTheDay, o2.hourOfTheDay)
    }

    class EkgHourComparator<T> : Comparator<EkgByTimeTrendData> {
        override fun compare(o1: EkgByTimeTrendData, o2: EkgByTimeTrendData) =
            compareValues(o1.hourOfTheDay, o2.hourOfTheDay)
    }
}
