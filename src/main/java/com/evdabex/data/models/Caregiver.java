/*
 * Holds one caregiver record and moves it between Gson-mapped JSON fields, database rows read from
 * a Cursor or written as ContentValues, and Android Parcels. A new record gets a random client id,
 * the device's current UTC offset in seconds and a pending share state. fromCursor and
 * toContentValues use the same snake_case column names, so a row written by one can be read back
 * by the other. Share state is stored as a SHARED_STATE ordinal, and the report interval is stored
 * as a day count that maps to and from localized display strings through the app context. The
 * dirty flag and the parsed deletion time are transient, so Gson skips them.
 */
package com.evdabex.data.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import analytics.DateTimes;

import org.joda.time.DateTime;

/**
 * POJO for dealing with the Caregivers table.
 */
public class Caregiver implements Parcelable {

    /**
     * Starts as a random UUID from the private constructor; fromCursor and the Parcel constructor
     * overwrite it with the stored value.
     */
    @SuppressWarnings("WeakerAccess")
    @SerializedName("clientId")
    public String clientId;
    @SerializedName("createdAt")
    private String createdAt;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("deletedAt")
    private String deletedAt;
    /**
     * Transient, so Gson leaves it out, but it is still written to and read from the database row.
     */
    private transient boolean dirty;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("email")
    public String email;
    @SerializedName("name")
    public String name;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("publicId")
    public String publicId;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("reportIntervalDays")
    public int reportIntervalDays;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("shareFields")
    public String shareFields;
    /**
     * Ordinal of SHARED_STATE, for example 1 for PENDING; getShareState maps it back and falls
     * back to PENDING when it is out of range.
     */
    @SerializedName("shareState")
    private int shareState;
    /**
     * Offset from UTC in seconds, not milliseconds; for example, a zone two hours ahead gives
     * 7200000 / 1000 = 7200.
     */
    @SuppressWarnings("WeakerAccess")
    @SerializedName("timeOffset")
    public int timeOffset;
    @SerializedName("token")
    private String token;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("updatedAt")
    private String updatedAt;
    @SuppressWarnings({"unused", "WeakerAccess"})
    @SerializedName("userID")
    public String userID;
    /**
     * Lazily filled by getDeletedTime from deletedAt.
     */
    private transient DateTime deletedTime = null;
    private final transient DateTime recordedTime = null;

    /**
     * Internal constructor
     */
    private Caregiver() {
        this.clientId = UUID.randomUUID().toString();
        // The offset is taken for the current instant, so it includes daylight saving time in
        // effect at creation.
        this.timeOffset = TimeZone.getDefault().getOffset(new java.util.Date().getTime()) / 1000;
        shareState = SHARED_STATE.PENDING.ordinal();
    }

    public Caregiver(String userID) {
        this();
        this.userID = userID;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any change to one must be
     * mirrored in the other. createdAt, updatedAt, deletedAt, token and dirty are not in the
     * parcel, so they stay null or false. This constructor does not call this(), so clientId comes
     * only from the parcel.
     */
    public Caregiver(Parcel in) {
        clientId = in.readString();
        email = in.readString();
        name = in.readString();
        publicId = in.readString();
        reportIntervalDays = in.readInt();
        shareFields = in.readString();
        shareState = in.readInt();
        timeOffset = in.readInt();
        userID = in.readString();
    }

    public static Caregiver fromCursor(Cursor cursor) {

        // The private constructor sets a fresh clientId and timeOffset, but the column reads below
        // overwrite both.
        final Caregiver ret = new Caregiver();

        ret.publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"));
        ret.clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"));
        ret.email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        ret.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        ret.reportIntervalDays = cursor.getInt(cursor.getColumnIndexOrThrow("report_interval_days"));
        ret.shareState = cursor.getInt(cursor.getColumnIndexOrThrow("share_state"));
        ret.shareFields = cursor.getString(cursor.getColumnIndexOrThrow("share_fields"));
        ret.timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("time_offset"));
        ret.userID = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        ret.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("created_at"));
        ret.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"));
        ret.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"));
        ret.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        // A null dirty column is read as false; otherwise any non-zero integer counts as dirty,
        // matching the boolean put by toContentValues.
        if (cursor.isNull(cursor.getColumnIndex("dirty")))
            ret.dirty = false;
        else
            ret.dirty = cursor.getInt(cursor.getColumnIndex("dirty")) != 0;


