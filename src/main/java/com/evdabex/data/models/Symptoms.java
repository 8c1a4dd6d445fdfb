/*
 * Holds one recorded symptom entry and moves it between three forms: Gson JSON through the
 * serialized names on its fields, SQLite rows through fromCursor and toContentValues, and Android
 * parcels through writeToParcel and the protected Parcel constructor. The creating constructor
 * assigns a random client UUID, stores recordedAt as a UTC ISO string alongside the device zone
 * offset in seconds, and marks the entry dirty. getRecordedDateTime later rejoins those two fields
 * into a zoned time. The dirty flag is transient, so Gson skips it, but it still reaches the dirty
 * database column.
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
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class Symptoms implements Parcelable {
    @SerializedName("clientId")
    private String clientUUID;
    /**
     * Read from and written to the dirty column; after unparceling it is false, because
     * writeToParcel leaves it out.
     */
    private transient boolean dirty;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("deletedAt")
    private String deletedAt;
    @SerializedName("duration")
    private String duration;
    @SerializedName("name")
    private String name;
    @SerializedName("note")
    private String note;
    @SerializedName("publicId")
    private String publicId;
    @SerializedName("recordedAt")
    private String recordedAt;
    @SerializedName("severity")
    private int severity;
    @SerializedName("timeOffset")
    private int timeOffset;
    @SerializedName("updatedAt")
    private String updateAt;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * without the other misaligns every later field.
     */
    protected Symptoms(Parcel in) {
        clientUUID = in.readString();
        publicId = in.readString();
        name = in.readString();
        note = in.readString();
        severity = in.readInt();
        duration = in.readString();
        timeOffset = in.readInt();
        createdAt = in.readString();
        recordedAt = in.readString();
        deletedAt = in.readString();
        updateAt = in.readString();
    }

    /**
     * recordedAt may be in any zone. It is converted to UTC for the stored string, while the
     * offset below comes from the device default zone, not from recordedAt's own zone. publicId,
     * createdAt, updateAt and deletedAt stay null.
     */
    public Symptoms(String title, String notes, String duration, int severity, DateTime recordedAt) {
        this.clientUUID = UUID.randomUUID()  .toString();
        this.name = title;
        this.note = notes;
        this.severity = severity;
        this.duration = duration;
        this.recordedAt = DateTimeUtil.formatIsoUtcMillis(DateTimeUtil.toUtc(recordedAt));
        // Offset of the device's default zone, in seconds, at recordedAt. For example, UTC+05:30
        // is 19800000 ms / 1000 = 19800.
        this.timeOffset = TimeZone.getDefault().getOffset(recordedAt.getMillis()) / DateTimeConstants.MILLIS_PER_SECOND;
        this.dirty = true;
    }

    /**
     * Used by fromCursor before any field is filled, so the logged timeOffset is always 0 here.
     */
    public Symptoms() {
        Logger2.logFormatted("Dummy timeOffset %d", this.timeOffset);
    }

    /**
     * Every listed column must exist in the cursor, or getColumnIndexOrThrow throws
     * IllegalArgumentException. The cursor must already be positioned on the row to read.
     */
    public static Symptoms fromCursor(Cursor cursor) {
        Symptoms r = new Symptoms();
        r.clientUUID = cursor.getString(cursor.getColumnIndexOrThrow("client_uuid"));
        r.publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"));
        r.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        r.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
        r.severity = cursor.getInt(cursor.getColumnIndexOrThrow("severity"));
        r.duration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
        r.timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("time_offset"));
        r.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("created_at"));
        r.updateAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"));
        r.recordedAt = cursor.getString(cursor.getColumnIndexOrThrow("recorded_at"));
        r.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"));
        // Any nonzero integer counts as dirty; toContentValues writes the flag back as a Boolean
        // value.
        r.dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) != 0;
        return r;
    }

    /**
     * Required by Parcelable for unmarshalling; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<Symptoms> CREATOR = new Creator<Symptoms>() {
        @Override
        public Symptoms createFromParcel(Parcel in) {
            return new Symptoms(in);
        }

        @Override
        public Symptoms[] newArray(int size) {
            return new Symptoms[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClientUUID() {
        return clientUUID;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return note;
    }

    public void setNote(String notes) {
        this.note = notes;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    /**
     * Parses the stored UTC ISO string and shows the same instant in a fixed-offset zone built
     * from timeOffset. For timeOffset 19800, 19800 * 1000 = 19800000 ms gives +05:30, so an
     * instant at 10:00Z reads as 15:30+05:30.
     */
    public DateTime getRecordedDateTime(){
        return new DateTime(recordedAt)
                .withZone(DateTimeZone.forOffsetMillis(timeOffset * DateTimeConstants.MILLIS_PER_SECOND));
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Uses the same column names that fromCursor reads, so a row stored from these values can be
     * loaded back into every persisted field.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("client_uuid", clientUUID);
        values.put("created_at", createdAt);
        values.put("deleted_at", deletedAt);
        values.put("dirty", dirty);
        values.put("note", note);
        values.put("duration", duration);
        values.put("severity", severity);
        values.put("public_id", publicId);
        values.put("recorded_at", recordedAt);
        values.put("time_offset", timeOffset);
        values.put("name", name);
        values.put("updated_at", updateAt);
        return values;
    }

    /**
     * Sets only deletedAt, to the current UTC time in the same ISO millisecond format used for
     * recordedAt; every other field is left as it was.
     */
    public void markDeletedNow() {
        this.deletedAt = DateTimeUtil.formatIsoUtcMillis(org.joda.time.DateTime.now(DateTimeZone.UTC));
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public String toString() {
        return "SymptomsRecord{" +
                ", deletedAt='" + deletedAt + '\'' +
                ", id='" + publicId + '\'' +
                ", note='" + note + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                ", updatedAt='" + updateAt + '\'' +
                ", timeOffset=" + timeOffset +
                ", title=" + name +
                ", severity=" + severity +
                ", duration=" + duration +
                '}';
    }

    /**
     * Field order must match the Parcel constructor; dirty is not written, so it is lost across a
     * parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientUUID);
        dest.writeString(this.publicId);
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeInt(this.severity);
        dest.writeString(this.duration);
        dest.writeInt(this.timeOffset);
        dest.writeString(this.createdAt);
        dest.writeString(this.recordedAt);
        dest.writeString(this.deletedAt);
        dest.writeString(this.updateAt);
    }

}
