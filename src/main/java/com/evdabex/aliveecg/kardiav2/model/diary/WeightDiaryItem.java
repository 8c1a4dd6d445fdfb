/*
 * Wraps a WeightItem as a WEIGHT diary entry. It stores the weight in kilograms or pounds
 * according to the metric preference at build time, the height in centimetres, and the inverse of
 * the item's dirty flag. Unlike the note and symptom items, it declares no Parcelable code of its
 * own.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.data.models.WeightItem;

import org.joda.time.DateTime;

public class WeightDiaryItem extends DiaryItem {

    private float weight;
    private float height;
    private boolean isArchived;
    private String notes;
    private WeightItem weightItem;

    public static WeightDiaryItem fromWeightRecord(WeightItem weightItem) {
        WeightDiaryItem newDiaryRecord = new WeightDiaryItem(DiaryType.WEIGHT, weightItem.getDateTime());
        // The unit is fixed when the item is made. Changing the preference later does not convert
        // weight, so items must be rebuilt from the WeightItem to show the new unit.
        if (AppPreferencesActivity.isMetricUnits()) {
            newDiaryRecord.weight = weightItem.getWeightKg();
        } else {
            newDiaryRecord.weight = weightItem.getWeightLb();
        }
        newDiaryRecord.height = weightItem.getHeightCm();
        newDiaryRecord.isArchived = !weightItem.isDirty();
        newDiaryRecord.weightItem = weightItem;
        return newDiaryRecord;
    }

    public WeightDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }

    public float getHeight() {
        return height;
    }

    public String getNotes() {
        return notes;
    }

    public float getWeight() {
        return weight;
    }

    public WeightItem getWeightItem() {
        return weightItem;
    }

    public boolean isArchived() {
        return isArchived;
    }

    @Override
    public String toString() {
        return "WeightDiaryItem : { type : " + getType() + ", recordedAt : " + getRecordedAt() + ", weight : " + getWeight() + " lb, height : " + getHeight() + " cm, isArchive : " + isArchived() + ", notes : " + getNotes() + " }";
    }
}