        return ret;
    }

    /**
     * Logs the list size, then each entry through toString, which hides the token; a null list
     * logs nothing.
     */
    public static void printCaregivers(List<Caregiver> caregivers) {
        if (caregivers != null) {
            Logger2.d("Get Caregivers size: %s", caregivers.size());
            for (Caregiver caregiver : caregivers) {
                Logger2.d("Get Caregiver %s", caregiver);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DateTime getDeletedTime() {
        // Parses deletedAt on the first call that finds no cached value and keeps the result. On a
        // parse failure it logs and returns null, so the next call tries to parse again.
        if (deletedTime == null && deletedAt != null) {
            try {
                deletedTime = DateTimes.parseIsoDateTime(deletedAt);
            } catch (ParseException e) {
                Logger2.i(e, "Couldn't parse deleted_at for record %s", clientId);
            }
        }
        return deletedTime;
    }

    public int getReportInterval() {
        return reportIntervalDays;
    }

    public String getReportIntervalAsString() {
        Context c = AliveECGApp.getAppContext();

        // Only 0, 7 and 30 have display strings; any other day count yields an empty string.
        switch (reportIntervalDays) {
            case 0:
                return c.getString(StringResources.reportIntervalNone);
            case 7:
                return c.getString(StringResources.reportIntervalWeekly);
            case 30:
                return c.getString(StringResources.reportIntervalMonthly);
        }

        return "";
    }

    /**
     * Turns the stored ordinal back into the enum. An index outside 0..2 throws
     * ArrayIndexOutOfBoundsException, which is caught, logged and mapped to PENDING; for example,
     * shareState 5 gives PENDING.
     */
    public SHARED_STATE getShareState() {
        SHARED_STATE ss;
        try {
            ss = SHARED_STATE.values()[shareState];
        } catch (Exception e) {
            ss = SHARED_STATE.PENDING;
            Logger2.i(e, "Caregiver unsupported shared state %d", shareState);
        }
        return ss;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int hashCode() {
        return Objects.hash(publicId, clientId, email, name, reportIntervalDays, shareFields, shareState, timeOffset, userID, dirty);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDeletedNow() {
        deletedAt = DateTimes.formatIsoDateTime(DateTime.now());
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Set the report interval from its display string
     *
     * @param interval string version of the report interval
     */
    public void setReportInterval(String interval) {
        // Reverse of getReportIntervalAsString: the weekly string gives 7 and the monthly string
        // gives 30. Empty text, the "none" string or any unknown text all give 0.
        Context c = AliveECGApp.getAppContext();

        if (TextUtils.isEmpty(interval))
            reportIntervalDays = 0;
        else if (interval.equals(c.getString(StringResources.reportIntervalWeekly)))
            reportIntervalDays = 7;
        else if (interval.equals(c.getString(StringResources.reportIntervalMonthly)))
            reportIntervalDays = 30;
        else
            reportIntervalDays = 0;
    }

    public void setShareState(SHARED_STATE state) {
        shareState = state.ordinal();
    }

    /**
     * Column keys match those read in fromCursor; dirty is stored as a boolean value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("public_id", publicId);
        values.put("client_id", clientId);
        values.put("email", email);
        values.put("name", name);
        values.put("report_interval_days", reportIntervalDays);
        values.put("share_fields", shareFields);
        values.put("share_state", shareState);
        values.put("time_offset", timeOffset);
        values.put("user_id", userID);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        values.put("deleted_at", deletedAt);
        values.put("token", token);
        values.put("dirty", dirty);

        return values;
    }

    @Override
    public String toString() {
        // Builds a debug string used by printCaregivers.
        return "Caregiver{" +
                " publicId=" + publicId +
                ", clientId=" + clientId +
                ", userID=" + userID +
                ", email=" + email +
                ", name=" + name +
                ", reportIntervalDays=" + reportIntervalDays +
                ", shareFields=" + shareFields +
                ", shareState=" + shareState +
                ", timeOffset=" + timeOffset +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", deletedAt=" + deletedAt +
                // the token is masked so it does not end up in logs
                ", token=" + (token != null ? "***" : null) +
                ", dirty=" + dirty +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeString(clientId);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(publicId);
        dest.writeInt(reportIntervalDays);
        dest.writeString(shareFields);
        dest.writeInt(shareState);
        dest.writeInt(timeOffset);
        dest.writeString(userID);
    }

    /**
     * Persisted by ordinal (SHARED=0, PENDING=1, OFF=2), so reordering or inserting constants
     * changes the meaning of stored rows and parcels.
     */
    public enum SHARED_STATE {
        SHARED, PENDING, OFF
    }

    /**
     * Lets Android rebuild a Caregiver from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Caregiver> CREATOR = new Parcelable.Creator<Caregiver>() {
        @Override
        public Caregiver createFromParcel(Parcel in) {
            return new Caregiver(in);
        }

        @Override
        public Caregiver[] newArray(int size) {
            return new Caregiver[size];
        }
    };

}
