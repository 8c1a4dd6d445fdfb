/*
 * Holds one TruRead measurement: systolic, diastolic and pulse as floats, a measured-at string and
 * a measurement number. Gson reads it from JSON, and it passes between components as a Parcelable.
 * formatTruReadString turns the measurement number, written as an ordinal, and the three values
 * into display text.
 */
package com.evdabex.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ibm.icu.text.RuleBasedNumberFormat;

import java.util.Locale;

/**
 * Serialized data model for a single TruRead blood pressure.
 *
 */
public class BloodPressureTruRead implements Parcelable {
    @SerializedName("systolic")
    private float systolic;

    @SerializedName("diastolic")
    private float diastolic;

    @SerializedName("pulse")
    private float pulse;

    @SerializedName("measured_at")
    private String measuredAt;

    /**
     * BpPostItem.mergeTruReads uses this number as the key to skip reads it already holds.
     */
    @SerializedName("measurement_number")
    private int measurementNumber;

    public BloodPressureTruRead() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String formatTruReadString(String localizedFormatString) {
        // Rule set 2 is ICU's ordinal set, so in an English locale measurement 2 becomes 2nd. The
        // format string receives that text first, then systolic, diastolic and pulse as floats, so
        // it needs %s followed by three float conversions such as %.0f; a %d there would throw.
        String measureString = new RuleBasedNumberFormat(Locale.getDefault(), 2)
                .format(measurementNumber);
        return String.format(localizedFormatString,
                measureString,
                systolic,
                diastolic,
                pulse);
    }

    public float getDiastolic() {
        return diastolic;
    }

    public String getMeasuredAt() {
        return measuredAt;
    }

    public int getMeasurementNumber() {
        return measurementNumber;
    }

    public float getPulse() {
        return pulse;
    }

    public float getSystolic() {
        return systolic;
    }

    public void setDiastolic(float f) {
        this.diastolic = f;
    }

    public void setMeasuredAt(String measuredAt) {
        this.measuredAt = measuredAt;
    }

    public void setMeasurementNumber(int n) {
        this.measurementNumber = n;
    }

    public void setPulse(float f) {
        this.pulse = f;
    }

    public void setSystolic(float f) {
        this.systolic = f;
    }

    @Override
    public String toString() {
        return "BloodPressureTruRead{" +
                "systolic=" + systolic +
                ", diastolic=" + diastolic +
                ", pulse=" + pulse +
                ", measuredAt='" + measuredAt + '\'' +
                ", measurementNumber=" + measurementNumber +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, and BpPostItem writes whole lists of these
        // reads with writeTypedList.
        dest.writeFloat(this.systolic);
        dest.writeFloat(this.diastolic);
        dest.writeFloat(this.pulse);
        dest.writeString(this.measuredAt);
        dest.writeInt(this.measurementNumber);
    }

    public BloodPressureTruRead(float systolic,
                                float diastolic,
                                float pulse,
                                String measuredAt,
                                int measurementNumber){
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.measuredAt = measuredAt;
        this.measurementNumber = measurementNumber;
    }

    /**
     * Construct a copy of a TruRead
     * @param other another TruRead
     */
    public BloodPressureTruRead(BloodPressureTruRead other) {
        // Every field is a primitive or an immutable String, so the copy shares no mutable state
        // with other.
        this.systolic = other.systolic;
        this.diastolic = other.diastolic;
        this.pulse = other.pulse;
        this.measuredAt = other.measuredAt;
        this.measurementNumber = other.measurementNumber;
    }

    protected BloodPressureTruRead(Parcel in) {
        this.systolic = in.readFloat();
        this.diastolic = in.readFloat();
        this.pulse = in.readFloat();
        this.measuredAt = in.readString();
        this.measurementNumber = in.readInt();
    }

    /**
     * BpPostItem's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild its
     * list of reads.
     */
    public static final Creator<BloodPressureTruRead> CREATOR =
            new Creator<BloodPressureTruRead>() {
                @Override
                public BloodPressureTruRead createFromParcel(Parcel source) {
                    return new BloodPressureTruRead(source);
                }

                @Override
                public BloodPressureTruRead[] newArray(int size) {
                    return new BloodPressureTruRead[size];
                }
            };
}
