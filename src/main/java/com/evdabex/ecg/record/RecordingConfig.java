/*
 * Records the device type, lead configuration and triangle-connection flag for a recording, and
 * passes them across Android Parcels. The public constructor uses the leads config stored in
 * EcgSession when none is given, and forces SINGLE for three device types. equals and hashCode
 * compare device, leads and flag but ignore name. name is not parcelled either, so it is null
 * after unparcelling.
 */
package com.evdabex.ecg.record;

import android.os.Parcel;
import android.os.Parcelable;

import device.DeviceType;
import device.LeadsConfig;

import java.util.Objects;

import timber.log.Timber;

public final class RecordingConfig implements Parcelable {


	//The device type the user has selected
	public final DeviceType selectedDevice;
	public final LeadsConfig deviceLeads;

	public boolean restrictTriangleConnection;
	public String name;


	public RecordingConfig(DeviceType device, LeadsConfig leads, boolean r3Connection) {
		// A new EcgSession is made on every call, and its stored config is read and logged even
		// when leads is passed in.
		EcgSession leadsConfigStore = new EcgSession();
		LeadsConfig storedLeadsConfig = leadsConfigStore.getLeadsConfig();
		Timber.d("Stored LeadsConfig was %s", storedLeadsConfig);
		if (leads == null) {
			leads = storedLeadsConfig;
		}
		//These devices always record with single leads
		if (device == DeviceType.KDM || device == DeviceType.SAKURA_ONE || (device == DeviceType.CARD)) {
			leads = LeadsConfig.SINGLE;
		}
		selectedDevice = device;
		deviceLeads = leads;
		restrictTriangleConnection = r3Connection;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RecordingConfig that = (RecordingConfig) o;
		// Enum fields are compared by identity; name is left out of both equality and hashing.
		return restrictTriangleConnection == that.restrictTriangleConnection && selectedDevice == that.selectedDevice && deviceLeads == that.deviceLeads;
	}

	@Override
	public int hashCode() {
		return Objects.hash(selectedDevice, deviceLeads, restrictTriangleConnection);
	}

	@Override
	public String toString() {
		return "RecordingConfig{" +
				"selectedDevice=" + selectedDevice +
				", deviceLeads=" + deviceLeads +
				", restrictTriangleConnection=" + restrictTriangleConnection +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel layout is the flag byte, then the device ordinal, then the leads ordinal, with -1
		// standing for null.
		dest.writeByte(this.restrictTriangleConnection ? (byte) 1 : (byte) 0);
		if (selectedDevice != null) {
			dest.writeInt(this.selectedDevice.ordinal());
		} else {
			dest.writeInt(-1);
		}
		if (deviceLeads != null) {
			dest.writeInt(this.deviceLeads.ordinal());
		} else {
			dest.writeInt(-1);
		}
	}

	/**
	 * Ordinals index into values(), so reordering enum constants changes what an existing parcel
	 * decodes to. This path skips the stored-leads fallback and the SINGLE override.
	 */
	protected RecordingConfig(Parcel in) {
		this.restrictTriangleConnection = in.readByte() != 0;
		int tmpSelectedDevice = in.readInt();
		if (tmpSelectedDevice >= 0)
			this.selectedDevice = DeviceType.values()[tmpSelectedDevice];
		else
			this.selectedDevice = null;
		int tmpDeviceLeads = in.readInt();
		if (tmpDeviceLeads >= 0)
			this.deviceLeads = LeadsConfig.values()[tmpDeviceLeads];
		else deviceLeads = null;
	}

	public static final Creator<RecordingConfig> CREATOR = new Creator<RecordingConfig>() {
		@Override
		public RecordingConfig createFromParcel(Parcel source) {
			return new RecordingConfig(source);
		}

		@Override
		public RecordingConfig[] newArray(int size) {
			return new RecordingConfig[size];
		}
	};

}
