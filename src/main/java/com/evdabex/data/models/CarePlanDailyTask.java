/*
 * Represents one check-off entry for a reminder time of a care plan task, and moves it between a
 * database row (fromCursor, toContentValues), Gson JSON and an Android Parcel. Five persisted
 * fields travel through each of these paths: clientId, reminderClientId, isChecked, updatedAt and
 * deletedAt. Title, time and type are transient display data that only the public constructor or
 * the setters fill in. Updates and deletions are kept as ISO timestamp strings, which
 * getDeletedTime and getUpdatedTime parse on demand. compareTo orders entries by their time of
 * day.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.text.ParseException;
import java.util.UUID;

import analytics.DateTimes;

import org.joda.time.DateTime;

public class CarePlanDailyTask implements Parcelable, Comparable<CarePlanDailyTask> {
	/**
	 * Transient, so Gson skips these three; they are not in the database row or the parcel either,
	 * so an object built from a cursor or parcel has them null until the setters run.
	 */
	private transient String title;
	private transient String time;
	private transient TaskType type;

	@SerializedName("updatedAt")
	private String updatedAt;
	@SerializedName("deletedAt")
	private String deletedAt;
	@SerializedName("clientId")
	private String clientId;
	@SerializedName("isChecked")
	private boolean isChecked;
	@SerializedName("reminderClientId")
	private String reminderClientId;

	/**
	 * Cache of the parsed deletedAt; stays null while deletedAt is null or cannot be parsed.
	 */
	private transient DateTime deletedTime = null;

	public CarePlanDailyTask(CarePlanTime reminder, boolean isChecked, TaskType type, String title) {
		// Each entry made this way gets a fresh random id; the reminder supplies only its id and
		// its time string.
		this.clientId = UUID.randomUUID().toString();
		this.reminderClientId = reminder.getClientId();
		this.isChecked = isChecked;
		this.time = reminder.getTime();
		this.type = type;
		this.title = title;
	}

	public static CarePlanDailyTask fromCursor(Cursor cursor) {
		CarePlanDailyTask carePlanDailyTask = new CarePlanDailyTask();

		carePlanDailyTask.clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"));
		carePlanDailyTask.reminderClientId = cursor.getString(cursor.getColumnIndexOrThrow("reminder_client_id"));

		// Stored as an integer column, so any non-zero value reads as checked.
		carePlanDailyTask.isChecked = cursor.getInt(cursor.getColumnIndex("is_checked")) != 0;

		carePlanDailyTask.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"));
		carePlanDailyTask.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"));
		return carePlanDailyTask;
	}

	/**
	 * Used only by fromCursor, which leaves the transient fields null.
	 */
	private CarePlanDailyTask(){}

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
		// Parses once and keeps the result; after a failed parse the cache stays null, so the next
		// call parses and logs again.
		if (deletedTime == null) {
			if (deletedAt != null) {
				try {
					deletedTime = DateTimes.parseIsoDateTime(deletedAt);
				} catch (ParseException e) {
					Logger2.error(e, "Couldn't parse deletedAt for record %s", clientId);
				}
			}
		}
		return deletedTime;
	}

	public String getReminderClientId() {
		return reminderClientId;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public TaskType getType() {
		return type;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Unlike getDeletedTime, this keeps no cache and parses on every call; it returns null for a
	 * missing or unparsable value.
	 */
	public DateTime getUpdatedTime() {
		if (updatedAt != null) {
			try {
				return DateTimes.parseIsoDateTime(updatedAt);
			} catch (ParseException e) {
				Logger2.error(e, "Couldn't parse updatedAt for record %s", clientId);
				return null;
			}
		}
		return null;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public boolean isDeleted() {
		return deletedAt != null;
	}

	public void markDeletedNow() {
		this.deletedAt = DateTimes.formatIsoDateTime(DateTime.now());
	}

	public void markUpdatedNow() {
		// Marking as updated also checks the entry; no method here sets isChecked back to false.
		this.isChecked = true;
		this.updatedAt = DateTimes.formatIsoDateTime(DateTime.now());
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setReminderClientId(String reminderClientId) {
		this.reminderClientId = reminderClientId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("client_id", clientId);
		cv.put("reminder_client_id", reminderClientId);
		// ContentValues stores the boolean as an integer, matching the != 0 read in fromCursor.
		cv.put("is_checked", isChecked);
		cv.put("updated_at", updatedAt);
		cv.put("deleted_at", deletedAt);

		return cv;
	}

	public String toString() {
		return "{" +
			"clientId = " + clientId +
			", reminderClientId = " + reminderClientId +
			", isChecked = " + isChecked +
			", updatedAt = " + updatedAt +
			", deletedAt = " + deletedAt + "}";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor below must read in this same order; only the five persisted
		// fields are written.
		dest.writeString(clientId);
		dest.writeString(reminderClientId);
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeString(updatedAt);
		dest.writeString(deletedAt);
	}

	public static final Parcelable.Creator<CarePlanDailyTask> CREATOR
		= new Parcelable.Creator<CarePlanDailyTask>() {

		public CarePlanDailyTask createFromParcel(Parcel in) {
			return new CarePlanDailyTask(in);
		}

		public CarePlanDailyTask[] newArray(int size) {
			return new CarePlanDailyTask[size];
		}
	};

	public CarePlanDailyTask(Parcel in) {
		clientId = in.readString();
		reminderClientId = in.readString();
		// Reads back the 1 or 0 written for isChecked.
		isChecked = in.readInt() > 0;
		updatedAt = in.readString();
		deletedAt = in.readString();
	}

	@Override
	public int compareTo(CarePlanDailyTask another) {
		// If either time is empty the two entries compare as equal; otherwise both strings are
		// parsed and the earlier time of day sorts first.
		if (!TextUtils.isEmpty(this.time) && !TextUtils.isEmpty(another.time)) {
			return DateTimeUtil.parseTime(this.time).compareTo(DateTimeUtil.parseTime(another.time));
		}
		return 0;
	}
}
