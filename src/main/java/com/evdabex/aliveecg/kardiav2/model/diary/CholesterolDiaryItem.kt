package com.evdabex.aliveecg.kardiav2.model.diary

import com.evdabex.data.local.model.CholesterolEntity
import org.joda.time.DateTime
import java.io.Serializable

class CholesterolDiaryItem(type: DiaryType, recordedAt: DateTime) :
    DiaryItem(type, recordedAt),
    Serializable {

    var cholesterol // This is the associated object to this diary item
            : CholesterolEntity? = null
        /**
         * Only fromCholesterolRecord sets this, so an item built directly with the constructor
         * keeps a null cholesterol.
         */
        private set

    companion object {

        /**
         * Creates the diary item based on a cholesterol record
         */
        fun fromCholesterolRecord(cholesterol: CholesterolEntity): CholesterolDiaryItem {
            // The item's time is derived from the record's updatedAt through getRecordedDateTime.
            val nutritionDiaryItem = CholesterolDiaryItem(
                DiaryType.CHOLESTEROL,
                cholesterol.getRecordedDateTime(cholesterol.updatedAt)
            )
            nutritionDiaryItem.cholesterol = cholesterol
            return nutritionDiaryItem
        }
    }
}
