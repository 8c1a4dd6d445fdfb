/*
 * Base for all diary entries, holding the entry type and the time it was recorded, with a Parcel
 * constructor that subclasses chain to.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import app.util2.DateTimeUtil;

import android.os.Parcel;

import org.joda.time.DateTime;

public class DiaryItem {


    /**
     * Parcels store these by ordinal, so the order of constants is part of the parcel format.
     */
    public enum DiaryType {
        TOP_HEADER,
        FOOTER,
        ACTIVITY,
        BP,
        STETHOSCOPE,
        EKG,
        MEDICATION,
        NOTE,
        SYMPTON,
        WEIGHT,
        BLOOD_SUGAR,
        CHOLESTEROL,
        TELE_CONSULTATION
    }

    DiaryType type;
    DateTime recordedAt;

    public DiaryItem(DiaryType type, DateTime recordedAt) {
        this.type = type;
        this.recordedAt = recordedAt;
    }

    /**
     * For the Serializable subclasses: deserialization builds them through this constructor, then
     * their readObject restores type and recordedAt.
     */
    protected DiaryItem() {
    }

    /**
     * Reads the type ordinal, then the time, matching the first two writes of each Parcelable
     * subclass.
     */
    public DiaryItem(Parcel in) {
        type = DiaryType.values()[in.readInt()];
        recordedAt =(DateTime) in.readSerializable();
    }


    public DateTime getRecordedAt() {
        return recordedAt;
    }

    /**
     * Drops the date and formats only the local time of day; recordedAt must be non-null.
     */
    public String getRecordingTime(){
        return DateTimeUtil.formatLocalTime(recordedAt.toLocalTime());
    }

    public DiaryType getType() {
        return type;
    }


    @Override
    public String toString() {
        return "Diary Item : { " +
                "type = " + type +
                ", time = " + recordedAt.toString();
    }
}
