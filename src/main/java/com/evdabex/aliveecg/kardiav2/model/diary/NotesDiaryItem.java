/*
 * Wraps a stored Notes record as a NOTE diary entry, copying its title, description and deletion
 * time along with the inverse of its dirty flag, and keeping the record itself. fromNotesRecord is
 * the usual way to build one. The Parcel constructor and writeToParcel let the item travel in
 * Android parcels, and they write and read the fields in the same order.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.data.models.Notes;

import org.joda.time.DateTime;

public class NotesDiaryItem extends DiaryItem implements Parcelable {

    private String title;
    private String desc;
    private boolean isArchived;
    private Notes notes;
    private String deletedAt;

    public static NotesDiaryItem fromNotesRecord(Notes notes) {
        NotesDiaryItem newDiaryRecord = new NotesDiaryItem(DiaryType.NOTE, notes.getRecordedDateTime());
        newDiaryRecord.title = notes.getTitle();
        newDiaryRecord.desc = notes.getDescription();
        // isArchived is true when the source record is not dirty and false when it is.
        newDiaryRecord.isArchived = !notes.isDirty();
        newDiaryRecord.notes = notes;
        newDiaryRecord.deletedAt = notes.getDeletedAt();
        return newDiaryRecord;
    }

    public static final Parcelable.Creator<NotesDiaryItem> CREATOR
            = new Parcelable.Creator<NotesDiaryItem>() {
        @Override
        public NotesDiaryItem createFromParcel(Parcel in) {
            return new NotesDiaryItem(in);
        }

        @Override
        public NotesDiaryItem[] newArray(int size) {
            return new NotesDiaryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The type ordinal and recordedAt go out first, ahead of this class's own fields. The
        // Parcel constructor hands the parcel to super(in) before it reads title, desc and the
        // rest, so the order of these writes must match what those reads consume.
        parcel.writeInt(type.ordinal());
        parcel.writeSerializable(recordedAt);
        parcel.writeString(title);
        parcel.writeString(desc);
        // isArchived is stored inverted: true is written as 0 and false as 1, and the Parcel
        // constructor maps 0 back to true.
        parcel.writeInt(isArchived?0:1);
        parcel.writeParcelable(notes, i);
        parcel.writeString(deletedAt);
    }

    public NotesDiaryItem(Parcel in) {
        super(in);
        title = in.readString();
        desc = in.readString();
        isArchived = in.readInt()==0;
        notes = in.readParcelable(Notes.class.getClassLoader());
        deletedAt = in.readString();
    }

    public NotesDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }

    public String getDesc() {
        return desc;
    }

    public Notes getNotes() {
        return notes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isArchived() {
        return isArchived;
    }

    @Override
    public String toString() {
        String desc = this.desc;
        // desc may be null here. Longer text is cut to its first 30 characters.
        if (desc != null && desc.length()>30) {
            desc = desc.substring(0, 30);
        }
        return "NotesDiaryItem : {  type="+type+", title="+title+", notes="+desc+", isArchived="+isArchived+", recordedAt="+recordedAt.toString()+", deletedAt="+deletedAt;
    }
}
