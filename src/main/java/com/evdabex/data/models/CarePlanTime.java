/*
 * Holds one reminder time of a care plan task: a time-of-day string, whether its reminder is on,
 * its ids and an optional deletedAt timestamp. It travels as JSON inside CarePlanTask's times list
 * and column, and through a Parcel. The parsed LocalTime and the deletion DateTime are cached, and
 * setTime and setDeletedAt drop those caches.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.text.ParseException;
import java.util.UUID;

import analytics.DateTimes;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class CarePlanTime implements Parcelable {
	@SerializedName("deletedAt")
	private String deletedAt;
	@SerializedName("clientId")
	private String clientId;
	@SerializedName("reminder")
	private boolean reminder;
	@SerializedName("time")
	private String time;
	@SerializedName("publicId")
	private String publicId;

	/**
	 * Caches for getTimeOfDay and getDeletedTime; transient so Gson skips them, and the parcel
	 * does not carry them.
	 */
	private transient LocalTime timeOfDay;
	private transient DateTime deletedTime = null;

	public CarePlanTime() {
	}

	/**
	 * The deleted argument is stored as deletedAt as given; null for a time that is still active.
	 */
	public CarePlanTime(String deleted, boolean hasReminder, String time, String publicId) {
		this.clientId = UUID.randomUUID().toString();
		this.deletedAt = deleted;
		this.reminder = hasReminder;
		this.time = time;
		this.publicId = publicId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getClientId() {
		return clientId;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public DateTime getDeletedTime() {
		// Parses once and caches the result; a parse failure is logged and leaves null, so the
		// next call tries again.
		if (deletedTime == null) {
			if (deletedAt != null) {
				try {
					deletedTime = DateTimes.parseIsoDateTime(deletedAt);
				} catch (ParseException e) {
					Logger2.error(e, "CPD - Couldn't parse deletedAt for record %s", clientId);
				}
			}
		}
		return deletedTime;
	}

	public String getPublicId() {
		return publicId;
	}

	public boolean getReminder() {
		return reminder;
	}

	public String getTime() {
		return time;
	}

	public LocalTime getTimeOfDay() {

		// A null or empty time returns null before the cache is read.
		if (TextUtils.isEmpty(time)) {
			Logger2.warn("getTimeOfDay(): time was empty.  Skipping");
			return null;
		}
		if (timeOfDay == null) {
			timeOfDay = DateTimeUtil.parseTime(time);
		}
		return timeOfDay;
	}

	public void markDeletedNow() {
		// Goes through setDeletedAt so the cached deletedTime is reset for the new value.
		setDeletedAt(DateTimes.formatIsoDateTime(DateTime.now()));
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setDeletedAt(String deletedAt) {
		this.deletedTime = null;
		this.deletedAt = deletedAt;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setReminder(boolean reminder) {
		this.reminder = reminder;
	}

	public void setTime(String time) {
		// Clearing the cache makes the next getTimeOfDay call parse the new string.
		this.timeOfDay = null;
		this.time = time;
	}

	public String toString() {
		return "CarePlanTime -> " + "[deletedAt = " + deletedAt +
			", clientId = " + clientId +
			", reminder = " + reminder +
			", time = " + time +
			", publicId = " + publicId +
			"]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The protected Parcel constructor must read in this same order: deletedAt, clientId,
		// reminder as 1 or 0, time, publicId.
		dest.writeString(deletedAt);
		dest.writeString(clientId);
		dest.writeInt(reminder ? 1 : 0);
		dest.writeString(time);
		dest.writeString(publicId);
	}

	protected CarePlanTime(Parcel in) {
		deletedAt = in.readString();
		clientId = in.readString();
		reminder = in.readInt() > 0;
		time = in.readString();
		publicId = in.readString();
	}

	public static final Parcelable.Creator<CarePlanTime> CREATOR = new Parcelable.Creator<CarePlanTime>() {

		public CarePlanTime createFromParcel(Parcel source) {
			return new CarePlanTime(source);
		}

		@Override
		public CarePlanTime[] newArray(int size) {
			return new CarePlanTime[size];
		}
	};
}
