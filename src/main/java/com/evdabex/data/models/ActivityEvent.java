/*
 * Models a user activity event that moves between three forms: Gson JSON through the annotated
 * keys, SQLite rows through fromCursor and toContentValues, and Android parcels. A new event gets
 * a random client UUID, a recordedAt string in ISO UTC, and the device's offset in seconds at that
 * moment. getRecordedDateTime combines the time and offset back into a zoned DateTime. The
 * transient dirty flag is stored in the database row but left out of JSON and parcels, so a
 * parcelled copy arrives with dirty false.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A user Activity Event.
 *
 */
public class ActivityEvent implements Parcelable {
    @SerializedName("clientId")
    private String clientUUID;
    @SerializedName("publicId")
    private String publicId;
    @SerializedName("name")
    private String name;
    @SerializedName("note")
    private String note;
    @SerializedName("intensity")
    private String intensity;
    @SerializedName("duration")
    private Integer duration;

    /**
     * This is the offset from UTC in seconds, not milliseconds; getRecordedDateTime multiplies it
     * by 1000.
     */
    @SerializedName("timeOffset")
    private int timeOffset;

    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("recordedAt")
    private String recordedAt;
    @SerializedName("deletedAt")
    private String deletedAt;
    @SerializedName("updatedAt")
    private String updateAt;

    /**
     * transient keeps dirty out of Gson's JSON, but it is still saved in the dirty column and read
     * back by fromCursor.
     */
    private transient boolean dirty;

    public ActivityEvent() {
        // This runs before Gson or fromCursor fills any field, so the logged offset is always the
        // default 0.
        Logger2.debug("Dummy timeOffset %d", timeOffset);
    }

    /**
     * Columns are looked up by name, so their order in the query does not matter;
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
     * cursor.
     */
    public static ActivityEvent fromCursor(final Cursor c) {
        ActivityEvent rec = new ActivityEvent();
        rec.clientUUID = c.getString(c.getColumnIndexOrThrow("client_uuid"));
        rec.publicId = c.getString(c.getColumnIndexOrThrow("public_id"));
        rec.name = c.getString(c.getColumnIndexOrThrow("name"));
        rec.note = c.getString(c.getColumnIndexOrThrow("note"));
        rec.intensity = c.getString(c.getColumnIndexOrThrow("intensity"));
        rec.duration = c.getInt(c.getColumnIndexOrThrow("duration"));
        rec.timeOffset = c.getInt(c.getColumnIndexOrThrow("time_offset"));
        rec.createdAt = c.getString(c.getColumnIndexOrThrow("created_at"));
        rec.updateAt = c.getString(c.getColumnIndexOrThrow("updated_at"));
        rec.recordedAt = c.getString(c.getColumnIndexOrThrow("recorded_at"));
        rec.deletedAt = c.getString(c.getColumnIndexOrThrow("deleted_at"));
        // dirty is stored as an integer, and any nonzero value reads as true.
        rec.dirty = c.getInt(c.getColumnIndexOrThrow("dirty")) != 0;

        return rec;
    }

    /**
     * Create a new Activity Event.
     * @param title the title of the workout
     * @param note a note about the workout
     * @param duration the duration
     * @param intensity the intensity
     * @param startTime the recorded time of the workout.
     */
    public ActivityEvent(final String title, final String note,
                         final int duration, final String intensity, final DateTime startTime) {
        clientUUID = UUID.randomUUID().toString();
        this.name = title;
        this.note = note;
        this.intensity = intensity;
        this.duration = duration;
        // The start time is converted to UTC before formatting, so recordedAt carries no local
        // offset; timeOffset holds it instead.
        recordedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(startTime));
        // The offset is in seconds and is taken for startTime, so a startTime on the other side
        // of a DST change gets its own offset. At UTC-7 the value is -25200000 ms / 1000 = -25200.
        this.timeOffset =
                TimeZone.getDefault().getOffset(startTime.getMillis()) / 1000;
        this.dirty = true; // always start dirty
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClientUUID() {
        return clientUUID;
    }

