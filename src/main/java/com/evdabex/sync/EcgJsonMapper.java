/*
 * Turns server JSON objects, read with Gson, into rows for a local SQLite database as
 * ContentValues, and turns an ECG JSON object into an EcgRecord. toEcgContentValues copies each
 * known key into a renamed column, packs groups of boolean flags named in HistoryConstants into
 * three int bitfields, and then calls buildEventRowIdValues to find the local events row matching
 * the ECG's event_public_id. That lookup reaches the database through a Hilt entry point resolved
 * from the application context. toEventContentValues and toOverreadOrderValues map event and
 * overread-order objects the same way, and the second maps state and severity strings to small
 * ints and returns null for orders it rejects. parseEcgRecord repeats most of the ECG mapping on
 * object fields instead of columns, with its own defaults for null values.
 */
package com.evdabex.sync;

import app.util2.DateTimeUtil;

import dagger.hilt.android.EntryPointAccessors;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.data.models.ai.AlgorithmData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.EcgContract;

import logging.Logger2;

import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormat;

import device.RecordingDevice;

/**
 * Has no instance state and only static members, so each call builds and returns a new
 * ContentValues or EcgRecord.
 */
public class EcgJsonMapper {

	/**
	 * Supplies the database that buildEventRowIdValues queries. It is resolved through
	 * EntryPointAccessors with the application context.
	 */
	public interface DatabaseProvider {
		SupportSQLiteDatabase getDatabase();
	}

	/**
	 * The provider is looked up again on every call, so each event lookup in buildEventRowIdValues
	 * resolves the entry point afresh.
	 */
	private static SupportSQLiteDatabase openDatabase() {
		return getDatabaseProvider().getDatabase();
	}

	/**
	 * Keys are copied into columns under fixed names, many of them renamed, such as public_id to
	 * server_id and device_recording_id to uuid. The three bitfield columns are always written,
	 * even as 0. The declared ParseException can come only from the MM/dd/yy fallback for
	 * patient_dob. A malformed recorded_at makes Joda throw its unchecked IllegalArgumentException
	 * instead.
	 */
	public static ContentValues toEcgContentValues(JsonObject ecgJsonObject) throws ParseException {
		ContentValues ecgValues = new ContentValues();
		AlgorithmDetermination algorithmDetermination;

		// A key that is present but JSON null puts an explicit NULL, which clears the column if
		// these values update an existing row. An absent key adds nothing. Most fields below
		// follow the same pattern.
		if (ecgJsonObject.has("public_id")) {
			if (ecgJsonObject.get("public_id").isJsonNull()) {
				ecgValues.putNull("server_id");
			}
			else {
				ecgValues.put("server_id", ecgJsonObject.get("public_id").getAsString());
			}
		}
		if (ecgJsonObject.has("algorithm_determination") && !ecgJsonObject.get("algorithm_determination").isJsonNull()) {
			// When the lookup yields null, the raw string is still stored below. An unrecognized
			// determination is therefore kept in the column and only produces a warning.
			algorithmDetermination = AppUtils.enumValueOrNull(AlgorithmDetermination.class, ecgJsonObject.get("algorithm_determination").getAsString());

			if (algorithmDetermination != null)
				ecgValues.put("algorithm_determination", algorithmDetermination.toString());
			else {
				Logger2.warn("Unrecognized Determination %s", ecgJsonObject.get("algorithm_determination").getAsString());
				ecgValues.put("algorithm_determination", ecgJsonObject.get("algorithm_determination").getAsString());
			}
		}
		if (ecgJsonObject.has("algorithm_package") && !ecgJsonObject.get("algorithm_package").isJsonNull()) {
			ecgValues.put("algorithm_package", ecgJsonObject.get("algorithm_package").getAsString());
		}
		if (ecgJsonObject.has("device_type") && !ecgJsonObject.get("device_type").isJsonNull()) {
			ecgValues.put("device_type", ecgJsonObject.get("device_type").getAsString());
		}

		if (ecgJsonObject.has("recording_device") && !ecgJsonObject.get("recording_device").isJsonNull()) {
			// The nested object is stored as its JSON text in one column. parseEcgRecord instead
			// deserializes it into a RecordingDevice.
			ecgValues.put("recording_device", ecgJsonObject.get("recording_device").getAsJsonObject().toString());
		}

		// If recorded_at is absent or null, timestamp stays 0 and none of date_recorded,
		// timezone_offset or sql_date is written.
		long timestamp = 0;
		int timeZoneOffset = 0;
		if (ecgJsonObject.has("recorded_at") && !ecgJsonObject.get("recorded_at").isJsonNull()) {
			// A missing or null offset does not block the date. It falls back to 0, which is UTC,
			// and the log says which of the two cases happened.
			if (ecgJsonObject.has("recorded_at_offset") && !ecgJsonObject.get("recorded_at_offset").isJsonNull()) {
				timeZoneOffset = ecgJsonObject.get("recorded_at_offset").getAsInt();
			}
			else {
				if (ecgJsonObject.has("recorded_at_offset")) {
					Logger2.error("recorded_at_offset required parameter is null. Timezone set to UTC.");
				}
				else {
					Logger2.error("recorded_at_offset required parameter is missing. Timezone set to UTC.");
				}
				timeZoneOffset = 0;
			}
			String dateString = ecgJsonObject.get("recorded_at").getAsString();
			// The string carries no zone, so it is read as UTC wall time. For example, "2020-01-02
			// 03:04:05" gives 1577934245000 ms. The offset is not applied to this instant and is
			// kept in its own column.
			timestamp = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.US).withZone(DateTimeZone.UTC).parseDateTime(dateString).getMillis();
			ecgValues.put("date_recorded", timestamp);
			ecgValues.put("timezone_offset", timeZoneOffset);

			// sql_date is built by DateTimeUtil from the UTC instant and the offset. It is skipped
			// when the instant is exactly 0.
			if (timestamp != 0) {
				ecgValues.put("sql_date", DateTimeUtil.formatIsoDateTimeMillis(DateTimeUtil.dateTimeWithOffset(timestamp, timeZoneOffset)));
			}
		}

