/*
 * Describes one care plan task: a type (the strings checked in getTypeOfData include medication,
 * weight, blood_pressure and ekg), a date range, a daily or every-n-days schedule and a list of
 * reminder times. The same object is read from and written to a database row, where arrays and
 * nested objects are flattened into strings. Gson maps it under the serialized names, and it can
 * be passed through a Parcel. Start, end and deletion dates are kept as strings with lazily parsed
 * DateTime caches, which the matching setters reset. The dirty flag exists only on the object and
 * in the database row, not in JSON or the parcel.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import logging.Logger2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import analytics.DateTimes;

import org.joda.time.DateTime;

public class CarePlanTask implements Parcelable {
	/**
	 * Possible values of frequencyType; both checks ignore case.
	 */
	public static final String TYPE_DAILY = "daily";
	public static final String TYPE_NDAYS = "ndays";

	public static CarePlanTask fromCursor(Cursor cursor) {
		CarePlanTask carePlanTask = new CarePlanTask();

		// The random clientId from the no-argument constructor is replaced here by the stored one.
		carePlanTask.clientId = cursor.getString(cursor.getColumnIndexOrThrow("client_id"));
		carePlanTask.publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"));
		carePlanTask.endAt = cursor.getString(cursor.getColumnIndexOrThrow("end_at"));
		String frequency = cursor.getString(cursor.getColumnIndexOrThrow("frequency"));
		// The column holds Arrays.toString output or "" (see toContentValues), so an empty value
		// leaves frequency null; for example "[1, 3, 5]" becomes "1, 3, 5", then {1, 3, 5} once
		// each piece is trimmed.
		if (!TextUtils.isEmpty(frequency)) {
			try {
				// Stored as "[a, b, c]"; strip the brackets before splitting
				carePlanTask.frequency = stringsToIntArr(frequency.substring(1, frequency.length()-1)
						.split(","));
			} catch (Exception e) {
				// Any parse failure is logged and leaves frequency null; for example an empty
				// array stored as "[]" splits into one empty piece, which Integer.parseInt
				// rejects.
				Logger2.error(e, "get frequency failed");
			}
		}
		carePlanTask.frequencyType = cursor.getString(cursor.getColumnIndexOrThrow("frequency_type"));
		String medication = cursor.getString(cursor.getColumnIndexOrThrow("medication"));
		// An empty string means no medication, which is how toContentValues writes a null one.
		carePlanTask.medication = TextUtils.isEmpty(medication) ? null
			: new Gson().fromJson(medication, CarePlanMedication.class);
		carePlanTask.ndaysFrequency = cursor.getInt(cursor.getColumnIndexOrThrow("n_days_frequency"));
		carePlanTask.reminderOffset = cursor.getInt(cursor.getColumnIndexOrThrow("reminder_offset"));
		carePlanTask.startAt = cursor.getString(cursor.getColumnIndexOrThrow("start_at"));
		String times = cursor.getString(cursor.getColumnIndexOrThrow("times"));
		// The TypeToken keeps the element type, so Gson builds CarePlanTime objects instead of
		// generic maps.
		carePlanTask.times = TextUtils.isEmpty(times) ? null
			: new Gson().fromJson(times, new TypeToken<List<CarePlanTime>>() {}.getType());
		carePlanTask.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

		carePlanTask.updatedAt = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"));
		carePlanTask.deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"));
		carePlanTask.createdAt = cursor.getString(cursor.getColumnIndexOrThrow("created_at"));
		// Stored as an integer column; any non-zero value reads as dirty.
		carePlanTask.dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) != 0;

		return carePlanTask;
	}

	private static int[] stringsToIntArr(String[] strArr) {
		int[] intArr = new int[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			// Throws NumberFormatException on a non-numeric piece; fromCursor catches it.
			intArr[i] = Integer.parseInt(strArr[i].trim());
		}
		return intArr;
	}

	/**
	 * Caches used by getEndAtDateTime, getStartAtDateTime and getDeletedTime; transient so Gson
	 * skips them.
	 */
	private transient DateTime endAtDateTime = null;
	private transient DateTime startAtDateTime = null;
	private final transient DateTime recordedTime = null;
	private transient DateTime deletedTime = null;
	/**
	 * Transient: written only to the database row, not to JSON or the parcel.
	 */
	private transient boolean dirty;

	@SerializedName("type")
	private String type;
	@SerializedName("medication")
	private CarePlanMedication medication;
	@SerializedName("startAt")
	private String startAt;
	@SerializedName("endAt")
	private String endAt;
	@SerializedName("reminderOffset")
	private int reminderOffset;
	@SerializedName("clientId")
	private String clientId;
	@SerializedName("frequencyType")
	private String frequencyType;
	@SerializedName("frequency")
	private int[] frequency;
	@SerializedName("ndaysFrequency")
	private int ndaysFrequency;
	@SerializedName("times")
	private ArrayList<CarePlanTime> times;
	@SerializedName("deletedAt")
	private String deletedAt;
	@SerializedName("publicId")
	private String publicId;
	@SerializedName("updatedAt")
	private String updatedAt;
	@SerializedName("createdAt")
	private String createdAt;


	/**
	 * Gson may use this constructor, so a deserialized task keeps a random clientId unless the
	 * JSON supplies one.
	 */
	public CarePlanTask() {
		this.clientId = UUID.randomUUID().toString();
	}

	public CarePlanTask(String type, String endAt, String startAt) {
		this.clientId = UUID.randomUUID().toString();
		this.type = type;
		this.endAt = endAt;
		this.startAt = startAt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getClientId() {
		return clientId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public DateTime getDeletedTime() {
		// Parses once and caches the result; a failed parse leaves null and is tried again on the
		// next call, and setDeletedAt clears the cache.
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

	public String getEndAt() {
		return this.endAt;
	}

	public DateTime getEndAtDateTime() {
		// A null or empty endAt means the task has no end date.
		if (TextUtils.isEmpty(endAt)) {
			return null;
		}
		if (endAtDateTime == null) {
			this.endAtDateTime = DateTimeUtil.parseDate(endAt);
		}
		return endAtDateTime;
	}

	public int[] getFrequency() {
		return frequency;
	}

	/**
	 * Boxes the primitive array into a new list on each call; an absent frequency gives an empty
	 * list, not null.
	 */
	public ArrayList<Integer> getFrequencyAsArrayList() {
		ArrayList<Integer> frequencyArr = new ArrayList<>();
		if (frequency != null) {
			for (Integer val : frequency) {
				frequencyArr.add(val);
			}
		}
		return frequencyArr;
	}

	public CarePlanMedication getMedication() {
		return medication;
	}

	public int getNdaysFrequency() {
		return ndaysFrequency;
	}

	public String getPublicId() {
		return this.publicId;
	}

	public int getReminderOffset() {
		return reminderOffset;
	}

	public String getStartAt() {
		return startAt;
	}

	public DateTime getStartAtDateTime() {
		if (TextUtils.isEmpty(startAt)) {
			Logger2.warn("getStartAtDateTime: startAt was null.  Skipping");
			return null;
		}
		if (startAtDateTime == null) {
			this.startAtDateTime = DateTimeUtil.parseDate(startAt);
		}
		return startAtDateTime;
	}
	public ArrayList<CarePlanTime> getTimes() {
		return this.times;
	}

	public String getType() {
		return this.type;
	}

	public int getTypeOfData() {
		// Maps the type string to a numeric code, or 0 for any other type; type must be non-null
		// because equals is called on it.
		return type.equals("ekg") ? 252 :
			   type.equals("blood_pressure") ? 253 :
				   type.equals("medication") ? 254 :
					type.equals("weight") ? 251 : 0;

	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns true if the given time is not after the end of the task's end day,
	 * or if the task has no end date.
	 */
	public boolean isEndDateAfter(DateTime dateTime) {
		// Example: for a given end date, any time on that day up to the end of the day returns
		// true, and a time on the following day returns false.
		DateTime end = getEndAtDateTime();
			if (end == null) {
				return true;
			}
			return !dateTime.isAfter(DateTimeUtil.endOfDay(end));
	}

	public boolean isFrequencyTypeDaily() {
		return TYPE_DAILY.equalsIgnoreCase(frequencyType);
	}

	public boolean isFrequencyTypeNDays() {
		return TYPE_NDAYS.equalsIgnoreCase(frequencyType);
	}

	public void markDeletedNow() {
		this.deletedAt = DateTimes.formatIsoDateTime(DateTime.now());
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeletedAt(String deletedAt) {
		this.deletedTime = null;
		this.deletedAt = deletedAt;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setEndAt(String endAt) {
		this.endAtDateTime = null;
		this.endAt = endAt;
	}

	public void setFrequency(int[] frequency) {
		this.frequency = frequency;
	}

	public void setFrequencyType(String frequencyType) {
		this.frequencyType = frequencyType;
	}

	public void setMedication(CarePlanMedication medication) {
		this.medication = medication;
	}

	public void setNdaysFrequency(int ndaysFrequency) {
		this.ndaysFrequency = ndaysFrequency;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setReminderOffset(int reminderOffset) {
		this.reminderOffset = reminderOffset;
	}

	public void setStartAt(String startAt) {
		this.startAtDateTime = null;
		this.startAt = startAt;
	}

	/**
	 * Raw ArrayList: callers must pass CarePlanTime elements, because writeToParcel and the
	 * database path handle the list as CarePlanTime.
	 */
	public void setTimes(ArrayList times) {
		this.times = times;
	}


	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("client_id", clientId);
		cv.put("public_id", publicId);
		cv.put("end_at", endAt);
		// A null array or object is written as an empty string, which fromCursor reads back as
		// null; frequency is written as text such as "[1, 3, 5]".
		cv.put("frequency", frequency == null ? "" : Arrays.toString(frequency));
		cv.put("frequency_type", frequencyType);
		cv.put("medication", medication == null ? "" : new Gson().toJson(medication));
		cv.put("n_days_frequency", ndaysFrequency);
		cv.put("reminder_offset", reminderOffset);
		cv.put("start_at", startAt);
		cv.put("times", times == null ? "" : new Gson().toJson(times));
		cv.put("type", type);
		cv.put("updated_at", updatedAt);
		// A null createdAt is stored as "", and fromCursor reads that back as "" rather than null.
		cv.put("created_at", createdAt == null ? "" : createdAt);
		cv.put("deleted_at", deletedAt);
		// ContentValues stores the flag as an integer, matching the != 0 read in fromCursor.
		cv.put("dirty", dirty);

		return cv;
	}

	public String toString() {
		String medicationStr = (medication == null) ? null : medication.toString();
		String timesStr = (times == null) ? null : times.size() + " " + times.toString();
		String freqStr = (frequency == null) ? null : frequency.length  + Arrays.toString(frequency);
		return "CarePlanTask [" +
			"clientId = " + clientId +
			", type = " + type +
			", \nmedication = " + medicationStr +
			", \nstartAt = " + startAt +
			", endAt = " + endAt +
			", reminderOffset = " + reminderOffset +
			", \nfrequencyType = " + frequencyType +
			", frequency = " + freqStr +
			", ndaysFrequency = " + ndaysFrequency +
			", \ntimes = " + timesStr +
			", \ndeletedAt = " + deletedAt +
			", publicId = " + publicId +
			", updatedAt = " + updatedAt +
			", createdAt = " + createdAt +
			"]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The protected Parcel constructor must read each field in this same order; dirty is not
		// written, so a parcelled copy has it false and its caches empty.
		dest.writeString(clientId);
		dest.writeString(publicId);
		dest.writeString(endAt);
		// writeIntArray accepts a null array, and createIntArray below returns null for it.
		dest.writeIntArray(frequency);
		dest.writeString(frequencyType);
		dest.writeParcelable(medication, flags);
		dest.writeInt(ndaysFrequency);
		dest.writeInt(reminderOffset);
		dest.writeString(startAt);
		dest.writeTypedList(times);
		dest.writeString(type);
		dest.writeString(deletedAt);
		dest.writeString(updatedAt);
		dest.writeString(createdAt);
	}

	protected CarePlanTask(Parcel in) {
		clientId = in.readString();
		publicId = in.readString();
		endAt = in.readString();
		frequency = in.createIntArray();
		frequencyType = in.readString();
		// The class loader lets the parcel find the CarePlanMedication creator.
		medication = in.readParcelable(CarePlanMedication.class.getClassLoader());
		ndaysFrequency = in.readInt();
		reminderOffset = in.readInt();
		startAt = in.readString();
		// Uses CarePlanTime.CREATOR to rebuild each element written by writeTypedList.
		times = in.createTypedArrayList(CarePlanTime.CREATOR);
		type = in.readString();
		deletedAt = in.readString();
		updatedAt = in.readString();
		createdAt = in.readString();
	}

	public static final Parcelable.Creator<CarePlanTask> CREATOR = new Parcelable.Creator<CarePlanTask>() {

		public CarePlanTask createFromParcel(Parcel source) {
			return new CarePlanTask(source);
		}

		@Override
		public CarePlanTask[] newArray(int size) {
			return new CarePlanTask[size];
		}
	};
}