    public String getCreatedAt() { return createdAt; }

    public String getDeletedAt() { return deletedAt; }

    public int getDuration() { return duration; }

    public String getIntensity() { return intensity; }

    public String getName() {
        return name;
    }

    public String getNotes() { return note; }

    public String getPublicId() {
        return publicId;
    }

    public String getRecordedAt() { return recordedAt; }

    public DateTime getRecordedDateTime() {
        // Parses recordedAt as an ISO instant and shows it in a fixed zone at the stored offset;
        // for example, 02:00 UTC with timeOffset -25200 shows as 19:00 on the previous day at
        // -07:00.
        return new DateTime(recordedAt)
                .withZone(DateTimeZone.forOffsetMillis(timeOffset * 1000));
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public boolean isDirty() { return dirty; }
    public void markDeletedNow() {
        // Stamps the deletion with the current UTC time, in the same format as recordedAt, and
        // leaves dirty unchanged.
        deletedAt = DateTimeUtil.formatIsoUtcMillis(DateTime.now(DateTimeZone.UTC));
    }

    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public void setDuration(Integer duration) { this.duration = duration; }

    public void setIntensity(String intensity) { this.intensity = intensity; }

    public void setName(String name) { this.name = name; }

    public void setNote(String note) { this.note = note; }

    public void setRecordedAt(String recordedAt) { this.recordedAt = recordedAt; }

    public void setUpdatedAt(String updateAt) { this.updateAt = updateAt; }

    public ContentValues toContentValues() {
        // The keys are the same column names fromCursor reads; dirty goes in as a Boolean, which
        // SQLite stores as 1 or 0.
        final ContentValues cv = new ContentValues();
        cv.put("client_uuid", clientUUID);
        cv.put("created_at", createdAt);
        cv.put("deleted_at", deletedAt);
        cv.put("dirty", dirty);
        cv.put("note", note);
        cv.put("duration", duration);
        cv.put("intensity", intensity);

        cv.put("public_id", publicId);

        cv.put("recorded_at", recordedAt);
        cv.put("time_offset", timeOffset);
        cv.put("name", name);
        cv.put("updated_at", updateAt);

        return cv;
    }

    @Override
    public String toString() {
        return "ActivityRecord{" +
                ", deletedAt='" + deletedAt + '\'' +
                ", id='" + publicId + '\'' +
                ", note='" + note + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                ", updatedAt='" + updateAt + '\'' +
                ", timeOffset=" + timeOffset +
                ", title=" + name +
                ", intensity=" + intensity +
                ", duration=" + duration +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, since values are read back by
        // position.
        dest.writeString(this.clientUUID);
        dest.writeString(this.publicId);
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeString(this.intensity);
        dest.writeInt(this.duration);
        dest.writeInt(this.timeOffset);
        dest.writeString(this.createdAt);
        dest.writeString(this.recordedAt);
        dest.writeString(this.deletedAt);
        dest.writeString(this.updateAt);
    }

    protected ActivityEvent(Parcel in) {
        this.clientUUID = in.readString();
        this.publicId = in.readString();
        this.name = in.readString();
        this.note = in.readString();
        this.intensity = in.readString();
        this.duration = in.readInt();
        this.timeOffset = in.readInt();
        this.createdAt = in.readString();
        this.recordedAt = in.readString();
        this.deletedAt = in.readString();
        this.updateAt = in.readString();
    }

    /**
     * Android rebuilds events from a parcel through this field, which Parcelable requires.
     */
    public static final Creator<ActivityEvent> CREATOR = new Creator<ActivityEvent>() {
        @Override
        public ActivityEvent createFromParcel(Parcel source) {
            return new ActivityEvent(source);
        }

        @Override
        public ActivityEvent[] newArray(int size) {
            return new ActivityEvent[size];
        }
    };
}
