/*
 * Holds one weight reading as a mutable model that can be read from a database cursor, written
 * back as ContentValues and passed between Android components as a Parcelable. Weight is kept in
 * kilograms and height in centimetres, with the sentinel -1 for an unknown height. Static helpers
 * map a BMI value onto colour, text and flag resources using the same 18.5, 25 and 30 thresholds.
 * The recorded and deleted timestamps are kept as ISO strings and parsed lazily into cached Joda
 * DateTime values, which are left out of equality, hashing and the parcel.
 */
package com.evdabex.data.models;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import app.attrs.StringIds;
import com.evdabex.aliveecg.DrawableResources;

import logging.Logger2;

import java.text.ParseException;
import java.util.Objects;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.DateTimes;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public class WeightItem implements Parcelable {
    /**
     * Sentinel for a missing height; fromCursor stores it when the height column is null.
     */
    public static final float HEIGHT_UNKNOWN = -1;

    private String publicId;
    private String clientUuid;
    private String source;
    private float weight;
    private float height;
    private String notes;
    private String recordedAt;
    /**
     * Offset in seconds; getDateTime multiplies it by 1000 to build a fixed-offset zone.
     */
    private int recordedAtOffset;
    private boolean isHealthKit;
    private boolean isGoogleFit;
    private long rowId;
    private String deletedAt;
    private boolean starred;
    /**
     * Lazily filled caches for getDateTime and getDeletedTime; they are not parcelled, compared or
     * hashed.
     */
    private DateTime dateTime = null;
    private DateTime deletedTime = null;
    private int unitOfMeasure;
    private boolean dirty;

    /**
     * Bands: at least 30 is obese, 25 up to 30 and anything below 18.5 share the warning colour,
     * and 18.5 up to 25 is normal. For example 22 gives the normal colour and 17 the warning
     * colour.
     */
    public static int colorForBmi(float bmi) {
        if (bmi >= 30) {
            return StringIds.bmiObeseColor;
        }
        if (bmi >= 25) {
            return StringIds.bmiWarningColor;
        }
        if (bmi >= 18.5) {
            return StringIds.bmiNormalColor;
        }
        return StringIds.bmiWarningColor;
    }

    /**
     * Same thresholds as colorForBmi, but the under-18.5 band has its own underweight text. The
     * resources argument is not read.
     */
    public static int findingForBmi(Resources resources, float bmi) {
        if (bmi >= 30) {
            return StringResources.bmiObese;
        }
        if (bmi >= 25) {
            return StringResources.bmiOverweight;
        }
        if (bmi >= 18.5) {
            return StringResources.bmiNormal;
        }
        return StringResources.bmiUnderweight;
    }

    /**
     * Applies the findingForBmi bands to this item's own BMI from calculateBmi; the resources
     * argument is not read.
     */
    public int getBmiCategory(Resources resources) {
        float bmi = calculateBmi();
        if (bmi >= 30) {
            return StringResources.bmiObese;
        }
        if (bmi >= 25) {
            return StringResources.bmiOverweight;
        }
        if (bmi >= 18.5) {
            return StringResources.bmiNormal;
        }
        return StringResources.bmiUnderweight;
    }

    /**
     * Flag counterpart of colorForBmi: the low band and the 25–30 band both return the warning
     * flag.
     */
    public static int flagResForBmi(float bmi) {
        if (bmi >= 30) {
            return DrawableResources.bmiObeseFlag;
        }
        if (bmi >= 25) {
            return DrawableResources.bmiWarningFlag;
        }
        if (bmi >= 18.5) {
            return DrawableResources.bmiNormalFlag;
        }
        return DrawableResources.bmiWarningFlag;
    }

    /**
     * Passes height first, then weight, to the shared helper; height may still be the -1 sentinel
     * here.
     */
    public float calculateBmi() {
        return AppUtils.calculateBmi(height, weight);
    }

    /**
     * Builds an item from the cursor's current row; getColumnIndexOrThrow throws if a named column
     * is absent.
     */
    public static WeightItem fromCursor(Cursor cursor) {
        WeightItem item = new WeightItem();
        item.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setClientUuid(cursor.getString(cursor.getColumnIndexOrThrow("client_uuid")));
        item.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
        // Weight is read as text and parsed, so the stored value must be a numeric string.
        item.setWeight(Float.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("weight"))));
        // A null height maps to HEIGHT_UNKNOWN instead of being parsed.
        String height = cursor.getString(cursor.getColumnIndexOrThrow("height"));
        if (height != null) {
            item.setHeight(Float.valueOf(height));
        } else { // -1 means unknown
            item.setHeight(HEIGHT_UNKNOWN);
        }
        item.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
        item.setRecordedAt(cursor.getString(cursor.getColumnIndexOrThrow("recorded_at")));
        item.setRecordedAtOffset(cursor.getInt(cursor.getColumnIndexOrThrow("recorded_at_offset")));
        item.setGoogleFit(cursor.getInt(cursor.getColumnIndexOrThrow("is_google_fit")) != 0);
        item.setHealthKit(cursor.getInt(cursor.getColumnIndexOrThrow("is_healthkit")) != 0);
        item.setDeletedAt(cursor.getString(cursor.getColumnIndexOrThrow("deleted_at")));
        item.setDirty(cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) != 0);
        item.setPublicId(cursor.getString(cursor.getColumnIndexOrThrow("public_id")));
        // The unit is not stored per row; it comes from the "units" default preference, which
        // falls back to "1", and must parse as an int.
        item.setUnitOfMeasure(Integer.parseInt(AppPreferencesActivity.getDefaultPrefs().getString("units", "1")));
        item.setStarred(cursor.getInt(cursor.getColumnIndexOrThrow("starred")) != 0);

        return item;
    }

    /**
     * Writes the persisted columns; rowId and unitOfMeasure are not included, and the 0/1 integers
     * mirror how fromCursor reads the flags.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("client_uuid", clientUuid);
        values.put("source", source);
        values.put("weight", weight);
        // An unknown height is written as -1, so reading the row back gives the sentinel again,
        // not null.
        values.put("height", height);
        values.put("notes", notes);
        values.put("recorded_at", recordedAt);
        values.put("recorded_at_offset", recordedAtOffset);
        // The primitive is boxed before the comparison, so this is simply true becomes 1 and false
        // becomes 0.
        values.put("is_healthkit", Boolean.TRUE.equals(isHealthKit) ? 1 : 0);
        values.put("is_google_fit", Boolean.TRUE.equals(isGoogleFit) ? 1 : 0);
        values.put("dirty", dirty ? 1 : 0);
        values.put("deleted_at", deletedAt);
        values.put("public_id", publicId);
        values.put("starred", starred ? 1 : 0);

        return values;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public float getWeightKg() {
        return weight;
    }

    /**
     * Converts kilograms to pounds with the factor 2.20462, so 70 kg gives about 154.32 lb.
     */
    public float getWeightLb() {
        return (float) (weight * 2.20462);
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getHeightCm() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
    }

    public int getRecordedAtOffset() {
        return recordedAtOffset;
    }

    public void setRecordedAtOffset(int recordedAtOffset) {
        this.recordedAtOffset = recordedAtOffset;
    }

    public boolean isHealthKit() {
        return isHealthKit;
    }

    public void setHealthKit(boolean healthKit) {
        isHealthKit = healthKit;
    }

    public boolean isGoogleFit() {
        return isGoogleFit;
    }

    public void setGoogleFit(boolean googleFit) {
        isGoogleFit = googleFit;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    /**
     * Parses recordedAt once and caches the result. recordedAt must be ISO text without
     * milliseconds.
     */
    public DateTime getDateTime() {
        if (dateTime == null) {
            // The offset written in the string is used for parsing, then the instant is shown in
            // the zone from recordedAtOffset. For example, an offset of 3600 gives +01:00.
            dateTime = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed().parseDateTime(recordedAt)
                    .withZone(DateTimeZone.forOffsetMillis(recordedAtOffset * 1000));
        }
        return dateTime;
    }

    /**
     * Returns null when deletedAt is null or cannot be parsed. After a parse failure the error is
     * logged and the cache stays null, so the next call tries again.
     */
    public DateTime getDeletedTime() {
        if (deletedTime == null && deletedAt != null) {
            try {
                deletedTime = DateTimes.parseIsoDateTime(deletedAt);
            } catch (ParseException e) {
                Logger2.logError(e, "Couldn't parse deleted_at for record %s", clientUuid);
            }
        }
        return deletedTime;
    }

    /**
     * Clears the cached DateTime so getDeletedTime parses the new value.
     */
    public void setDeletedAt(String deletedAt) {
        deletedTime = null;
        this.deletedAt = deletedAt;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public WeightItem() {
    }

    @Override
    public String toString() {
        return "WeightItem{" +
                "publicId='" + publicId + '\'' +
                ", clientUuid='" + clientUuid + '\'' +
                ", source='" + source + '\'' +
                ", weight=" + weight +
                ", height=" + height +
                ", notes=" + notes +
                ", recordedAt='" + recordedAt + '\'' +
                ", recordedAtOffset=" + recordedAtOffset +
                ", isHealthKit=" + isHealthKit +
                ", isGoogleFit=" + isGoogleFit +
                ", rowId=" + rowId +
                ", deletedAt='" + deletedAt + '\'' +
                ", starred=" + starred +
                ", dateTime=" + dateTime +
                ", deletedTime=" + deletedTime +
                ", unitOfMeasure=" + unitOfMeasure +
                ", dirty=" + dirty +
                '}';
    }

    public int getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(int unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Stamps deletedAt with the current time as ISO text and drops the cached value so
     * getDeletedTime reflects it.
     */
    public void markeDeletedNow() {
        deletedTime = null;
        this.deletedAt = DateTimes.formatIsoDateTime(DateTime.now());
    }

    /**
     * Compares every stored field, including rowId, unitOfMeasure and dirty. Floats use
     * Float.compare, so NaN equals NaN and 0.0 differs from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeightItem that = (WeightItem) o;

        return Float.compare(that.weight, weight) == 0
                && Float.compare(that.height, height) == 0
                && recordedAtOffset == that.recordedAtOffset
                && isHealthKit == that.isHealthKit
                && isGoogleFit == that.isGoogleFit
                && rowId == that.rowId
                && starred == that.starred
                && unitOfMeasure == that.unitOfMeasure
                && dirty == that.dirty
                && Objects.equals(publicId, that.publicId)
                && Objects.equals(clientUuid, that.clientUuid)
                && Objects.equals(source, that.source)
                && Objects.equals(notes, that.notes)
                && Objects.equals(recordedAt, that.recordedAt)
                && Objects.equals(deletedAt, that.deletedAt);
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(publicId, clientUuid, source, weight, height, notes, recordedAt, recordedAtOffset, isHealthKit, isGoogleFit, rowId, deletedAt, starred, unitOfMeasure, dirty);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field by field.
     * Booleans travel as single bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(publicId);
        dest.writeString(clientUuid);
        dest.writeString(source);
        dest.writeFloat(weight);
        dest.writeFloat(height);
        dest.writeString(notes);
        dest.writeString(recordedAt);
        dest.writeInt(recordedAtOffset);
        dest.writeByte((byte) (isHealthKit ? 1 : 0));
        dest.writeByte((byte) (isGoogleFit ? 1 : 0));
        dest.writeLong(rowId);
        dest.writeString(deletedAt);
        dest.writeByte((byte) (starred ? 1 : 0));
        dest.writeInt(unitOfMeasure);
        dest.writeByte((byte) (dirty ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the DateTime caches start null
     * and are rebuilt on demand.
     */
    protected WeightItem(Parcel in) {
        publicId = in.readString();
        clientUuid = in.readString();
        source = in.readString();
        weight = in.readFloat();
        height = in.readFloat();
        notes = in.readString();
        recordedAt = in.readString();
        recordedAtOffset = in.readInt();
        isHealthKit = in.readByte() != 0;
        isGoogleFit = in.readByte() != 0;
        rowId = in.readLong();
        deletedAt = in.readString();
        starred = in.readByte() != 0;
        unitOfMeasure = in.readInt();
        dirty = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the framework can rebuild items and typed arrays from a Parcel.
     */
    public static final Creator<WeightItem> CREATOR = new Creator<WeightItem>() {
        @Override
        public WeightItem createFromParcel(Parcel source) {
            return new WeightItem(source);
        }

        @Override
        public WeightItem[] newArray(int size) {
            return new WeightItem[size];
        }
    };
}
