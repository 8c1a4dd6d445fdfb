/*
 * Holds one free-text note record and converts it between Gson JSON, SQLite rows, Android parcels
 * and getters, much like Medication but without dose, units or a zone ID. Instead it keeps
 * timeOffset, the writer's UTC offset in seconds. The database, parcel and JSON paths all carry
 * this offset, so getRecordedDateTime can show the note in the zone it was written in. The full
 * constructor creates a new record marked dirty, while the other constructors only copy stored
 * values.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Notes implements Parcelable {

	@SerializedName("createdAt") private String createdAt;
	@SerializedName("deletedAt") private String deletedAt;
	@SerializedName("clientId") private String clientUUID;
	@SerializedName("note") private String description;
	@SerializedName("publicId") private String publicId;

	@SerializedName("recordedAt") private String recordedAt;
	@SerializedName("title") private String title;
	@SerializedName("updatedAt") private String updateAt;
	@SerializedName("timeOffset") private int timeOffset;

	/**
	 * Being transient keeps Gson from reading or writing this flag, and writeToParcel leaves it
	 * out too.
	 */
	private transient boolean dirty;

	public Notes( String title, String description,  DateTime reportedAt ) {
		this.clientUUID = UUID.randomUUID().toString();
		this.title = title;
		this.description = description;
		this.recordedAt = DateTimeUtil.formatIsoUtcMillis( DateTimeUtil.toUtc( reportedAt ) );
		// local UTC offset in seconds
		timeOffset = TimeZone.getDefault().getOffset( new Date().getTime() ) / 1000;

		// New notes start dirty, unlike Medication, whose constructor starts clean.
		dirty = true;
	}

	/**
	 * Reads one row by column name and throws IllegalArgumentException for any missing column.
	 * Unlike Medication, it also reads time_offset, so the stored offset survives a database round
	 * trip.
	 */
	public static Notes fromCursor( Cursor cursor ) {
		Notes ret = new Notes();

		ret.clientUUID = cursor.getString( cursor.getColumnIndexOrThrow( "client_uuid" ) );
		ret.publicId = cursor.getString( cursor.getColumnIndexOrThrow( "public_id" ) );
		ret.title = cursor.getString( cursor.getColumnIndexOrThrow( "title" ) );
		ret.description = cursor.getString( cursor.getColumnIndexOrThrow( "note" ) );
		ret.createdAt = cursor.getString( cursor.getColumnIndexOrThrow( "created_at" ) );
		ret.updateAt = cursor.getString( cursor.getColumnIndexOrThrow( "updated_at" ) );
		ret.recordedAt = cursor.getString( cursor.getColumnIndexOrThrow( "recorded_at" ) );
		ret.deletedAt = cursor.getString( cursor.getColumnIndexOrThrow( "deleted_at" ) );
		ret.dirty = cursor.getInt( cursor.getColumnIndexOrThrow( "dirty" ) ) != 0;
		ret.timeOffset = cursor.getInt( cursor.getColumnIndexOrThrow( "time_offset" ) );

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

	public String getPublicId() {
		return publicId;
	}

	public String getRecordedAt() {
		return recordedAt;
	}

	/**
	 * Shifts the parsed instant into a fixed zone built from timeOffset, not into the device zone.
	 * For a timeOffset of 19800 the zone is +05:30, so an instant stored as 08:00 UTC reads as
	 * 13:30. Daylight-saving changes after the note was written do not affect the result. Joda
	 * treats a null recordedAt as the current time.
	 */
	public DateTime getRecordedDateTime() {
		final int offsetMillis = timeOffset * 1000;
		DateTime date = new DateTime( recordedAt );
		date = date.withZone( DateTimeZone.forOffsetMillis( offsetMillis ) );
		return date;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdatedAt() {
		return updateAt;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Soft delete: sets deletedAt to the current UTC instant and leaves dirty as it was.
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

	public void setRecordedAt( String recordedAt ) {
		this.recordedAt = recordedAt;
	}

	public void setTitle( String title ) {
		this.title = title;
	}


	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put( "client_uuid", clientUUID );
		contentValues.put( "created_at", createdAt );
		contentValues.put( "deleted_at", deletedAt );
		contentValues.put( "dirty", dirty );
		contentValues.put( "note", description );
		contentValues.put( "public_id", publicId );
		contentValues.put( "recorded_at", recordedAt );
		contentValues.put( "time_offset", timeOffset );
		contentValues.put( "title", title );
		contentValues.put( "updated_at", updateAt );

		return contentValues;

	}

	@Override public String toString() {

		return "NotesRecord{ " +
			"deletedAt='" + deletedAt + '\'' + ", id='" + publicId + '\'' + ", note='" + description + '\''
			+ ", recordedAt='" + recordedAt + '\''
			+ ", timeOffset=" + timeOffset
			+ ", title=" + title + '}';
	}



	/**
	 * Writes nine values in a fixed order that the Parcel constructor reads back in the same
	 * order, so adding a field means changing both methods. dirty is not written.
	 */
	@Override public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( this.clientUUID );
		dest.writeString( this.publicId );
		dest.writeString( this.title );
		dest.writeString( this.description );
		dest.writeString( this.createdAt );
		dest.writeString( this.recordedAt );
		dest.writeString( this.deletedAt );
		dest.writeString( this.updateAt );
		dest.writeInt( this.timeOffset );
	}

	/**
	 * Logs timeOffset before anything assigns it, so the printed value is always 0. fromCursor
	 * fills the fields only after this constructor returns.
	 */
	public Notes() {
		Logger2.d("Dummy timeOffset %d", timeOffset );
	}

	protected Notes( Parcel in ) {
		this.clientUUID = in.readString();
		this.publicId = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.createdAt = in.readString();
		this.recordedAt = in.readString();
		this.deletedAt = in.readString();
		this.updateAt = in.readString();
		this.timeOffset = in.readInt();
	}

	public static final Parcelable.Creator<Notes> CREATOR = new Parcelable.Creator<Notes>() {
		@Override public Notes createFromParcel( Parcel source ) {
			return new Notes( source );
		}

		@Override public Notes[] newArray( int size ) {
			return new Notes[ size ];
		}
	};
}
