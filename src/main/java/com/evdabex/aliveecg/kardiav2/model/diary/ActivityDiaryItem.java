/*
 * Turns an ActivityEvent into a diary entry of type ACTIVITY and lets it travel between Android
 * components as a Parcelable. fromActivitiessRecord copies name, notes, intensity, duration and an
 * archived flag off the event and keeps the event itself. writeToParcel and the Parcel constructor
 * mirror each other field by field, with DiaryItem handling type and time first.
 */
package com.evdabex.aliveecg.kardiav2.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.data.models.ActivityEvent;

import org.joda.time.DateTime;

public class ActivityDiaryItem extends DiaryItem implements Parcelable {
    private String name;
    private String notes;
    private String intensity;
    private int duration;
    private boolean isArchived;
    private ActivityEvent activityEvent;

    public ActivityDiaryItem(DiaryType type, DateTime recordedAt) {
        super(type, recordedAt);
    }

    /**
     * The archived flag is the inverse of the event's dirty flag: an event that is not dirty
     * yields isArchived true.
     */
    public static ActivityDiaryItem fromActivitiessRecord(ActivityEvent activity) {

        ActivityDiaryItem activityDiaryItem =
                new ActivityDiaryItem(DiaryType.ACTIVITY, activity.getRecordedDateTime());
        activityDiaryItem.name = activity.getName();
        activityDiaryItem.notes = activity.getNotes();
        activityDiaryItem.intensity = activity.getIntensity();
        activityDiaryItem.duration = activity.getDuration();
        activityDiaryItem.isArchived = !activity.isDirty();
        activityDiaryItem.activityEvent = activity;
        return activityDiaryItem;
    }

    public ActivityEvent getActivityEvent() {
        return activityEvent;
    }

    public int getDuration() {
        return duration;
    }

    public String getIntensity() {
        return intensity;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public boolean isArchived() {
        return isArchived;
    }

    @Override
    public String toString() {
        // Notes longer than 30 characters are cut to their first 30; null notes print as null.
        String reducedNotes = notes != null && notes.length() > 30 ? notes.substring(0, 30) : notes;
        return "NotesDiaryItem : { " +
                " type=" + super.type +
                ", name=" + name +
                ", notes=" + reducedNotes +
                ", intensity=" + intensity +
                ", duration=" + duration +
                ", isArchived=" + isArchived +
                ", recordedAt=" + super.recordedAt.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor. The first two writes
        // are what DiaryItem(Parcel) reads.
        dest.writeInt(type.ordinal());
        dest.writeSerializable(super.recordedAt);
        dest.writeString(name);
        dest.writeString(notes);
        dest.writeString(intensity);
        dest.writeInt(duration);
        // True is encoded as 0 and false as 1. The constructor reads 0 as true, so the value
        // round-trips.
        dest.writeInt(isArchived ? 0 : 1);
        dest.writeParcelable(activityEvent, flags);
    }

    public ActivityDiaryItem(Parcel in) {
        super(in);
        name = in.readString();
        notes = in.readString();
        intensity = in.readString();
        duration = in.readInt();
        isArchived = in.readInt() == 0;
        // The event's class loader is passed so the nested Parcelable can be rebuilt.
        activityEvent = (ActivityEvent) in.readParcelable(ActivityEvent.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Creator<ActivityDiaryItem> CREATOR = new Creator<ActivityDiaryItem>() {
        @Override
        public ActivityDiaryItem createFromParcel(Parcel in) {
            return new ActivityDiaryItem(in);
        }

        @Override
        public ActivityDiaryItem[] newArray(int size) {
            return new ActivityDiaryItem[size];
        }
    };
}
