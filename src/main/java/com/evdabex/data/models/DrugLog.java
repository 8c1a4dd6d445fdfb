/*
 * Holds one recorded drug intake and converts it between three forms: Gson JSON through the
 * annotated field names, an Android Parcel through writeToParcel and the Parcel constructor, and a
 * database row through toContentValues and the Cursor constructor. Each form carries a different
 * field set. dirty is kept out of JSON by transient but is written to the row and the parcel,
 * while recordedAtTime travels in none of them. The recorded moment is kept as a formatted string
 * plus the device offset in seconds, and getRecordedDateTime joins the two to recover the local
 * wall-clock time of recording.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import analytics.DateTimes;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DrugLog implements Parcelable {

    public static final Creator<DrugLog> CREATOR = new Creator<DrugLog>() {
        @Override
        public DrugLog createFromParcel(Parcel parcel) {
            return new DrugLog(parcel);
        }

        // Returns an array of nulls of the requested size, as the Parcelable contract expects.
        @Override
        public DrugLog[] newArray(int i) {
            return new DrugLog[i];
        }
    };

    @SerializedName("client_uuid")
    String clientUuid;

    @SerializedName("created_at")
    String createdAt;

    @SerializedName("deleted_at")
    String deletedAt;

    @SerializedName("drug_plan_client_uuid")
    String drugPlanClientUuid;

    /**
     * Serialized as drug_plan_id in JSON but stored in the drug_plan_public_id column; the
     * reminder public id below has the same split.
     */
    @SerializedName("drug_plan_id")
    String drugPlanPublicId;

    @SerializedName("drug_reminder_client_uuid")
    String drugReminderClientUuid;

    @SerializedName("drug_reminder_id")
    String drugReminderPublicId;

    @SerializedName("note")
    String note;

    /**
     * Nothing here assigns it except the Cursor and Parcel constructors and Gson, so it is only
     * carried through unchanged.
     */
    @SerializedName("updatedAt")
    private String updateAt;

    @SerializedName("drug")
    Drug drug;

    @SerializedName("quantity")
    float quantity;

    @SerializedName("drug_unit")
    String drugUnit;

    @SerializedName("public_id")
    String publicId;

    @SerializedName("recorded_at")
    String recordedAt;

    // timezone offset in seconds, saved as part of log records
    @SerializedName("time_offset")
    private int timeOffset;

    /**
     * Transient keeps it out of JSON, but it is still written to the row and the parcel, and it
     * takes part in equals and hashCode.
     */
    private transient boolean dirty;

    /**
     * Only setDateTime fills it. It is never derived from recordedAt and is neither stored nor
     * parceled, so it is null after loading from a cursor or parcel.
     */
    private transient  DateTime recordedAtTime;

    /**
     * Builds a new local log with a fresh random client UUID and the time converted to UTC before
     * formatting. It also stores the device offset at that instant and marks the log dirty.
     */
    public DrugLog(Drug drug, String note, float quantity, String unit, DateTime recordedAt) {
        clientUuid = UUID.randomUUID().toString();
        this.drug = drug;
        this.quantity = quantity;
        this.drugUnit = unit;
        this.note = note;
        this.recordedAt = DateTimes.formatDisplayDateTime(DateTimeUtil.toUtc(recordedAt));

        // This is the device zone's offset at recordedAt, so a DST change in between is honoured.
        int timeOffsetMillis = TimeZone.getDefault().getOffset(recordedAt.getMillis());
        // getOffset returns milliseconds, which are kept as whole seconds: a +05:30 zone gives
        // 19,800,000 ms, saved as 19800.
        this.timeOffset = timeOffsetMillis / 1000;
        dirty = true;
    }

    /**
     * Links the log to a plan and a reminder by both their client and public ids. drug stays null,
     * quantity and timeOffset stay 0 and dirty stays false, so getDrugId, getDrugName and setName
     * throw NullPointerException until setDrug is called. recordedAt is ISO-formatted here, unlike
     * the display format used by the main constructor.
     */
    public static DrugLog createFromPlan(DrugReminder reminder, DrugPlan plan, DateTime dateTime) {
        DrugLog log = new DrugLog();
        log.clientUuid = UUID.randomUUID().toString();
        log.drugPlanClientUuid = plan.getClientUuid();
        log.drugPlanPublicId = plan.getPublicId();
        log.drugReminderPublicId = reminder.getPublicId();
        log.drugReminderClientUuid = reminder.getClientUuid();
        log.recordedAt = DateTimes.formatIsoDateTime(dateTime);
        return log;
    }

    public static DrugLog fromCursor(Cursor cursor) {
        return new DrugLog(cursor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the id, note and time fields plus dirty and recordedAtTime, but not drug, quantity,
     * drugUnit, updateAt or timeOffset, so two logs that differ only in dose are equal. hashCode
     * hashes exactly this field list, and the two must change together.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        DrugLog drugLog = (DrugLog) o;
        return dirty == drugLog.dirty && Objects.equals(clientUuid, drugLog.clientUuid) && Objects
                .equals(deletedAt, drugLog.deletedAt) && Objects
                .equals(drugPlanClientUuid, drugLog.drugPlanClientUuid) && Objects
                .equals(drugPlanPublicId, drugLog.drugPlanPublicId) && Objects
                .equals(drugReminderClientUuid, drugLog.drugReminderClientUuid) && Objects
                .equals(drugReminderPublicId, drugLog.drugReminderPublicId) && Objects
                .equals(note, drugLog.note) && Objects.equals(publicId, drugLog.publicId) && Objects
                .equals(recordedAt, drugLog.recordedAt) && Objects
                .equals(recordedAtTime, drugLog.recordedAtTime);
    }

    public String getClientUuid() {
        return clientUuid;
    }

    /**
     * Returns the separately set recordedAtTime, not a parse of recordedAt; getRecordedDateTime
     * gives the stored time.
     */
    public DateTime getDateTime() {
        return recordedAtTime;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public Drug getDrug() {
        return drug;
    }

    /**
     * Like getDrugName, this dereferences drug without a check.
     */
    public String getDrugId() {
        return drug.getDrugId();
    }

    public String getDrugName() {
        return drug.getName();
    }

    public String getDrugPlanClientUuid() {
        return drugPlanClientUuid;
    }

    public String getDrugUnit() {
        return drugUnit;
    }

    public String getNote() {
        return note;
    }

    public float getQuantity() {
        return quantity;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    /**
     * Parses recordedAt and moves it into the zone given by the stored timeOffset.
     *
     * @return the recorded time in the zone the log was recorded in.
     */
    public DateTime getRecordedDateTime() {
        // The instant stays the same and only the zone it is viewed in changes. For example,
        // timeOffset 3600 becomes a fixed +01:00 zone, so 08:00 UTC reads as 09:00. recordedAt
        // must be a string Joda's ISO parser accepts, otherwise the constructor throws
        // IllegalArgumentException.
        DateTime fixedDt = new DateTime(recordedAt).withZone(
                DateTimeZone.forOffsetMillis(timeOffset * 1000));
        return fixedDt;
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientUuid, deletedAt, drugPlanClientUuid, drugPlanPublicId,
                drugReminderClientUuid, drugReminderPublicId, note, publicId, recordedAt, dirty,
                recordedAtTime);
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Uses the device's current time in the display format, without the UTC conversion the main
     * constructor applies, and leaves dirty unchanged.
     */
    public void markDeletedNow() {
        deletedAt = DateTimes.formatDisplayDateTime(DateTime.now());
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public void setDateTime(DateTime dateTime) {
        this.recordedAtTime = dateTime;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setDrug(Drug drug) {
        this.drug = drug;
    }

    public void setDrugPlanClientUuid(String drugPlanClientUuid) {
        this.drugPlanClientUuid = drugPlanClientUuid;
    }

    public void setDrugUnit(String drugUnit) {
        this.drugUnit = drugUnit;
    }

    /**
     * Renames the referenced Drug instance itself, so every holder of that same instance sees the
     * new name; throws NullPointerException when drug is null.
     */
    public void setName(String otherName) {
        drug.setName(otherName);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setQuantity(float dose) {
        this.quantity = dose;
    }

    /**
     * Stored as given and timeOffset is not updated; getRecordedDateTime later parses this string.
     */
    public void setRecordedAt(String dateTime) {
        this.recordedAt = dateTime;
    }

    /**
     * Produces the row the Cursor constructor reads back; each key has a matching read there, so
     * renaming a column means changing both.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("client_uuid", clientUuid);
        contentValues.put("deleted_at", deletedAt);
        contentValues.put("drug_plan_client_uuid", drugPlanClientUuid);
        contentValues.put("drug_plan_public_id", drugPlanPublicId);
        contentValues.put("drug_reminder_client_uuid", drugReminderClientUuid);
        contentValues.put("drug_reminder_public_id", drugReminderPublicId);
        contentValues.put("note", note);
        contentValues.put("public_id", publicId);
        // Without a drug, the two drug columns are left out of the values entirely rather than
        // written as null.
        if (drug != null) {
            contentValues.put("drug_name", drug.getName());
            contentValues.put("drug_id", drug.getDrugId());
        }

        contentValues.put("quantity", quantity);
        contentValues.put("drug_unit", drugUnit);

        contentValues.put("recorded_at", recordedAt);

        // Stored as a Boolean; the Cursor constructor reads it back as an int and treats any
        // non-zero value as true.
        contentValues.put("dirty", dirty);
        contentValues.put("updated_at", updateAt);
        contentValues.put("time_offset", timeOffset);

        return contentValues;
    }

    @Override
    public String toString() {
        return "DrugLog{" +
                "clientUuid='" + clientUuid + '\'' +
                ", deletedAt='" + deletedAt + '\'' +
                ", drugPlanClientUuid='" + drugPlanClientUuid + '\'' +
                ", drugPlanPublicId='" + drugPlanPublicId + '\'' +
                ", drugReminderClientUuid='" + drugReminderClientUuid + '\'' +
                ", drugReminderPublicId='" + drugReminderPublicId + '\'' +
                ", note='" + note + '\'' +
                ", drug='" + drug + '\'' +
                ", dose='" + quantity + '\'' +
                ", units='" + drugUnit + '\'' +
                ", publicId='" + publicId + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                ", updatedAt='" + updateAt + '\'' +
                ", dirty=" + dirty +
                ", recordedAtTime=" + recordedAtTime +
                ", timeOffset=" + timeOffset +
                '}';
    }

    /**
     * The write order must match the Parcel constructor field for field. A missing drug is
     * written as a null name and id.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(clientUuid);
        parcel.writeString(drugPlanClientUuid);
        parcel.writeString(publicId);
        // A missing drug is tolerated on write, but the Parcel constructor always creates a Drug,
        // so it comes back as an empty Drug with null name and id.
        parcel.writeString(drug != null ? drug.getName() : null);
        parcel.writeString(drug != null ? drug.getDrugId() : null);
        parcel.writeString(drugUnit);
        parcel.writeString(note);
        parcel.writeFloat(quantity);
        parcel.writeString(recordedAt);
        parcel.writeString(deletedAt);
        parcel.writeString(updateAt);
        parcel.writeInt(timeOffset);
        parcel.writeString(drugPlanPublicId);
        parcel.writeString(drugReminderClientUuid);
        parcel.writeString(drugReminderPublicId);
        // Encoded as 1 or 0 and decoded with != 0.
        parcel.writeInt(dirty ? 1 : 0);
    }

    /**
     * Leaves every field at its default; used by createFromPlan.
     */
    public DrugLog() {
    }

    /**
     * Reading one field out of order shifts every later value into the wrong field.
     */
    protected DrugLog(Parcel in) {
        this.clientUuid = in.readString();
        this.drugPlanClientUuid = in.readString();
        this.publicId = in.readString();
        this.drug = new Drug();
        drug.setName(in.readString());
        drug.setDrugId(in.readString());
        this.drugUnit = in.readString();
        this.note = in.readString();
        this.quantity = in.readFloat();
        this.recordedAt = in.readString();
        this.deletedAt = in.readString();
        this.updateAt = in.readString();
        this.timeOffset = in.readInt();
        this.drugPlanPublicId = in.readString();
        this.drugReminderClientUuid = in.readString();
        this.drugReminderPublicId = in.readString();
        this.dirty = in.readInt() != 0;
    }

    /**
     * Reads the row at the cursor's current position. getColumnIndexOrThrow throws
     * IllegalArgumentException for an absent column, so the query must select every column read
     * here. recordedAtTime is left null.
     */
    public DrugLog(Cursor cursor) {
        clientUuid = cursor
                .getString(cursor.getColumnIndexOrThrow("client_uuid"));

        deletedAt = cursor
                .getString(cursor.getColumnIndexOrThrow("deleted_at"));

        drugPlanClientUuid = cursor.getString(
                cursor.getColumnIndexOrThrow("drug_plan_client_uuid"));
        drugPlanPublicId = cursor.getString(
                cursor.getColumnIndexOrThrow("drug_plan_public_id"));

        drugReminderClientUuid = cursor.getString(
                cursor.getColumnIndexOrThrow("drug_reminder_client_uuid"));
        drugReminderPublicId = cursor.getString(
                cursor.getColumnIndexOrThrow("drug_reminder_public_id"));

        note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
        publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"));
        recordedAt = cursor
                .getString(cursor.getColumnIndexOrThrow("recorded_at"));
        // A Drug is always built, even when both columns are null.
        drug = new Drug(
                cursor.getString(cursor.getColumnIndexOrThrow("drug_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("drug_id")));
        quantity = cursor
                .getFloat(cursor.getColumnIndexOrThrow("quantity"));
        drugUnit = cursor.getString(cursor.getColumnIndexOrThrow("drug_unit"));

        updateAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"));
        timeOffset = cursor.getInt(cursor.getColumnIndexOrThrow("time_offset"));
        dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) != 0;
    }
}
