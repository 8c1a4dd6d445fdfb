package com.evdabex.aliveecg.kardiav2.model.diary

import com.evdabex.data.local.model.BloodSugarEntity
import org.joda.time.DateTime
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class BloodSugarDiaryItem(type: DiaryType, recordedAt: DateTime) :
    DiaryItem(type, recordedAt),
    Serializable {


    var bloodSugar // This is the associated object to this diary item
            : BloodSugarEntity? = null
        /**
         * Only fromBloodSugarRecord sets this, so an item built directly with the constructor
         * keeps a null bloodSugar.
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
         * Creates the diary item based on a blood sugar record
         */
        fun fromBloodSugarRecord(bloodSugar: BloodSugarEntity): BloodSugarDiaryItem {
            // The item's time is taken from the record's updatedAt through getRecordedDateTime.
            val nutritionDiaryItem = BloodSugarDiaryItem(
                DiaryType.BLOOD_SUGAR,
                bloodSugar.getRecordedDateTime(bloodSugar.updatedAt)
            )
            nutritionDiaryItem.bloodSugar = bloodSugar
            return nutritionDiaryItem
        }
    }
}
