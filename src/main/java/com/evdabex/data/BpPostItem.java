/*
 * Holds one blood pressure reading in the shape posted to the server, and can also pass between
 * Android components as a Parcelable. Gson maps each field to the snake_case key in its
 * annotation. A reading is usually built from a BpDatabaseItem: its fields are copied one by one,
 * a missing time offset becomes 0, and its TruReads are appended through mergeTruReads. A parcel
 * carries no field names, so writeToParcel and the Parcel constructor must handle the fields in
 * the same order and with the same types; CREATOR links the two for the framework.
 */
package com.evdabex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.data.models.BloodPressureTruRead;
import com.evdabex.data.models.BpDatabaseItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In this app we post data in (essentially) this format.
 *
 */
public class BpPostItem implements Parcelable {
    @SerializedName("source")
    private String source;

    @SerializedName("client_uuid")
    private String clientUuid;

    @SerializedName("systolic")
    private float systolic;

    @SerializedName("diastolic")
    private float diastolic;

    @SerializedName("pulse")
    private float pulse;

    @SerializedName("recorded_at")
    private String recordedAt;

    /**
     * Stored as a plain int, and the database constructor writes 0 when the source offset is null,
     * so 0 can mean either no offset or a real zero offset.
     */
    @SerializedName("recorded_at_offset")
    private int recordedAtOffset;

    @SerializedName("notes")
    private String notes;

    @SerializedName("irregular_heartbeat")
    private boolean irregularHeartbeat;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("local_name")
    private String localName;

    @SerializedName("movement_error")
    private boolean movementError;

    /**
     * The no-arg constructor starts this as an empty list, and the database constructor reaches it
     * through this(), so mergeTruReads can append without a null check.
     */
    @SerializedName("truereads")
    private ArrayList<BloodPressureTruRead> truReads;

    @SerializedName("public_id")
    private String publicId;

    @SerializedName("deleted")
    private boolean deleted;

    @SerializedName("starred")
    private boolean starred;

    @SerializedName("user_number_in_device")
    private int userNumberInDevice;

    @SerializedName("device_serial_id")
    private String serialId;

    @SerializedName("ekg_client_uuid")
    private String ekgUuid;

    public BpPostItem() {
        this.truReads = new ArrayList<>();
    }

