/*
 * Describes one Bluetooth device record: its local name, uuid, model name and series, serial
 * number, selected user and category, plus dirty and deleted flags. All of these map to JSON keys
 * by SerializedName and travel between components as a Parcelable. Neither constructor sets the
 * dirty or deleted flags, so they start false and change only through their setters. The Parcel
 * constructor and writeToParcel must keep one order: four strings, two ints, two flag bytes, and
 * the serial string last.
 */
package com.evdabex.data.models.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IxdadexDeviceEntry implements Parcelable {

    @SerializedName("localName")
    private String mLocalName;

    @SerializedName("uuid")
    private String mUuid;

    @SerializedName("modelName")
    private String mModelName;

    @SerializedName("modelSeries")
    private String mModelSeries;

    @SerializedName("selectedUser")
    private int mSelectedUser;

    @SerializedName("category")
    private int mCategory;

    @SerializedName(value = "dirty")
    private boolean dirty;

    @SerializedName(value = "deleted")
    private boolean deleted;

    /**
     * Kept in Java as serialId, but Gson reads and writes it under the key serialNumber.
     */
    @SerializedName("serialNumber")
    private String serialId;


    public static final Creator<IxdadexDeviceEntry> CREATOR = new Creator<IxdadexDeviceEntry>() {
        @Override
        public IxdadexDeviceEntry createFromParcel(Parcel in) {
            return new IxdadexDeviceEntry(in);
        }

        @Override
        public IxdadexDeviceEntry[] newArray(int size) {
            return new IxdadexDeviceEntry[size];
        }
    };


    public IxdadexDeviceEntry() {
    }

    /**
     * Full form. The argument order puts serialId before selectedUser and category, unlike the
     * field and parcel order, so positional calls must follow this signature.
     */
    public IxdadexDeviceEntry(String localName, String uuid, String modelName, String modelSeries, String serialId, int selectedUser, int category) {
        mLocalName = localName;
        mUuid = uuid;
        mModelName = modelName;
        mModelSeries = modelSeries;
        mSelectedUser = selectedUser;
        mCategory = category;
        this.serialId = serialId;
    }

    /**
     * Short form: model name, model series and serialId stay null, and name is stored as the local
     * name.
     */
    public IxdadexDeviceEntry(String name, String uuid, int selectedUser, int category) {
        mLocalName = name;
        mUuid = uuid;
        mSelectedUser = selectedUser;
        mCategory = category;
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same sequence. A field added to one
     * method must be added to the other at the same position, or every later value is misread.
     */
    protected IxdadexDeviceEntry(Parcel in) {
        mLocalName = in.readString();
        mUuid = in.readString();
        mModelName = in.readString();
        mModelSeries = in.readString();
        mSelectedUser = in.readInt();
        mCategory = in.readInt();
        // Each flag was written as byte 1 or 0, and any non-zero byte reads as true.
        dirty = in.readByte() != 0;
        deleted = in.readByte() != 0;
        serialId = in.readString();
    }

    public String getLocalName() {
        return mLocalName;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * The deprecated model name, series and category fields still round-trip through JSON and the
     * parcel, so removing them would change both formats.
     */
    @Deprecated
    public String getModelName() {
        return mModelName;
    }

    @Deprecated
    public String getModelSeries() {
        return mModelSeries;
    }

    @Deprecated
    public int getCategory() {
        return mCategory;
    }

    public int getSelectedUser() {
        return mSelectedUser;
    }

    public String getSerialId() {
        return serialId;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setLocalName(String localName) {
        mLocalName = localName;
    }

    @Deprecated
    public void setCategory(int category) {
        mCategory = category;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Deprecated
    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    @Deprecated
    public void setModelSeries(String modelSeries) {
        mModelSeries = modelSeries;
    }

    public void setSelectedUser(int selectedUser) {
        mSelectedUser = selectedUser;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mLocalName);
        parcel.writeString(mUuid);
        parcel.writeString(mModelName);
        parcel.writeString(mModelSeries);
        parcel.writeInt(mSelectedUser);
        parcel.writeInt(mCategory);
        parcel.writeByte((byte) (dirty ? 1 : 0));
        parcel.writeByte((byte) (deleted ? 1 : 0));
        parcel.writeString(serialId);
    }

    @Override
    public String toString() {
        return "IxdadexDeviceEntry{" +
                "mLocalName='" + mLocalName + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mModelName='" + mModelName + '\'' +
                ", mModelSeries='" + mModelSeries + '\'' +
                ", mSelectedUser=" + mSelectedUser +
                ", mCategory=" + mCategory +
                ", dirty=" + dirty +
                ", deleted=" + deleted +
                ", serialId='" + serialId + '\'' +
                '}';
    }
}
