/*
 * Wraps a stethoscope recording as a diary item, along with its tags and, when there is one, the
 * state and id of its overread order.
 */
package com.evdabex.aliveecg.kardiav2.model.diary

import app.util2.DateTimeUtil
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrderEntity
import com.evdabex.data.models.OverreadState
import com.evdabex.data.models.Tag
import org.joda.time.DateTime

class SpotSoundDiaryItem(type: DiaryItem.DiaryType, recordedAt: DateTime) :
    DiaryItem(type, recordedAt) {

    var overreadState : OverreadState ? = null
    var recordingId : String? = null
    var stethIORecordingEntity : StethIORecordingEntity? = null
    var tags : List<Tag>? = null
    /**
     * Defaults to true, and getItem leaves it unchanged.
     */
    var isDirty   : Boolean = true
    var orderId    : String = ""

    companion object {
        fun getItem(entity: StethIORecordingEntity,
                    overRead:StethIoOverReadOrderEntity?,
                    tags :List<Tag>
                    ): SpotSoundDiaryItem {

            // recordedAt is multiplied by 1000L to go from seconds to milliseconds, and the stored
            // offset is narrowed to Int; for example, 1600000000 becomes 1600000000000 ms.
            val dateTime = DateTimeUtil.dateTimeWithOffset(entity.recordedAt * 1000L, entity.recordedAtOffset.toInt())
            val item  = SpotSoundDiaryItem(
                DiaryItem.DiaryType.STETHOSCOPE,
                dateTime)

            item.recordingId = entity.deviceRecordingID
            item.tags = tags
            item.stethIORecordingEntity = entity
            // Without an overread order, overreadState stays null and orderId stays empty.
            if(overRead != null) {
                item.overreadState = overRead.getOverReadState()
                item.orderId = overRead.publicId
            }
            return item
        }
    }
}
