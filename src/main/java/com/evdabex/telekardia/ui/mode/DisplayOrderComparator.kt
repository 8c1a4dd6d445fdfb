/*
 * Sorts communication modes by ascending displayOrder; fetchCommunicationModes uses it to order
 * its list.
 */
package com.evdabex.telekardia.ui.mode

import com.evdabex.telekardia.models.network.CommunicationModesResponse

class DisplayOrderComparator : Comparator<CommunicationModesResponse.CommunicationMode> {
    override fun compare(
        o1: CommunicationModesResponse.CommunicationMode,
        o2: CommunicationModesResponse.CommunicationMode
    ): Int {
        return compareValues(o1.displayOrder, o2.displayOrder)
    }
}
