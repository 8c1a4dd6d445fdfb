/*
 * Wraps a stored Symptoms record as a SYMPTON diary entry, copying name, notes, severity and
 * duration along with the inverse of the record's dirty flag, and holding the record itself. The
 * type-and-time constructor is private, so inside this file only fromSymptomsRecord builds a fresh
 * item. The Parcel constructor and writeToParcel move the item through Android parcels and read
 * fields back in the order they are written.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.data.models.Symptoms;

import org.joda.time.DateTime;

public class SymptonDiaryItem extends DiaryItem implements Parcelable {

    private String name;
    private String notes;
    private int severity;
    private String duration;
    private boolean isArchived;
    private Symptoms symptoms;

    public static SymptonDiaryItem fromSymptomsRecord(Symptoms symptom) {
        SymptonDiaryItem newDiaryRecord = new SymptonDiaryItem(DiaryType.SYMPTON, symptom.getRecordedDateTime());
        newDiaryRecord.name = symptom.getName();
        newDiaryRecord.notes = symptom.getNotes();
        newDiaryRecord.severity = symptom.getSeverity();
        newDiaryRecord.duration = symptom.getDuration();
        // isArchived is true exactly when the symptom record is not dirty.
        newDiaryRecord.isArchived = !symptom.isDirty();
        newDiaryRecord.symptoms = symptom;
        return newDiaryRecord;
    }

    public static final Parcelable.Creator<SymptonDiaryItem> CREATOR
            = new Parcelable.Creator<SymptonDiaryItem>() {
        @Override
        public SymptonDiaryItem createFromParcel(Parcel in) {
            return new SymptonDiaryItem(in);
        }

        @Override
        public SymptonDiaryItem[] newArray(int size) {
            return new SymptonDiaryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // After the type ordinal and recordedAt, the fields go out as name, notes, severity,
        // duration, the archived flag and the record. The Parcel constructor reads them after
        // super(in) in that same order, so a new field has to be added at the same position in
        // both places.
        parcel.writeInt(type.ordinal());
        parcel.writeSerializable(recordedAt);
        parcel.writeString(name);
        parcel.writeString(notes);
        parcel.writeInt(severity);
        parcel.writeString(duration);
        // Inverted encoding: archived writes 0 and not archived writes 1, and reading 0 gives back
        // true.
        parcel.writeInt(isArchived?0:1);
        parcel.writeParcelable(symptoms, i);
    }

    public SymptonDiaryItem(Parcel in) {
        super(in);
        name = in.readString();
        notes = in.readString();
        severity = in.readInt();
        duration = in.readString();
        isArchived = in.readInt()==0;
        symptoms = in.readParcelable(Symptoms.class.getClassLoader());
    }

    /**
     * Because this is private, code outside this class gets new items from fromSymptomsRecord or
     * from a parcel.
     */
    private SymptonDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }

    public String getDuration() {
        // A missing duration is returned as "", never as null, so rows show no duration.
        if (duration == null) {
            return "";
        }
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public int getSeverity() {
        return severity;
    }

    public Symptoms getSymptoms() {
        return symptoms;
    }

    @Override
    public String toString() {
        String notes = this.notes;
        // notes may be null here. Longer text is cut to its first 30 characters.
        if (notes != null && notes.length()>30) {
            notes = notes.substring(0, 30);
        }
        return "SymptomDiaryItem : {  type="+type+", name="+name+", notes="+notes+", severity="+severity+", duration="+duration+", isArchived="+isArchived+", recordedAt="+recordedAt.toString();
    }
}
