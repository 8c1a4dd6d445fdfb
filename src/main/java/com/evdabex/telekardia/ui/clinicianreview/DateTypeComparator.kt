/*
 * Orders map entries by the ordinal of their ECGDateType key, so grouped reports follow the enum's
 * declaration order; the lists are not compared.
 */
package com.evdabex.telekardia.ui.clinicianreview

import com.evdabex.telekardia.models.EcgRecordDetail
import com.evdabex.telekardia.models.OverreadData

class DateTypeComparator : Comparator<Map.Entry<EcgRecordDetail.ECGDateType, ArrayList<OverreadData>>> {
    override fun compare(o1: Map.Entry<EcgRecordDetail.ECGDateType, ArrayList<OverreadData>>, o2: Map.Entry<EcgRecordDetail.ECGDateType, ArrayList<OverreadData>>): Int {
        return compareValues(o1.key.ordinal, o2.key.ordinal)
    }
}
