package com.evdabex.aliveecg.kardiav2.model.diary

import com.evdabex.data.local.model.CholesterolEntity
import org.joda.time.DateTime
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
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

    // DiaryItem is not Serializable, so its type and time are written and read here.
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(type)
        out.writeObject(recordedAt)
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        type = input.readObject() as DiaryType
        recordedAt = input.readObject() as DateTime
    }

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