    /**
     * Only merge in any new reads.
     * @param newItems the TruReads to merge.
     */
    private void mergeTruReads(List<BloodPressureTruRead> newItems) {
        // The map is keyed by measurement number and filled only from the reads held before this
        // call, so each new read is checked against the list as it stood then. When called from
        // the database constructor the list is still empty, so every given read is appended in its
        // original order.
        Map<Integer, BloodPressureTruRead> map = new HashMap<>();
        for (BloodPressureTruRead item : truReads) {
            map.put(item.getMeasurementNumber(), item);
        }
        for (BloodPressureTruRead item : newItems) {
            // A read whose number is already present is skipped and the held object is kept; for
            // example, with held numbers {1, 2} and new numbers {2, 3}, only 3 is appended.
            if (!map.containsKey(item.getMeasurementNumber())) {
                truReads.add(item);
            }
        }
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public String getLocalName() {
        return localName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public float getDiastolic() {
        return diastolic;
    }

    public String getEkgUuid() {
        return ekgUuid;
    }

    public String getNotes() {
        return notes;
    }

    public float getPulse() {
        return pulse;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public int getRecordedAtOffset() {
        return recordedAtOffset;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getSource() {
        return source;
    }

    public float getSystolic() {
        return systolic;
    }

    public ArrayList<BloodPressureTruRead> getTruReads() {
        return truReads;
    }

    public int getUserNumberInDevice() {
        return userNumberInDevice;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: note, deviceLocalName and userNumber.
        return "BpPostItem{" +
                "source='" + source + '\'' +
                ", clientUuid='" + clientUuid + '\'' +
                ", systolic=" + systolic +
                ", diastolic=" + diastolic +
                ", pulse=" + pulse +
                ", recordedAt='" + recordedAt + '\'' +
                ", recordedAtOffset=" + recordedAtOffset +
                ", note='" + notes + '\'' +
                ", irregularHeartbeat=" + irregularHeartbeat +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceLocalName='" + localName + '\'' +
                ", movementError=" + movementError +
                ", truReads=" + truReads +
                ", publicId='" + publicId + '\'' +
                ", deleted=" + deleted +
                ", starred=" + starred +
                ", userNumber=" + userNumberInDevice +
                ", serialId='" + serialId + '\'' +
                ", ekgUuid='" + ekgUuid + '\'' +
                '}';
    }

    public boolean isIrregularHeartbeat() {
        return irregularHeartbeat;
    }

    public boolean isMovementError() {
        return movementError;
    }

    public boolean isStarred() { return starred; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format and must match the Parcel constructor field for field,
        // so a new field has to go in at the same position in both.
        dest.writeString(this.source);
        dest.writeString(this.clientUuid);
        dest.writeFloat(this.systolic);
        dest.writeFloat(this.diastolic);
        dest.writeFloat(this.pulse);
        dest.writeString(this.recordedAt);
        dest.writeInt(this.recordedAtOffset);
        dest.writeString(this.notes);
        // Each boolean travels as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.irregularHeartbeat ? 1 : 0));
        dest.writeString(this.deviceModel);
        dest.writeString(this.localName);
        dest.writeByte((byte) (this.movementError ? 1 : 0));
        // writeTypedList writes a count and then each read through
        // BloodPressureTruRead.writeToParcel; a null list is written as -1 and read back as null.
        dest.writeTypedList(this.truReads);
        dest.writeString(this.publicId);
        dest.writeByte((byte) (this.deleted ? 1 : 0));
        dest.writeByte((byte) (this.starred ? 1 : 0));
        dest.writeInt(this.userNumberInDevice);
        dest.writeString(this.serialId);
        dest.writeString(this.ekgUuid);
    }

    /**
     * Create a post item from a local database item.
     * TruReads are merged in by measurement number.
     * @param item The database item
     */
    public BpPostItem(BpDatabaseItem item) {
        // this() must run first so that truReads exists before mergeTruReads appends to it.
        this();
        this.source = item.getSource();
        this.clientUuid = item.getClientUuid();
        this.systolic = item.getSystolic();
        this.diastolic = item.getDiastolic();
        this.pulse = item.getPulse();
        this.recordedAt = item.getRecordedAt();
        // The offset arrives boxed and may be null; null becomes 0 instead of failing on unboxing.
        if (null != item.getRecordedAtOffset()) {
            this.recordedAtOffset = item.getRecordedAtOffset().intValue();
        } else {
            recordedAtOffset = 0;
        }
        this.notes = item.getNote();
        this.irregularHeartbeat = item.getIrregularHeartbeat();
        this.deviceModel = item.getDeviceModel();
        this.localName = item.getLocalName();
        this.movementError = item.isMovementError();
        this.starred = item.isStarred();
        this.publicId = item.getPublicId();
        this.deleted = item.isDeleted();
        // A null TruRead list leaves truReads as the empty list rather than null.
        if (null != item.getTruReads()) {
            mergeTruReads(item.getTruReads());
        }
        this.userNumberInDevice = item.getUserNumber();
        this.serialId = item.getSerialId();
        this.ekgUuid = item.getEkgUuid();

    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. It does not call this(), so
     * truReads is whatever createTypedArrayList returns.
     */
    protected BpPostItem(Parcel in) {
        this.source = in.readString();
        this.clientUuid = in.readString();
        this.systolic = in.readFloat();
        this.diastolic = in.readFloat();
        this.pulse = in.readFloat();
        this.recordedAt = in.readString();
        this.recordedAtOffset = in.readInt();
        this.notes = in.readString();
        this.irregularHeartbeat = in.readByte() != 0;
        this.deviceModel = in.readString();
        this.localName = in.readString();
        this.movementError = in.readByte() != 0;
        this.truReads = in.createTypedArrayList(BloodPressureTruRead.CREATOR);
        this.publicId = in.readString();
        this.deleted = in.readByte() != 0;
        this.starred = in.readByte() != 0;
        this.userNumberInDevice = in.readInt();
        this.serialId = in.readString();
        this.ekgUuid = in.readString();
    }

    /**
     * Android rebuilds single instances and arrays from a parcel through this public static final
     * field, which Parcelable requires.
     */
    public static final Creator<BpPostItem> CREATOR = new Creator<BpPostItem>() {
        @Override
        public BpPostItem createFromParcel(Parcel source) {
            return new BpPostItem(source);
        }

        @Override
        public BpPostItem[] newArray(int size) {
            return new BpPostItem[size];
        }
    };
}