		if (ecgJsonObject.has("device_recording_id")) {
			if (ecgJsonObject.get("device_recording_id").isJsonNull()) {
				ecgValues.putNull("uuid");
			}
			else {
				ecgValues.put("uuid", ecgJsonObject.get("device_recording_id").getAsString());
			}
		}
		if (ecgJsonObject.has("medical_professional_name")) {
			if (ecgJsonObject.get("medical_professional_name").isJsonNull()) {
				ecgValues.putNull("pro_name");
			}
			else {
				ecgValues.put("pro_name", ecgJsonObject.get("medical_professional_name").getAsString());
			}
		}

		if (ecgJsonObject.has("institution_name")) {
			if (ecgJsonObject.get("institution_name").isJsonNull()) {
				ecgValues.putNull("pro_institution");
			}
			else {
				ecgValues.put("pro_institution", ecgJsonObject.get("institution_name").getAsString());
			}
		}
		if (ecgJsonObject.has("patient_id")) {
			if (ecgJsonObject.get("patient_id").isJsonNull()) {
				ecgValues.putNull("patient_id");
			}
			else {
				ecgValues.put("patient_id", ecgJsonObject.get("patient_id").getAsString());
			}
		}
		if (ecgJsonObject.has("patient_first_name")) {
			if (ecgJsonObject.get("patient_first_name").isJsonNull()) {
				ecgValues.putNull("firstname");
			}
			else {
				ecgValues.put("firstname", ecgJsonObject.get("patient_first_name").getAsString());
			}
		}
		if (ecgJsonObject.has("patient_last_name")) {
			if (ecgJsonObject.get("patient_last_name").isJsonNull()) {
				ecgValues.putNull("lastname");
			}
			else {
				ecgValues.put("lastname", ecgJsonObject.get("patient_last_name").getAsString());
			}
		}
		if (ecgJsonObject.has("patient_dob")) {
			// An empty string counts as null. Any other value is tried first as yyyy-MM-dd and
			// then as MM/dd/yy, both in UTC, which gives midnight UTC of that day in ms. If the
			// second format also fails, its ParseException leaves the method.
			if (ecgJsonObject.get("patient_dob").isJsonNull() || (ecgJsonObject.get("patient_dob").getAsString().length() == 0)) {
				ecgValues.putNull("dob");
			}
			else {
				String dateString = ecgJsonObject.get("patient_dob").getAsString();
				DateFormat iso8601Format;
				DateFormat slash8601Format;

				// SimpleDateFormat is not thread-safe, so these per-call instances must not be
				// moved into shared static fields without synchronization. With the two-digit year
				// pattern, SimpleDateFormat places the year within 80 years before and 20 years
				// after the current time.
				iso8601Format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				slash8601Format = new SimpleDateFormat("MM/dd/yy", Locale.US);
				slash8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					ecgValues.put("dob", iso8601Format.parse(dateString).getTime());
				}
				catch (ParseException e) {
					ecgValues.put("dob", slash8601Format.parse(dateString).getTime());
				}

			}
		}
		if (ecgJsonObject.has("comment")) {
			if (ecgJsonObject.get("comment").isJsonNull()) {
				ecgValues.putNull("comment");
			}
			else {
				ecgValues.put("comment", ecgJsonObject.get("comment").getAsString());
			}
		}
		if (ecgJsonObject.has("duration")) {
			if (ecgJsonObject.get("duration").isJsonNull()) {
				ecgValues.putNull("duration_ms");
			}
			else {
				ecgValues.put("duration_ms", ecgJsonObject.get("duration").getAsLong());
			}
		}

		if (ecgJsonObject.has("avg_heart_rate")) {
			if (ecgJsonObject.get("avg_heart_rate").isJsonNull()) {
				ecgValues.putNull("heart_rate");
			}
			else {
				ecgValues.put("heart_rate", ecgJsonObject.get("avg_heart_rate").getAsDouble());
			}
		}
		if (ecgJsonObject.has("inverted")) {
			if (ecgJsonObject.get("inverted").isJsonNull()) {
				ecgValues.putNull("inverted");
			}
			else {
				ecgValues.put("inverted", ecgJsonObject.get("inverted").getAsBoolean());
			}
		}
		if (ecgJsonObject.has("recorded_by_user")) {
			if (ecgJsonObject.get("recorded_by_user").isJsonNull()) {
				ecgValues.putNull("recorded_by_user");
			}
			else {
				ecgValues.put("recorded_by_user", ecgJsonObject.get("recorded_by_user").getAsBoolean());
			}
		}

		if (ecgJsonObject.has("deleted")) {
			if (ecgJsonObject.get("deleted").isJsonNull()) {
				ecgValues.putNull("ecg_deleted");
			}
			else {
				ecgValues.put("ecg_deleted", ecgJsonObject.get("deleted").getAsBoolean());
			}
		}
		// Only the value enhanced, in any case, gives filter type 1. A JSON null or any other
		// string gives 0, so unlike most fields a null never becomes NULL here.
		if (ecgJsonObject.has("preferred_filter")) {
			if (ecgJsonObject.get("preferred_filter").isJsonNull()) {
				ecgValues.put("filter_type", 0);
			}
			else {
				ecgValues.put("filter_type", ecgJsonObject.get("preferred_filter").getAsString().equalsIgnoreCase(
						"enhanced") ? 1 : 0);
			}
		}

		// efilter_status is set to 2 only when enhanced is in the list. Otherwise the column is
		// left out, not cleared. A non-array value, or a non-primitive item, makes the Gson
		// accessors throw.
		if (ecgJsonObject.has("available_filters") && !ecgJsonObject.get("available_filters").isJsonNull()) {
			JsonArray filterArray = ecgJsonObject.getAsJsonArray("available_filters");
			if (filterArray != null) {
				for (int i = 0; i < filterArray.size(); i++) {
					if (filterArray.get(i).getAsString().equalsIgnoreCase("enhanced")) {
						// The loop stops at the first match, so repeated enhanced entries change
						// nothing.
						ecgValues.put("efilter_status", 2);
						break;
					}
				}
			}
		}

		if (ecgJsonObject.has("height")) {
			if (ecgJsonObject.get("height").isJsonNull()) {
				ecgValues.putNull("height");
			}
			else {
				ecgValues.put("height", (float)ecgJsonObject.get("height").getAsDouble());
			}
		}
		if (ecgJsonObject.has("weight")) {
			if (ecgJsonObject.get("weight").isJsonNull()) {
				ecgValues.putNull("weight");
			}
			else {
				ecgValues.put("weight", (float)ecgJsonObject.get("weight").getAsDouble());
			}
		}
		if (ecgJsonObject.has("male")) {
			if (ecgJsonObject.get("male").isJsonNull()) {
				ecgValues.putNull("gender");
			}
			else {
				// Stored as 1 for true and 0 for false. parseEcgRecord instead uses 2 for a JSON
				// null.
				ecgValues.put("gender", ecgJsonObject.get("male").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("smoker")) {
			if (ecgJsonObject.get("smoker").isJsonNull()) {
				ecgValues.putNull("smoker");
			}
			else {
				ecgValues.put("smoker", ecgJsonObject.get("smoker").getAsBoolean() ? 1 : 0);
			}
		}

		// A negative value counts as unset and becomes NULL. Otherwise the value is scaled by 100
		// and rounded half up, so 0.456 gives (int)(45.6 + 0.5) = 46.
		if (ecgJsonObject.has("activity_level")) {
			if (ecgJsonObject.get("activity_level").isJsonNull()) {
				ecgValues.putNull("activity_level");
			}
			else if (ecgJsonObject.get("activity_level").getAsDouble() < 0)
				ecgValues.putNull("activity_level");
			else
				ecgValues.put("activity_level", (int) (ecgJsonObject.get("activity_level").getAsDouble() * 100 + 0.5));
		}

		// Each loop maps the key at index i of a HistoryConstants array to bit i of an int, and
		// stops after 32 keys because an int has 32 bits. True sets the bit, while false, null or
		// an absent key leaves it 0. If the keys at indexes 0 and 2 are true, the mask is 1 | 4 =
		// 5. The order of each array fixes the bit layout, so reordering or inserting entries
		// changes what stored masks mean.
		int combined_bitfield_field = 0;

		for (int i = 0; i < HistoryConstants.historyOptions.length && i < 32; i++) {
			if (ecgJsonObject.has(HistoryConstants.historyOptions[i])) {
				if (ecgJsonObject.get(HistoryConstants.historyOptions[i]).isJsonNull() || !ecgJsonObject.get(HistoryConstants.historyOptions[i]).getAsBoolean())
					combined_bitfield_field &= (~(1 << i));
				else {
					combined_bitfield_field |= (1 << i);
				}
			}
		}
		// This is put even when no option key is present, and the column then receives 0.
		ecgValues.put("medical_conditions", combined_bitfield_field);

		// The accumulator is reset before each group so that bits from the previous group do not
		// carry over into the next column.
		combined_bitfield_field = 0;

		for (int i = 0; i < HistoryConstants.symptomOptions.length && i < 32; i++) {
			if (ecgJsonObject.has(HistoryConstants.symptomOptions[i])) {
				if (ecgJsonObject.get(HistoryConstants.symptomOptions[i]).isJsonNull() || !ecgJsonObject.get(HistoryConstants.symptomOptions[i]).getAsBoolean())
					combined_bitfield_field &= (~(1 << i));
				else {
					combined_bitfield_field |= (1 << i);
				}
			}
		}
		ecgValues.put("symptoms", combined_bitfield_field);

		combined_bitfield_field = 0;

		for (int i = 0; i < HistoryConstants.triggerOptions.length && i < 32; i++) {
			if (ecgJsonObject.has(HistoryConstants.triggerOptions[i])) {
				if (ecgJsonObject.get(HistoryConstants.triggerOptions[i]).isJsonNull() || !ecgJsonObject.get(HistoryConstants.triggerOptions[i]).getAsBoolean())
					combined_bitfield_field &= (~(1 << i));
				else {
					combined_bitfield_field |= (1 << i);
				}
			}
		}
		ecgValues.put("activities", combined_bitfield_field);

		if (ecgJsonObject.has("medications")) {
			if (ecgJsonObject.get("medications").isJsonNull()) {
				ecgValues.putNull("medications");
			}
			else {
				ecgValues.put("medications", ecgJsonObject.get("medications").getAsString());
			}
		}
		// A negative reading counts as unset and is stored as NULL. The diastolic, total
		// cholesterol and hdl blocks below follow the same rule.
		if (ecgJsonObject.has("blood_pressure_sys")) {
			if (ecgJsonObject.get("blood_pressure_sys").isJsonNull() || ecgJsonObject.get("blood_pressure_sys").getAsInt() < 0) {
				ecgValues.putNull("bp_sys");
			}
			else {
				ecgValues.put("bp_sys", ecgJsonObject.get("blood_pressure_sys").getAsInt());
			}
		}

		if (ecgJsonObject.has("blood_pressure_dia")) {
			if (ecgJsonObject.get("blood_pressure_dia").isJsonNull() || ecgJsonObject.get("blood_pressure_dia").getAsInt() < 0) {
				ecgValues.putNull("bp_dia");
			}
			else {
				ecgValues.put("bp_dia", ecgJsonObject.get("blood_pressure_dia").getAsInt());
			}
		}

		if (ecgJsonObject.has("total_cholesterol")) {
			if (ecgJsonObject.get("total_cholesterol").isJsonNull() || ecgJsonObject.get("total_cholesterol").getAsInt() < 0) {
				ecgValues.putNull("total_cholesterol");
			}
			else {
				ecgValues.put("total_cholesterol", ecgJsonObject.get("total_cholesterol").getAsInt());
			}
		}

		if (ecgJsonObject.has("hdl")) {
			if (ecgJsonObject.get("hdl").isJsonNull() || ecgJsonObject.get("hdl").getAsInt() < 0) {
				ecgValues.putNull("hdl");
			}
			else {
				ecgValues.put("hdl", ecgJsonObject.get("hdl").getAsInt());
			}
		}

		if (ecgJsonObject.has("other_cardiac_description")) {
			if (ecgJsonObject.get("other_cardiac_description").isJsonNull()) {
				ecgValues.putNull("other_cardiac_desc");
			}
			else {
				ecgValues.put("other_cardiac_desc", ecgJsonObject.get("other_cardiac_description").getAsString());
			}
		}

		if (ecgJsonObject.has("other_arrhythmia_description")) {
			if (ecgJsonObject.get("other_arrhythmia_description").isJsonNull()) {
				ecgValues.putNull("other_arrhyth_desc");
			}
			else {
				ecgValues.put("other_arrhyth_desc", ecgJsonObject.get("other_arrhythmia_description").getAsString());
			}
		}

		// afib_detected, nsr, noise and undetermined are stored as int 1 or 0. inverted,
		// recorded_by_user, deleted and starred are put as Boolean values.
		if (ecgJsonObject.has("afib_detected")) {
			if (ecgJsonObject.get("afib_detected").isJsonNull()) {
				ecgValues.putNull("afib_detected");
			}
			else {
				ecgValues.put("afib_detected", ecgJsonObject.get("afib_detected").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("nsr")) {
			if (ecgJsonObject.get("nsr").isJsonNull()) {
				ecgValues.putNull("normal_sinus_rhythm");
			}
			else {
				ecgValues.put("normal_sinus_rhythm", ecgJsonObject.get("nsr").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("noise")) {
			if (ecgJsonObject.get("noise").isJsonNull()) {
				ecgValues.putNull("noisy");
			}
			else {
				ecgValues.put("noisy", ecgJsonObject.get("noise").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("undetermined")) {
			if (ecgJsonObject.get("undetermined").isJsonNull()) {
				ecgValues.putNull("undetermined");
			}
			else {
				ecgValues.put("undetermined", ecgJsonObject.get("undetermined").getAsBoolean() ? 1 : 0);
			}
		}

		// hrv may arrive as a number or as a boolean. The int read comes first, and if it throws
		// (for example on true, which Gson cannot parse as a number), the boolean read gives 1 or
		// 0.
		if (ecgJsonObject.has("hrv")) {
			if (ecgJsonObject.get("hrv").isJsonNull())
				ecgValues.putNull("hrv");
			else {
				try {
					ecgValues.put("hrv", ecgJsonObject.get("hrv").getAsInt());
				}
				catch (Exception e) {
					ecgValues.put("hrv", ecgJsonObject.get("hrv").getAsBoolean() ? 1 : 0);
				}
			}
		}

		if (ecgJsonObject.has("starred_by_user")) {
			if (ecgJsonObject.get("starred_by_user").isJsonNull()) {
				ecgValues.putNull("starred");
			}
			else {
				ecgValues.put("starred", ecgJsonObject.get("starred_by_user").getAsBoolean());
			}
		}

		// A JSON null gives 0 here rather than NULL. has_audio_transcription and is_health_kit
		// below do the same.
		if (ecgJsonObject.has("has_audio_file")) {
			if (ecgJsonObject.get("has_audio_file").isJsonNull()) {
				ecgValues.put("has_audio_file", 0);
			}
			else {
				ecgValues.put("has_audio_file", ecgJsonObject.get("has_audio_file").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("has_audio_transcription")) {
			if (ecgJsonObject.get("has_audio_transcription").isJsonNull()) {
				ecgValues.put("has_audio_transcription", 0);
			}
			else {
				ecgValues.put("has_audio_transcription", ecgJsonObject.get("has_audio_transcription").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("is_resting_heart_rate")) {
			if (ecgJsonObject.get("is_resting_heart_rate").isJsonNull()) {
				// A JSON null puts Boolean false, while the other branch puts an Integer 1 or 0.
				ecgValues.put("is_resting_heart_rate", false);
			}
			else {
				ecgValues.put("is_resting_heart_rate", ecgJsonObject.get("is_resting_heart_rate").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("recorded_by_user_confirmation")) {
			JsonElement e = ecgJsonObject.get("recorded_by_user_confirmation");
			// A JSON null puts an explicit null for the column, so the value is cleared rather
			// than left out.
			ecgValues.put("recorded_by_user_confirmation", e == null || e.isJsonNull() ? null : e.getAsString());
		}

		if (ecgJsonObject.has("recorded_on_basic")) {
			JsonElement e = ecgJsonObject.get("recorded_on_basic");
			// A JSON null and false both store false.
			ecgValues.put("recorded_on_basic", e != null && !e.isJsonNull() && e.getAsBoolean());
		}

		if (ecgJsonObject.has("is_healthkit")) {
			if (ecgJsonObject.get("is_healthkit").isJsonNull()) {
				ecgValues.put("is_health_kit", 0);
			}
			else {
				ecgValues.put("is_health_kit", ecgJsonObject.get("is_healthkit").getAsBoolean() ? 1 : 0);
			}
		}

		if (ecgJsonObject.has("apple_determination")) {
			if (ecgJsonObject.get("apple_determination").isJsonNull()) {
				ecgValues.putNull("apple_determination");
			}
			else {
				ecgValues.put("apple_determination", ecgJsonObject.get("apple_determination").getAsString());
			}
		}

		if (ecgJsonObject.has("symptom_status")) {
			if (ecgJsonObject.get("symptom_status").isJsonNull()) {
				ecgValues.putNull("symptom_status");
			}
			else {
				ecgValues.put("symptom_status", ecgJsonObject.get("symptom_status").getAsString());
			}
		}

		/* Resolve the local event row id from the event's public id. */
		ecgValues.putAll(buildEventRowIdValues(ecgJsonObject, "event_public_id", EcgContract.EventContract.eventUri, "ev_public_id", "_id", "event_row_id"));

		// May hold event_row_id as an int, as NULL, or not at all, depending on the event lookup
		// added just above.
		return ecgValues;
	}

	/**
	 * Writes columns with the ev_ prefix. date and timezone_offset are read with no JSON-null
	 * check, so when present they must be non-null or the Gson getters throw.
	 */
	public static ContentValues toEventContentValues(JsonObject eventJsonObject) {
		ContentValues eventValues = new ContentValues();

		if (eventJsonObject.has("public_id") && !eventJsonObject.get("public_id").isJsonNull())
			eventValues.put("ev_public_id", eventJsonObject.get("public_id").getAsString());
		if (eventJsonObject.has("local_id") && !eventJsonObject.get("local_id").isJsonNull())
			eventValues.put("ev_local_id", eventJsonObject.get("local_id").getAsString());

		long dateSaved = 0;
		int timeZoneOffset = 0;
		// date is parsed as UTC wall time, just as recorded_at is. The offset is read separately,
		// so either can be present without the other.
		if (eventJsonObject.has("date")) {
			String dateString = eventJsonObject.get("date").getAsString();
			BaseDateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.US).withZone(DateTimeZone.UTC).parseDateTime(dateString);
			if (dateTime != null) {
				dateSaved = dateTime.getMillis();
				eventValues.put("ev_date", dateSaved);
			}
		}
		if (eventJsonObject.has("timezone_offset")) {
			timeZoneOffset = eventJsonObject.get("timezone_offset").getAsInt();
			eventValues.put("ev_date_timezone_offset", timeZoneOffset);
		}

		// ev_sql_date needs a parsed date. With no timezone_offset it is built with an offset of
		// 0.
		if (dateSaved != 0)
			eventValues.put("ev_sql_date", DateTimeUtil.formatIsoDateTimeMillis(DateTimeUtil.dateTimeWithOffset(dateSaved, timeZoneOffset)));

		if (eventJsonObject.has("note")) {
			if (eventJsonObject.get("note").isJsonNull())
				eventValues.putNull("ev_note");
			else
				eventValues.put("ev_note", eventJsonObject.get("note").getAsString());
		}
		// A JSON null for deleted leaves ev_deleted out, not NULL.
		if (eventJsonObject.has("deleted") && !eventJsonObject.get("deleted").isJsonNull())
			eventValues.put("ev_deleted", eventJsonObject.get("deleted").getAsBoolean());

		return eventValues;
	}

	/**
	 * Rejected orders return null instead of an empty set, so callers must check for null. state,
	 * public_id and overread_type_public_id must be present: Gson's get returns null for an absent
	 * key, and calling isJsonNull on that null throws NullPointerException.
	 */
	public static ContentValues toOverreadOrderValues(JsonObject overreadOrderJsonObject, String ecgId) {
		ContentValues orderValues = null;

		// State strings map to awaiting_payment 1, paid 2, awaiting_overread 3 and complete 4. A
		// null or unrecognized state stays 0.
		int iState = 0;
		if (!overreadOrderJsonObject.get("state").isJsonNull()) {
			String state = overreadOrderJsonObject.get("state").getAsString();
			if (state.equalsIgnoreCase("complete"))
				iState = 4;
			else if (state.equalsIgnoreCase("awaiting_overread"))
				iState = 3;
			else if (state.equalsIgnoreCase("paid"))
				iState = 2;
			else if (state.equalsIgnoreCase("awaiting_payment"))
				iState = 1;
		}
		// An order missing either id, or still awaiting payment (state 1), is logged and not
		// turned into values.
		if (overreadOrderJsonObject.get("public_id").isJsonNull() || overreadOrderJsonObject.get("overread_type_public_id").isJsonNull() || iState == 1) {
			Logger2.warn("Invalid overread order. Not added to DB.");
			Logger2.warn(overreadOrderJsonObject.toString());
		}
		else {
			orderValues = new ContentValues();

			orderValues.put("oo_ecg_id", ecgId);
			orderValues.put("oo_public_id", overreadOrderJsonObject.get("public_id").getAsString());
			orderValues.put("oo_overread_id", overreadOrderJsonObject.get("overread_type_public_id").getAsString());
			// has is always true here because state was already read above. The branch only
			// separates JSON null from a mapped state, so an unrecognized state string is stored
			// as 0.
			if (overreadOrderJsonObject.has("state")) {
				if (overreadOrderJsonObject.get("state").isJsonNull()) {
					orderValues.putNull("oo_state");
				}
				else {
					orderValues.put("oo_state", iState);
				}
			}

			// A JSON null puts an explicit null, which clears unlock_type.
			if (overreadOrderJsonObject.has("unlock_type"))
				orderValues.put("unlock_type", (overreadOrderJsonObject.get("unlock_type").isJsonNull() ? null : overreadOrderJsonObject
						.get("unlock_type").getAsString()));

			if (overreadOrderJsonObject.has("is_auto_overread") && !overreadOrderJsonObject.get("is_auto_overread").isJsonNull())
				orderValues.put("oo_is_auto_overread", overreadOrderJsonObject.get("is_auto_overread").getAsBoolean());

			// created_at must be a UTC instant with a literal Z, such as 2020-01-02T03:04:05Z. A
			// parse error is logged and sets the column to NULL; the exception does not leave the
			// method.
			if (overreadOrderJsonObject.has("created_at")) {
				if (overreadOrderJsonObject.get("created_at").isJsonNull()) {
					orderValues.putNull("oo_date_of_order");
				}
				else {
					String date = overreadOrderJsonObject.get("created_at").getAsString();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
					format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
					try {
						orderValues.put("oo_date_of_order", format.parse(date).getTime());
					}
					catch (Exception e) {
						Logger2.error("Exception converting date string.", e);
						orderValues.putNull("oo_date_of_order");
					}
				}
			}

			if (overreadOrderJsonObject.has("report_completed_at")) {
				if (overreadOrderJsonObject.get("report_completed_at").isJsonNull()) {
					orderValues.putNull("oo_date_of_report");
				}
				else {
					// Uses the same format and the same failure handling as created_at.
					String date = overreadOrderJsonObject.get("report_completed_at").getAsString();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US);
					format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
					try {
						orderValues.put("oo_date_of_report", format.parse(date).getTime());
					}
					catch (Exception e) {
						Logger2.error("Exception converting date string.", e);
						orderValues.putNull("oo_date_of_report");
					}
				}
			}

			// Each token is wrapped in single quotes and the tokens are joined with commas, so
			// ["a","b"] becomes 'a','b'. An empty array adds no column.
			if (overreadOrderJsonObject.has("tokenized_analysis")) {
				if (overreadOrderJsonObject.get("tokenized_analysis").isJsonNull())
					orderValues.putNull("oo_analysis_tokens");
				else {
					StringBuilder builder = new StringBuilder();
					JsonArray array = overreadOrderJsonObject.getAsJsonArray("tokenized_analysis");
					for (int i = 0; i < array.size(); i++) {
						if (i > 0)
							builder.append(",");
						builder.append("'").append(array.get(i).getAsString()).append("'");
					}
					if (builder.length() > 0) {
						orderValues.put("oo_analysis_tokens", builder.toString());
					}
				}
			}

			// A complete order takes its text from report_analysis, or a blank if that is missing.
			// Every other accepted state gets the fixed in-progress text.
			String statement = null;
			if (iState == 4) {
				if (overreadOrderJsonObject.has("report_analysis") && !overreadOrderJsonObject.get("report_analysis").isJsonNull())
					statement = overreadOrderJsonObject.get("report_analysis").getAsString();
				else {
					Logger2.debug("Order complete, but no report_analysis");
				}
			}
			else {
				statement = "Analysis in progress...";
			}

			// A null or empty statement is stored as a single space, so oo_statement is never null
			// or empty.
			if (statement == null || statement.length() == 0)
				statement = " ";
			orderValues.put("oo_statement", statement);

			// Severity is 0 for any order that is not complete. A complete order starts at 1, and
			// known diagnosed_severity strings raise it: stable 2, needs_review 3, serious 4,
			// not_acceptable 5. An unknown or absent severity stays 1.
			int iSeverity = 0;
			if (iState == 4) {
				iSeverity = 1;
				if (overreadOrderJsonObject.has("diagnosed_severity") && !overreadOrderJsonObject.get("diagnosed_severity").isJsonNull()) {
					String severity = overreadOrderJsonObject.get("diagnosed_severity").getAsString();
					if (severity.equalsIgnoreCase("stable"))
						iSeverity = 2;
					else if (severity.equalsIgnoreCase("needs_review"))
						iSeverity = 3;
					else if (severity.equalsIgnoreCase("serious"))
						iSeverity = 4;
					else if (severity.equalsIgnoreCase("not_acceptable"))
						iSeverity = 5;
				}
			}
			// oo_severity is written for every accepted order.
			orderValues.put("oo_severity", iSeverity);
		}
		return orderValues;
	}

	/**
	 * Get Row value from the events table based on a string column value
	 * 
	 * @param eventJsonObject
	 *            The json object to query from
	 * @param contentJsonKey
	 *            The JsonObject key for the desired value
	 * @param contentUri
	 *            The Uri for the desired value
	 * @param colName
	 *            The events column compared with the value
	 * @param rowIdKey
	 *            The column read from the matching row
	 * @param idCol
	 *            The key under which the row value is stored
	 * @return ContentValues containing the desired value
	 */
	public static ContentValues buildEventRowIdValues(JsonObject eventJsonObject, String contentJsonKey, Uri contentUri, String colName, String rowIdKey, String idCol) {
		// The query always targets the events table. contentUri appears only in the error log
		// message.
		ContentValues eventIdValues = new ContentValues();

		int _eventId = -1;

		Logger2.debug("AliveAccountActivity queryInt");
		if (eventJsonObject.has(contentJsonKey)) {
			// A JSON null puts NULL under idCol. An absent key, or a value with no matching row,
			// returns an empty set.
			if (eventJsonObject.get(contentJsonKey).isJsonNull()) {
				eventIdValues.putNull(idCol);
			}
			else {
				Cursor c = null;
				try {
					String value = eventJsonObject.get(contentJsonKey).getAsString();

					if(null != value){
						Logger2.debug("value=" + value);
					}
					Logger2.debug("SELECT * FROM events WHERE "+colName + " = " + value);

					// The value is bound as a query argument, but colName is concatenated into the
					// SQL, so it must be a real column of events. Only the first matching row is
					// read.
					c = openDatabase().query("SELECT * FROM events WHERE "+colName + "= ?",new String[]{value});
					if (c != null) {
						if (c.moveToFirst()) {
							// getColumnIndex returns -1 when rowIdKey is not a column, and getInt
							// then throws. That failure, like any other, is caught and logged, and
							// no entry is added.
							_eventId = c.getInt(c.getColumnIndex(rowIdKey));

							eventIdValues.put(idCol, _eventId);
						}
					}
				}
				catch (Exception e) {
					Logger2.error("Exception query for " + colName + " on " + contentUri, e);
				}
				finally {
					AppUtils.closeQuietly(c);
				}
			}
		}

		return eventIdValues;
	}

	/**
	 * Looks up DatabaseProvider as a Hilt entry point on the application context, which lets
	 * static code reach the database without injection.
	 */
	private static DatabaseProvider getDatabaseProvider() {
		return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), DatabaseProvider.class);
	}

	/**
	 * Parses a {@link JsonObject} and returns an {@link EcgRecord}
	 * 
	 * @param jsonObject
	 *            The JsonObject to be parsed
	 * @return EcgRecord containing the data from the JsonObject
	 *
	 * @throws ParseException
	 *             If date elements are malformed
	 */
	public static EcgRecord parseEcgRecord(JsonObject jsonObject) throws ParseException {
		// Unlike toEcgContentValues, a JSON null or an absent key usually leaves the EcgRecord
		// field at its default. The exceptions are patient_dob (Long.MIN_VALUE), preferred_filter
		// (0), male (2), and the two recorded_by or recorded_on fields read through JsonElement.
		EcgRecord ecgRecord = new EcgRecord();

		if (jsonObject.has("public_id") && !jsonObject.get("public_id").isJsonNull())
			ecgRecord.serverId = jsonObject.get("public_id").getAsString();
		// algorithm_package_version and algorithm_results are read only here, not by
		// toEcgContentValues.
		if (jsonObject.has("algorithm_package_version") && !jsonObject.get("algorithm_package_version").isJsonNull())
			ecgRecord.algorithmPackageVersion = jsonObject.get("algorithm_package_version").getAsString();
		if (jsonObject.has("algorithm_determination") && !jsonObject.get("algorithm_determination").isJsonNull()) {
			String rawDetermination = jsonObject.get("algorithm_determination").getAsString();
			AlgorithmDetermination algorithmDetermination = AppUtils.enumValueOrNull(AlgorithmDetermination.class, rawDetermination);

			// The raw string is kept even when it names no known determination, and
			// algorithmDetermination is then left unset.
			ecgRecord.rawDetermination = rawDetermination;
			if (algorithmDetermination != null) {
				ecgRecord.algorithmDetermination = algorithmDetermination;
			}
			else {
				Logger2.warn("Unrecognized Determination %s", rawDetermination);
			}
		}
		if (jsonObject.has("algorithm_package") && !jsonObject.get("algorithm_package").isJsonNull())
			ecgRecord.algorithmPackage = jsonObject.get("algorithm_package").getAsString();
		if (jsonObject.has("algorithm_results") && !jsonObject.get("algorithm_results").isJsonNull()) {
			// A malformed algorithm_results object is logged and skipped so the rest of the record
			// still parses. A failure deserializing recording_device below is not caught and
			// propagates.
			try {
				ecgRecord.algorithmData = AliveECGApp.getGson().fromJson(jsonObject.get("algorithm_results").getAsJsonObject(), AlgorithmData.class);
			}
			catch (Exception e) {
				Logger2.errorWithCause(e, "Unsupported data format sid=%s", ecgRecord.serverId == null ? "null" : ecgRecord.serverId);
			}
		}
		if (jsonObject.has("device_type") && !jsonObject.get("device_type").isJsonNull())
			ecgRecord.deviceType = jsonObject.get("device_type").getAsString();

		if (jsonObject.has("recording_device") && !jsonObject.get("recording_device").isJsonNull()) {
			ecgRecord.recordingDevice = AliveECGApp.getGson().fromJson(jsonObject.get("recording_device").getAsJsonObject(), RecordingDevice.class);
		}

		// Uses the same UTC parse and the same offset fallback as toEcgContentValues, but derives
		// no sql_date.
		int timeZoneOffset = 0;
		if (jsonObject.has("recorded_at") && !jsonObject.get("recorded_at").isJsonNull()) {
			if (jsonObject.has("recorded_at_offset") && !jsonObject.get("recorded_at_offset").isJsonNull()) {
				timeZoneOffset = jsonObject.get("recorded_at_offset").getAsInt();
			}
			else {
				if (jsonObject.has("recorded_at_offset")) {
					Logger2.error("recorded_at_offset required parameter is null. Timezone set to UTC.");
				}
				else {
					Logger2.error("recorded_at_offset required parameter is missing. Timezone set to UTC.");
				}
				timeZoneOffset = 0;
			}
			String dateString = jsonObject.get("recorded_at").getAsString();
			long timestamp = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.US).withZone(DateTimeZone.UTC).parseDateTime(dateString).getMillis();
			ecgRecord.dateRecorded = timestamp;
			ecgRecord.timeZoneOffset = timeZoneOffset;
		}

		if (jsonObject.has("device_recording_id") && !jsonObject.get("device_recording_id").isJsonNull())
			ecgRecord.uuid = jsonObject.get("device_recording_id").getAsString();
		if (jsonObject.has("medical_professional_name") && !jsonObject.get("medical_professional_name").isJsonNull())
			ecgRecord.physicianName = jsonObject.get("medical_professional_name").getAsString();

		if (jsonObject.has("institution_name") && !jsonObject.get("institution_name").isJsonNull())
			ecgRecord.physicianInstitution = jsonObject.get("institution_name").getAsString();
		if (jsonObject.has("patient_id") && !jsonObject.get("patient_id").isJsonNull())
			ecgRecord.patientId = jsonObject.get("patient_id").getAsString();
		if (jsonObject.has("patient_first_name") && !jsonObject.get("patient_first_name").isJsonNull())
			ecgRecord.firstName = jsonObject.get("patient_first_name").getAsString();
		if (jsonObject.has("patient_last_name") && !jsonObject.get("patient_last_name").isJsonNull())
			ecgRecord.lastName = jsonObject.get("patient_last_name").getAsString();
		if (jsonObject.has("patient_dob")) {
			if (jsonObject.get("patient_dob").isJsonNull() || (jsonObject.get("patient_dob").getAsString().length() == 0)) {
				// Long.MIN_VALUE marks a date of birth that is null or empty.
				ecgRecord.dob = Long.MIN_VALUE;
			}
			else {
				String dateString = jsonObject.get("patient_dob").getAsString();
				DateFormat iso8601Format;
				DateFormat slash8601Format;

				iso8601Format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				slash8601Format = new SimpleDateFormat("MM/dd/yy", Locale.US);
				slash8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					ecgRecord.dob = iso8601Format.parse(dateString).getTime();
				}
				catch (ParseException e) {
					ecgRecord.dob = slash8601Format.parse(dateString).getTime();
				}

			}
		}
		if (jsonObject.has("comment") && !jsonObject.get("comment").isJsonNull())
			ecgRecord.comment = jsonObject.get("comment").getAsString();

		if(jsonObject.has("duration")&&!jsonObject.get("duration").isJsonNull())
			ecgRecord.durationMs = jsonObject.get("duration").getAsInt();
		if (jsonObject.has("avg_heart_rate") && !jsonObject.get("avg_heart_rate").isJsonNull())
			ecgRecord.heartRate = jsonObject.get("avg_heart_rate").getAsFloat();
		if (jsonObject.has("inverted") && !jsonObject.get("inverted").isJsonNull())
			ecgRecord.inverted = jsonObject.get("inverted").getAsBoolean();
		if (jsonObject.has("recorded_by_user") && !jsonObject.get("recorded_by_user").isJsonNull())
			ecgRecord.setRecordedByUser(jsonObject.get("recorded_by_user").getAsBoolean());
		if (jsonObject.has("deleted") && !jsonObject.get("deleted").isJsonNull())
			ecgRecord.deleted = jsonObject.get("deleted").getAsBoolean();
		if (jsonObject.has("preferred_filter")) {
			if (jsonObject.get("preferred_filter").isJsonNull()) {
				ecgRecord.filterType = 0;
			}
			else {
				ecgRecord.filterType = jsonObject.get("preferred_filter").getAsString().equalsIgnoreCase("enhanced") ? 1 : 0;
			}
		}
		if (jsonObject.has("height") && !jsonObject.get("height").isJsonNull())
			ecgRecord.height = (float) jsonObject.get("height").getAsDouble();
		if (jsonObject.has("weight") && !jsonObject.get("weight").isJsonNull())
			ecgRecord.weight = (float) jsonObject.get("weight").getAsDouble();
		if (jsonObject.has("male")) {
			if (jsonObject.get("male").isJsonNull()) {
				// A JSON null gives 2, a value distinct from 1 for true and 0 for false. An absent
				// key leaves gender at its default.
				ecgRecord.gender = 2;
			}
			else {
				ecgRecord.gender = jsonObject.get("male").getAsBoolean() ? 1 : 0;
			}
		}
		if (jsonObject.has("smoker") && !jsonObject.get("smoker").isJsonNull())
			ecgRecord.smoker = jsonObject.get("smoker").getAsBoolean() ? 1 : 0;

		if (jsonObject.has("activity_level") && !jsonObject.get("activity_level").isJsonNull()) {
			// A negative level leaves the field unset. Otherwise it is scaled and rounded as in
			// the column path, so 0.5 gives (int)(50 + 0.5) = 50.
			if (!(jsonObject.get("activity_level").getAsDouble() < 0))
				ecgRecord.activityLevel = (int) (jsonObject.get("activity_level").getAsDouble() * 100 + 0.5);
		}

		// Uses the same bit packing as toEcgContentValues, so both produce the same masks for the
		// same JSON.
		int combined_bitfield_field = 0;

		for (int i = 0; i < HistoryConstants.historyOptions.length && i < 32; i++) {
			if (jsonObject.has(HistoryConstants.historyOptions[i])) {
				if (jsonObject.get(HistoryConstants.historyOptions[i]).isJsonNull() || !jsonObject.get(HistoryConstants.historyOptions[i]).getAsBoolean())
					combined_bitfield_field &= (~(1 << i));
				else {
					combined_bitfield_field |= (1 << i);
				}
			}
		}
		ecgRecord.medicalConditions = combined_bitfield_field;

		combined_bitfield_field = 0;

		for (int i = 0; i < HistoryConstants.symptomOptions.length && i < 32; i++) {
			if (jsonObject.has(HistoryConstants.symptomOptions[i])) {
				if (jsonObject.get(HistoryConstants.symptomOptions[i]).isJsonNull() || !jsonObject.get(HistoryConstants.symptomOptions[i]).getAsBoolean())
					combined_bitfield_field &= (~(1 << i));
				else {
					combined_bitfield_field |= (1 << i);
				}
			}
		}
		ecgRecord.symptoms = combined_bitfield_field;

		combined_bitfield_field = 0;

		for (int i = 0; i < HistoryConstants.triggerOptions.length && i < 32; i++) {
			if (jsonObject.has(HistoryConstants.triggerOptions[i])) {
				if (jsonObject.get(HistoryConstants.triggerOptions[i]).isJsonNull() || !jsonObject.get(HistoryConstants.triggerOptions[i]).getAsBoolean())
					combined_bitfield_field &= (~(1 << i));
				else {
					combined_bitfield_field |= (1 << i);
				}
			}
		}
		ecgRecord.activities = combined_bitfield_field;

		if (jsonObject.has("medications") && !jsonObject.get("medications").isJsonNull())
			ecgRecord.medications = jsonObject.get("medications").getAsString();

		if (jsonObject.has("blood_pressure_sys") && !jsonObject.get("blood_pressure_sys").isJsonNull() && jsonObject.get("blood_pressure_sys").getAsInt() >= 0)
			ecgRecord.bpSystolic = jsonObject.get("blood_pressure_sys").getAsInt();
		if (jsonObject.has("blood_pressure_dia") && !jsonObject.get("blood_pressure_dia").isJsonNull() && jsonObject.get("blood_pressure_dia").getAsInt() >= 0)
			ecgRecord.bpDiastolic = jsonObject.get("blood_pressure_dia").getAsInt();
		if (jsonObject.has("total_cholesterol") && !jsonObject.get("total_cholesterol").isJsonNull() && jsonObject.get("total_cholesterol").getAsInt() >= 0) {
			ecgRecord.totalCholesterol = jsonObject.get("total_cholesterol").getAsInt();
		}

		// A null or negative hdl is only logged at debug level and leaves the field unset.
		if (jsonObject.has("hdl")) {
			if (jsonObject.get("hdl").isJsonNull() || jsonObject.get("hdl").getAsInt() < 0)
				Logger2.debug("KEY_CHOLESTEROL_HDL");
			else
				ecgRecord.hdl = jsonObject.get("hdl").getAsInt();
		}

		if (jsonObject.has("other_cardiac_description") && !jsonObject.get("other_cardiac_description").isJsonNull())
			ecgRecord.otherCardiacDesc = jsonObject.get("other_cardiac_description").getAsString();
		if (jsonObject.has("other_arrhythmia_description") && !jsonObject.get("other_arrhythmia_description").isJsonNull())
			ecgRecord.otherArrhythDesc = jsonObject.get("other_arrhythmia_description").getAsString();
		if (jsonObject.has("starred_by_user") && !jsonObject.get("starred_by_user").isJsonNull())
			ecgRecord.starred = jsonObject.get("starred_by_user").getAsBoolean();
		if (jsonObject.has("has_audio_file") && !jsonObject.get("has_audio_file").isJsonNull())
			ecgRecord.hasAudioFile = jsonObject.get("has_audio_file").getAsBoolean();
		if (jsonObject.has("has_audio_transcription") && !jsonObject.get("has_audio_transcription").isJsonNull())
			ecgRecord.hasAudioTranscription = jsonObject.get("has_audio_transcription").getAsBoolean();

		if (jsonObject.has("is_resting_heart_rate") && !jsonObject.get("is_resting_heart_rate").isJsonNull())
			ecgRecord.isRestingHeartRate = jsonObject.get("is_resting_heart_rate").getAsBoolean();

		if (jsonObject.has("recorded_by_user_confirmation")) {
			JsonElement e = jsonObject.get("recorded_by_user_confirmation");
			ecgRecord.recordedByUserConfirmation = e == null || e.isJsonNull() ? null : e.getAsString();
		}

		if (jsonObject.has("recorded_on_basic")) {
			JsonElement e = jsonObject.get("recorded_on_basic");
			// A JSON null and false both give false.
			ecgRecord.recordedOnBasic = e != null && !e.isJsonNull() && e.getAsBoolean();
		}

		if (jsonObject.has("is_healthkit") && !jsonObject.get("is_healthkit").isJsonNull())
			ecgRecord.isHealthKit = jsonObject.get("is_healthkit").getAsBoolean();

		if (jsonObject.has("apple_determination") && !jsonObject.get("apple_determination").isJsonNull())
			ecgRecord.appleDetermination = jsonObject.get("apple_determination").getAsString();

		if (jsonObject.has("symptom_status") && !jsonObject.get("symptom_status").isJsonNull())
			ecgRecord.symptomStatus = jsonObject.get("symptom_status").getAsString();

		return ecgRecord;
	}

}
