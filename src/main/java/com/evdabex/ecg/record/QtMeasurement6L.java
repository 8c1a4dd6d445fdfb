/*
 * Holds four optional integer values, filled from JSON keys through Gson's SerializedName
 * annotations and read through getters, and carries them across Android Parcels. writeToParcel and
 * the Parcel constructor must handle the fields in the same order (qt, qtcf, rr, qtcB), each field
 * led by a presence byte, or values land in the wrong fields.
 */
package com.evdabex.ecg.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.annotation.KeepName;
import com.google.gson.annotations.SerializedName;

public class QtMeasurement6L implements Parcelable {

    @SerializedName("qt")
    private Integer qt;

    @SerializedName("qtcf")
    private Integer qtcf;

    @SerializedName("rr")
    private Integer rr;

    /**
     * The JSON key is all lowercase "qtcb" while the field name is qtcB.
     */
    @SerializedName("qtcb")
    private Integer qtcB;


    @KeepName
    public Integer getQt() {
        return qt;
    }

    @KeepName
    public Integer getQtcB() {
        return qtcB;
    }

    @KeepName
    public Integer getQtcf() {
        return qtcf;
    }

    @KeepName
    public Integer getRr() {
        return rr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field becomes a presence byte, 0 for null or 1 for set, followed by the int only
        // when set, so nulls survive the round trip; e.g. qt null and qtcf 430 write 0, then 1 and
        // 430.
        if (qt == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(qt);
        }
        if (qtcf == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(qtcf);
        }
        if (rr == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(rr);
        }
        // qtcB is written fourth, after rr, and the constructor reads it fourth as well.
        if (qtcB == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(qtcB);
        }
    }

    protected QtMeasurement6L(Parcel in) {
        // Any nonzero byte means an int follows; the reads mirror writeToParcel's order exactly.
        if (in.readByte() == 0) {
            qt = null;
        } else {
            qt = in.readInt();
        }
        if (in.readByte() == 0) {
            qtcf = null;
        } else {
            qtcf = in.readInt();
        }
        if (in.readByte() == 0) {
            rr = null;
        } else {
            rr = in.readInt();
        }
        if (in.readByte() == 0) {
            qtcB = null;
        } else {
            qtcB = in.readInt();
        }
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<QtMeasurement6L> CREATOR = new Creator<QtMeasurement6L>() {
        @Override
        public QtMeasurement6L createFromParcel(Parcel in) {
            return new QtMeasurement6L(in);
        }

        @Override
        public QtMeasurement6L[] newArray(int size) {
            return new QtMeasurement6L[size];
        }
    };
}
