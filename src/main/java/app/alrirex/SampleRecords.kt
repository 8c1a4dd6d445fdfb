/*
 * Builds fixed demo data. It makes one EcgRecord with preset heart rate, determination, ids,
 * device type and first name. It also makes a one-item EventListItem list that wraps such a record
 * under an Event with a constant date.
 */
package app.alrirex

import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.data.models.Event
import com.evdabex.data.models.EventListItem
import java.util.UUID

object SampleRecords {
    @JvmStatic
    fun sampleRecord(): EcgRecord {
        var r = EcgRecord()

        r.heartRate = 75f
        r.algorithmDetermination = AlgorithmDetermination.SINUS_RHYTHM_PVCS
        r.uuid = "nsrpvcs"
        r.deviceType = "kardia_mobile"
        r.firstName = "Alex"

        // This is a new random UUID on each call, so records from separate calls, including the
        // one inside sampleEventList, differ only in serverId.
        r.serverId = UUID.randomUUID().toString()

        return r
    }

    @JvmStatic
    fun sampleEventList(): List<EventListItem> {
        var list = mutableListOf<EventListItem>()
        val event = Event()
        event.date = 1652980329000L
        val eventItem = EventListItem(event)
        eventItem.record = sampleRecord()
        list.add(eventItem)
        return list
    }
}
