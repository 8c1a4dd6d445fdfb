/*
 * Holds one medication record and moves it between Gson JSON, SQLite rows (fromCursor,
 * toContentValues), Android parcels and plain getters. The full constructor stamps a new random
 * client UUID, the device zone ID and a UTC recordedAt, while every other path copies stored
 * values unchanged. Timestamps stay strings until getRecordedDateTime parses recordedAt. Neither
 * the database path nor the parcel path stores timeOffset, and the parcel path also drops dirty.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Medication implements Parcelable {
	@SerializedName("createdAt") private String createdAt;
	@SerializedName("deletedAt") private String deletedAt;
	@SerializedName("dose") private int dose;
	@SerializedName("clientId") private String clientUUID;
	@SerializedName("note") private String description;
	@SerializedName("publicId") private String publicId;

	@SerializedName("recordedAt") private String recordedAt;
	@SerializedName("timeZone") private String recordedTimezone;
	@SerializedName("title") private String title;
	@SerializedName("units") private String units;
	@SerializedName("updatedAt") private String updateAt;

	/**
	 * Device UTC offset in seconds, daylight saving included: at UTC+05:30 getOffset returns
	 * 19800000 ms, which gives 19800. As a field initializer it runs for every constructor,
	 * including the no-arg one that fromCursor uses.
	 */
	@SerializedName("timeOffset") private int timeOffset = TimeZone.getDefault().getOffset( System.currentTimeMillis() ) / 1000;

	/**
	 * Being transient keeps Gson from reading or writing this local change flag.
	 */
	private transient boolean dirty;

	public Medication( String title, String description, int dose, String units, DateTime recordedAt ) {
		this.clientUUID = UUID.randomUUID().toString();
		this.title = title;
		this.dose = dose;
		this.units = units;
		this.description = description;
		this.recordedTimezone = TimeZone.getDefault().getID();
		this.recordedAt = DateTimeUtil.formatIsoUtcMillis( DateTimeUtil.toUtc( recordedAt ) );
		// New records start clean here, whereas the Notes constructor marks new notes dirty.
		this.dirty = false;
	}

	/**
	 * Columns are looked up by name, so a missing one throws IllegalArgumentException. timeOffset
	 * is not read and keeps the device offset set by the field initializer.
	 */
	public static Medication fromCursor( Cursor cursor ) {
		Medication ret = new Medication();

		ret.clientUUID = cursor.getString( cursor.getColumnIndexOrThrow( "client_uuid" ) );
		ret.publicId = cursor.getString( cursor.getColumnIndexOrThrow( "public_id" ) );
		ret.title = cursor.getString( cursor.getColumnIndexOrThrow( "title" ) );
		ret.description = cursor.getString( cursor.getColumnIndexOrThrow( "note" ) );
		ret.recordedTimezone = cursor.getString( cursor.getColumnIndexOrThrow( "time_zone" ) );
		ret.createdAt = cursor.getString( cursor.getColumnIndexOrThrow( "created_at" ) );
		ret.updateAt = cursor.getString( cursor.getColumnIndexOrThrow( "updated_at" ) );
		ret.recordedAt = cursor.getString( cursor.getColumnIndexOrThrow( "recorded_at" ) );
		ret.deletedAt = cursor.getString( cursor.getColumnIndexOrThrow( "deleted_at" ) );
		ret.dose = cursor.getInt( cursor.getColumnIndexOrThrow( "dose" ) );
		ret.units = cursor.getString( cursor.getColumnIndexOrThrow( "units" ) );
		// Any nonzero value counts as dirty, matching the boolean that toContentValues writes.
		ret.dirty = cursor.getInt( cursor.getColumnIndexOrThrow( "dirty" ) ) != 0;

		return ret;
	}

	@Override public int describeContents() {
		return 0;
	}

	public String getClientUUID() {
		return clientUUID;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public String getDescription() {
		return description;
	}

	public int getDose() {
		return dose;
	}

	public String getPublicId() {
		return publicId;
	}

	public String getRecordedAt() {
		return recordedAt;
	}

	/**
	 * Shifts the parsed instant into the device's current default zone, so one stored instant
	 * shows different wall-clock times on devices in different zones. recordedTimezone and
	 * timeOffset play no part here. Joda treats a null recordedAt as the current time.
	 */
	public DateTime getRecordedDateTime() {
		DateTime date = new DateTime( recordedAt );
		date = date.withZone( DateTimeZone.getDefault() );
		return date;
	}

	public String getRecordedTimezone() {
		return recordedTimezone;
	}

	public String getTitle() {
		return title;
	}

	public String getUnits() {
		return units;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Soft delete: stamps deletedAt with the current UTC instant and leaves dirty unchanged.
	 */
	public void markDeletedNow() {
		this.deletedAt = DateTimeUtil.formatIsoUtcMillis( DateTime.now( DateTimeZone.UTC ) );
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public void setDirty( boolean dirty ) {
		this.dirty = dirty;
	}

	public void setDose( int dose ) {
		this.dose = dose;
	}

	/**
	 * Stored as given, without the UTC conversion that the constructor applies.
	 */
	public void setRecordedAt( String recordedAt ) {
		this.recordedAt = recordedAt;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public void setUnits( String units ) {
		this.units = units;
	}

	/**
	 * Uses the same column names that fromCursor reads. timeOffset has no column here.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put( "client_uuid", clientUUID );
		contentValues.put( "created_at", createdAt );
		contentValues.put( "deleted_at", deletedAt );
		contentValues.put( "dirty", dirty );
		contentValues.put( "dose", dose );
		contentValues.put( "note", description );
		contentValues.put( "public_id", publicId );
		contentValues.put( "recorded_at", recordedAt );
		contentValues.put( "time_zone", recordedTimezone );
		contentValues.put( "title", title );
		contentValues.put( "units", units );
		contentValues.put( "updated_at", updateAt );

		return contentValues;

	}

	@Override public String toString() {

		return "MedicationRecord{ " +
			"deletedAt='" + deletedAt + '\'' + ", id='" + publicId + '\'' + ", note='" + description + '\''
			+ ", recordedAt='" + recordedAt + '\'' + ", updatedAt='" + updateAt + '\'' + ", timeZone="
			+ recordedTimezone + ", title=" + title + '}';
	}




	/**
	 * Writes eleven values in an order that the Parcel constructor must read back identically, so
	 * adding a field means changing both methods.
	 */
	@Override public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( this.clientUUID );
		dest.writeString( this.publicId );
		dest.writeString( this.title );
		dest.writeString( this.description );
		dest.writeString( this.recordedTimezone );
		dest.writeString( this.createdAt );
		dest.writeString( this.recordedAt );
		dest.writeString( this.deletedAt );
		dest.writeString( this.updateAt );
		dest.writeInt( this.dose );
		dest.writeString( this.units );
	}

	public Medication() {
	}

	protected Medication( Parcel in ) {
		this.clientUUID = in.readString();
		this.publicId = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.recordedTimezone = in.readString();
		this.createdAt = in.readString();
		this.recordedAt = in.readString();
		this.deletedAt = in.readString();
		this.updateAt = in.readString();
		this.dose = in.readInt();
		this.units = in.readString();
		// Overrides the device offset that the field initializer set just before this constructor
		// body ran. dirty stays false.
		this.timeOffset = 0;
	}

	public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
		@Override public Medication createFromParcel( Parcel source ) {
			return new Medication( source );
		}

		@Override public Medication[] newArray( int size ) {
			return new Medication[ size ];
		}
	};
}
