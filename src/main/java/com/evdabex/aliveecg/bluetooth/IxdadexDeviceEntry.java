/*
 * Holds one paired device record as a plain data object that Gson maps to and from JSON through
 * the @SerializedName keys, and that Android can pass between components as a Parcelable. CREATOR
 * rebuilds an entry through the Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them, so those two methods have to change together.
 */
package com.evdabex.aliveecg.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IxdadexDeviceEntry implements Parcelable {

    /**
     * Android finds this static field by name when unparceling; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<IxdadexDeviceEntry> CREATOR
            = new Parcelable.Creator<IxdadexDeviceEntry>() {
        public IxdadexDeviceEntry createFromParcel(Parcel in) {
            return new IxdadexDeviceEntry(in);
        }

        public IxdadexDeviceEntry[] newArray(int size) {
            return new IxdadexDeviceEntry[size];
        }
    };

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

    /**
     * On a Parcel each of these flags travels as one byte, 1 for true and 0 for false.
     */
    @SerializedName("dirty")
    private boolean dirty;

    @SerializedName("deleted")
    private boolean deleted;

    @SerializedName("serialNumber")
    private String serialNumber;

    /**
     * Leaves every field at its default (null strings, zero ints, false flags); Gson can use this
     * constructor before filling fields from JSON.
     */
    public IxdadexDeviceEntry() {
    }

    /**
     * The serial number comes in as the fifth parameter but is stored in serialNumber, and dirty
     * and deleted start false.
     */
    public IxdadexDeviceEntry(String mLocalName, String mUuid, String mModelName, String mModelSeries, String serialId,
            int mSelectedUser, int mCategory) {
        this.mLocalName = mLocalName;
        this.mUuid = mUuid;
        this.mModelName = mModelName;
        this.mModelSeries = mModelSeries;
        this.mSelectedUser = mSelectedUser;
        this.mCategory = mCategory;
        this.serialNumber = serialId;
    }

    /**
     * Reads four strings, two ints, two flag bytes, then the serial number; any change to this
     * order that writeToParcel does not share shifts every later field. A flag byte counts as true
     * when it is nonzero.
     */
    protected IxdadexDeviceEntry(Parcel in) {
        mLocalName = in.readString();
        mUuid = in.readString();
        mModelName = in.readString();
        mModelSeries = in.readString();
        mSelectedUser = in.readInt();
        mCategory = in.readInt();
        dirty = in.readByte() != 0;
        deleted = in.readByte() != 0;
        serialNumber = in.readString();
    }

    public String getLocalName() {
        return mLocalName;
    }

    @Deprecated
    public String getModelName() {
        return mModelName;
    }

    @Deprecated
    public String getModelSeries() {
        return mModelSeries;
    }

    public int getSelectedUser() {
        return mSelectedUser;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUuid() {
        return mUuid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * mCategory has no getter here, yet it is still written to JSON, the Parcel and toString.
     */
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

    public void setLocalName(String localName) {
        mLocalName = localName;
    }

    @Deprecated
    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    @Deprecated
    public void setModelSeries(String s) {
        mModelSeries = s;
    }

    @Override
    public String toString() {
        // Labels serialNumber as serialId in the output text.
        return "IxdadexDeviceEntry{" +
                "mLocalName='" + mLocalName + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mModelName='" + mModelName + '\'' +
                ", mModelSeries='" + mModelSeries + '\'' +
                ", mSelectedUser=" + mSelectedUser +
                ", mCategory=" + mCategory +
                ", dirty=" + dirty +
                ", deleted=" + deleted +
                ", serialId='" + serialNumber + '\'' +
                '}';
    }

    public void setSelectedUser(int mSelectedUser) {
        this.mSelectedUser = mSelectedUser;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The flags argument is not used; the write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLocalName);
        dest.writeString(mUuid);
        dest.writeString(mModelName);
        dest.writeString(mModelSeries);
        dest.writeInt(mSelectedUser);
        dest.writeInt(mCategory);
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeString(serialNumber);
    }
}
