/*
 * Holds one ECG recording's metadata, patient demographics, medical history and algorithm results,
 * and converts it between three forms: a positioned database cursor row (readFromCursor),
 * ContentValues for writing back (toContentValues), and the server JSON built by
 * jsonRecordForUpload. addSyncItems flattens that JSON into one change record per field for
 * AliveSyncAdapter, and buildLegacyAlgoResults reshapes an older stored results string into the
 * nested upload layout. Unknown values are held as sentinels (-1, 2, Long.MIN_VALUE or null),
 * which the upload turns into absent or JSON-null keys. Column names and server keys are string
 * literals repeated across these methods, so renaming a column means changing both readFromCursor
 * and toContentValues.
 */
package com.evdabex.aliveecg;

import app.ecg.manager.TelekardiaManager;

import app.util2.DateTimeUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.data.local.model.EcgGuestUser;
import com.evdabex.data.models.TranscriptionStatus;
import com.evdabex.data.models.ai.AlgorithmData;
import com.evdabex.sync.AlgorithmResultPaths;
import com.evdabex.sync.AliveSyncAdapter;
import com.evdabex.sync.HistoryConstants;

import logging.Logger2;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;

import com.evdabex.telekardia.utils.AppUtils;

import ecgfile.EcgFileReader;

import device.RecordingDevice;

import storage.FileStorage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ECG recording with its patient and history data. It maps between a database row
 * (readFromCursor, toContentValues) and the server JSON (jsonRecordForUpload, addSyncItems).
 */
public class EcgRecord implements Serializable {

    /**
     * Local _id taken from the cursor; toContentValues never writes it, so it only travels from
     * database to object.
     */
    public long rowId;
    /**
     * Private with a setter; readFromCursor defaults it to true when the column is null,
     * applyGuestUser clears it and applyUserProfile sets it.
     */
    private boolean recordedByUser;
    public boolean isHealthKit;
    public String appleDetermination;
    public String symptomStatus;
    public String algorithmPackage;
    public String algorithmPackageVersion;
    /**
     * Exact text of the algorithm_determination column, kept even when it names no
     * AlgorithmDetermination constant; resolveDetermination strips commas from it in place.
     */
    private String rawAlgorithmDetermination;
    public boolean starred;
    /**
     * Read from ecg_sync_status but, like dirty and lastModTime, left out of toContentValues, so
     * sync bookkeeping is written elsewhere.
     */
    public int syncStatus;
    /**
     * Together with serverId decides isSynced: a record is synced only when it is not dirty and
     * has a non-empty server id.
     */
    public boolean dirty;
    public boolean deleted;
    /**
     * Divided by 1000 in addSyncItems to give each change record its timestamp.
     */
    public long lastModTime;
    public String deviceType;
    /**
     * NO_VOICE when the column is null; stored and read back by enum ordinal.
     */
    public TranscriptionStatus transcriptionStatus;
    public boolean hasAudioFile;
    public boolean hasAudioTranscription;
    public boolean isRestingHeartRate;
    /**
     * Written by toContentValues only when true, so saving a record with false never clears a
     * stored true.
     */
    public boolean basicLocalStorage;
    public boolean recordedOnBasic;
    public boolean gdprBlocked;

    // Data sent to/received from server:
    public String serverId;
    /**
     * Besides identifying the row, the full upload uses it to locate the raw recording file
     * through FileStorage.getRawAtcFile.
     */
    public String uuid;
    /**
     * Passed to Joda's DateTime as milliseconds since the epoch; 0 when the column is null, which
     * formats as 1970-01-01 00:00:00 UTC.
     */
    public long dateRecorded;
    /**
     * The full upload sends this divided by 1000 with integer division, so 3600000 becomes "3600"
     * and -1500 becomes "-1".
     */
    public int timeZoneOffset;
    /**
     * Only 0 or 1 survive readFromCursor; 0 makes the upload send the physician fields and
     * professional "true".
     */
    public int userType;
    public String physicianName;
    public String physicianInstitution;
    public String patientId;
    public String firstName;
    public String lastName;
    /**
     * Long.MIN_VALUE means no date of birth; formatDob returns null for it and isPatientComplete
     * treats it as missing.
     */
    public long dob = Long.MIN_VALUE;
    /**
     * -1 means unknown for height and weight; the upload leaves the key out for any negative
     * value.
     */
    public float height;
    public float weight;
    /**
     * 0 or 1 are the only values sent, as male = (gender == 1); any other value, such as the
     * default 2, leaves the male key out.
     */
    public int gender;
    public int smoker;
    /**
     * Uploaded divided by 100, so 75 becomes 0.75; -1 means unknown.
     */
    public int activityLevel;
    public float heartRate;

    public String comment;

    //Medical history data:
    public int medicalConditions;
    public int symptoms;
    public int activities;
    /**
     * Unlike the name fields, medications and the two description fields are trimmed on read but
     * an empty result stays "" rather than null.
     */
    public String medications;
    public int bpSystolic;
    public int bpDiastolic;
    public int totalCholesterol;
    public int hdl;
    public String otherCardiacDesc;
    public String otherArrhythDesc;

    /**
     * Sent as the duration key only in a full algorithm upload; 0 when the column is null.
     */
    public int durationMs;

    public boolean inverted;
    public boolean muscleFilter;
    /**
     * Only 1 counts as the enhanced filter; toContentValues writes 1 or 0, so any other stored
     * value becomes 0 on the next save.
     */
    public int filterType;
    public boolean analysing;
    /**
     * -1 means no linked event; toContentValues writes it even when it is -1.
     */
    public long eventRowId = -1L;
    public String recordedByUserConfirmation;

    /**
     * Legacy algorithm results (afib / nsr / noise).
     */
    public @Deprecated Boolean afibDetected, noisy, normalSinusRhythm, undetermined;
    /**
     * -1 means no HRV value; the upload leaves the hrv key out for any negative value.
     */
    public int hrv = -1;
    public String hrvVersion;
    public @Deprecated String afibVersion, noiseVersion, nsrVersion;
    public @Deprecated Boolean afibResult, noiseResult, normalSinusRhythmResult;

    /**
     * Set only during readFromCursor, and only when a server id is present; otherwise it stays
     * false.
     */
    private boolean serverIdValid;

    /**
     * Legacy algorithm results as a JSON string.
     */
    public String legacyAlgResults;

    /**
     * Parsed from algorithm_results_v2; when that column is non-empty, legacyAlgResults is not
     * taken from the row.
     */
    public AlgorithmData algorithmData;
    /**
     * Null when the stored name matches no constant or the record comes from HealthKit; it takes
     * priority over every other result source in toContentValues and the upload.
     */
    public AlgorithmDetermination algorithmDetermination;
    /**
     * The serialized name of algorithmDetermination when that parsed, otherwise the raw column
     * text; used as the fallback in toContentValues and as the last branch of the upload.
     */
    public String rawDetermination;

    /** Device the ECG was recorded with */
    public RecordingDevice recordingDevice;
    /**
     * Instantiate from a database cursor
     * @param c The cursor from which to get the data.  The cursor must already
     * be prepositioned.
     */
	public static EcgRecord fromCursor(Cursor c) {
		// A fresh object, so fields the reader only assigns when the column is not null, such as
		// algorithmPackageVersion, keep their initial values.
		EcgRecord ecgRecord = new EcgRecord();
		ecgRecord.readFromCursor(c);
		return ecgRecord;
	}

    /**
     * Instantiate from a database cursor
     * @param c The cursor from which to get the data.  The cursor must already
     * be prepositioned.
     * @return true if successful, false if the cursor is null
     */
	@SuppressWarnings("deprecation")
	public boolean readFromCursor(Cursor c) {
		// A null cursor leaves every field untouched and reports failure instead of throwing.
		if (c == null) {
			return false;
		}

        // rowId and eventRowId are only assigned when present, so a null column keeps 0 and -1
        // respectively.
        if (!c.isNull(c.getColumnIndex("_id"))) {
            rowId = c.getLong(c.getColumnIndex("_id"));
        }

        if (!c.isNull(c.getColumnIndex("event_row_id"))) {
            eventRowId = c.getLong(c.getColumnIndex("event_row_id"));
        }

		if (!c.isNull(c.getColumnIndex("uuid"))) {
			uuid = c.getString(c.getColumnIndex("uuid"));
		} else {
            uuid = null;
            // A null UUID is logged but not rejected; the full upload would then look for a raw
            // file under a null uuid.
            Logger2.error("Database record with null UUID");
        }

        if (!c.isNull(c.getColumnIndex("user_type"))) {
            userType = c.getInt(c.getColumnIndex("user_type"));
            // Anything other than 0 or 1 is coerced to 0, for example a stored 5 becomes 0 and the
            // record is uploaded as professional.
            if ((userType != 0) && (userType != 1)) {
                userType = 0;
            }
        } else {
            userType = 0;
        }

        if (!c.isNull(c.getColumnIndex("pro_name"))) {
            // Text is trimmed and a blank value becomes null, so "  " reads as null and the upload
            // sends the key as absent or JSON null.
            physicianName = c.getString(c.getColumnIndex("pro_name")).trim();
            if (physicianName.length() == 0) {
                physicianName = null;
            }
        } else {
            physicianName = null;
        }

        if (!c.isNull(c.getColumnIndex("pro_institution"))) {
            physicianInstitution = c.getString(c.getColumnIndex("pro_institution")).trim();
            if (physicianInstitution.length() == 0) {
                physicianInstitution = null;
            }
        } else {
            physicianInstitution = null;
        }

        if (!c.isNull(c.getColumnIndex("firstname"))) {
            firstName = c.getString(c.getColumnIndex("firstname")).trim();
            if (firstName.length() == 0) {
                firstName = null;
            }
        } else {
            firstName = null;
        }

        if (!c.isNull(c.getColumnIndex("lastname"))) {
            lastName = c.getString(c.getColumnIndex("lastname")).trim();
            if (lastName.length() == 0) {
                lastName = null;
            }
        } else {
            lastName = null;
        }

        if (!c.isNull(c.getColumnIndex("patient_id"))) {
            patientId = c.getString(c.getColumnIndex("patient_id")).trim();
            if (patientId.length() == 0) {
                patientId = null;
            }
        } else {
            patientId = null;
        }

        if (!c.isNull(c.getColumnIndex("date_recorded"))) {
            dateRecorded = c.getLong(c.getColumnIndex("date_recorded"));
        } else {
            dateRecorded = 0L;
            // A missing recording date is logged and replaced by 0 rather than failing the read.
            Logger2.error("Invalid database record with null DATE_RECORDED");
        }

        if (!c.isNull(c.getColumnIndex("timezone_offset"))) {
            timeZoneOffset = c.getInt(c.getColumnIndex("timezone_offset"));
        } else {
            timeZoneOffset = 0;
            Logger2.error("Invalid database record with null TIMEZONE_OFFSET");
        }

        if (!c.isNull(c.getColumnIndex("duration_ms"))) {
            durationMs = c.getInt(c.getColumnIndex("duration_ms"));
		} else {
			durationMs = 0;
		}

		if (!c.isNull(c.getColumnIndex("heart_rate"))) {
            heartRate = c.getFloat(c.getColumnIndex("heart_rate"));
		} else {
			heartRate = 0.0f;
		}

		if (!c.isNull(c.getColumnIndex("comment"))) {
			comment = c.getString(c.getColumnIndex("comment")).trim();
            if (comment.length() == 0) {
                comment = null;
            }
		} else {
			comment = null;
		}

		if (!c.isNull(c.getColumnIndex("dob"))) {
			// A null dob maps to the Long.MIN_VALUE sentinel, matching the field initializer.
			dob = c.getLong(c.getColumnIndex("dob"));
		} else {
			dob = Long.MIN_VALUE;
		}

        if (!c.isNull(c.getColumnIndex("inverted"))) {
            inverted = c.getInt(c.getColumnIndex("inverted")) != 0;
        } else {
            inverted = false;
        }

        if (!c.isNull(c.getColumnIndex("recorded_by_user"))) {
            // Boolean columns here use != 0, so any non-zero integer reads as true; a null
            // recorded_by_user defaults to true.
            recordedByUser = c.getInt(c.getColumnIndex("recorded_by_user")) != 0;
        } else {
            recordedByUser = true;
        }

        if (!c.isNull(c.getColumnIndex("gdpr_blocked"))) {
            gdprBlocked = c.getInt(c.getColumnIndex("gdpr_blocked")) != 0;
        } else {
            gdprBlocked = false;
        }

        if (!c.isNull(c.getColumnIndex("filter_type"))) {
            // The raw value is kept here, but isEnhancedFilter only treats 1 as enhanced.
            filterType = c.getInt(c.getColumnIndex("filter_type"));
        }
        else {
            filterType = 0;
        }

        if (!c.isNull(c.getColumnIndex("is_health_kit"))) {
            isHealthKit = c.getInt(c.getColumnIndex("is_health_kit")) != 0;
        } else {
            isHealthKit = false;
        }

        if (!c.isNull(c.getColumnIndex("apple_determination"))) {
            // When set, this value takes precedence over the algorithm determination in
            // resolveDetermination.
            appleDetermination = c.getString(c.getColumnIndex("apple_determination"));

        } else {
            appleDetermination = null;
        }

        if (!c.isNull(c.getColumnIndex("symptom_status"))) {
            symptomStatus = c.getString(c.getColumnIndex("symptom_status"));

        } else {
            symptomStatus = null;
        }

        if (!c.isNull(c.getColumnIndex("algorithm_package"))) {
            algorithmPackage = c.getString(c.getColumnIndex("algorithm_package"));
        } else {
            // Rows with no package are treated as KAIv1. That value is then written back by
            // toContentValues and uploaded.
            algorithmPackage = "KAIv1";
        }

        if (!c.isNull(c.getColumnIndex("afib_detected"))) {
            // The legacy result flags use == 1 rather than != 0, so a stored 2 reads as false here
            // while the same value in starred would read as true; null columns stay null rather
            // than false.
            afibDetected = c.getInt(c.getColumnIndex("afib_detected")) == 1;
        } else {
            afibDetected = null;
        }

        if (!c.isNull(c.getColumnIndex("noisy"))) {
            noisy = c.getInt(c.getColumnIndex("noisy")) == 1;
        } else {
            noisy = null;
        }

        if (!c.isNull(c.getColumnIndex("normal_sinus_rhythm"))) {
            normalSinusRhythm = c.getInt(c.getColumnIndex("normal_sinus_rhythm")) == 1;
        } else {
            normalSinusRhythm = null;
        }

        if (!c.isNull(c.getColumnIndex("undetermined"))) {
            undetermined = c.getInt(c.getColumnIndex("undetermined")) == 1;
        } else {
            undetermined = null;
        }

        if (!c.isNull(c.getColumnIndex("hrv"))) {
            // A null hrv column restores the -1 sentinel.
            hrv = c.getInt(c.getColumnIndex("hrv"));
        } else {
            hrv = -1;
        }

        if (!c.isNull(c.getColumnIndex("hrv_version"))) {
            hrvVersion = c.getString(c.getColumnIndex("hrv_version"));
        } else {
            hrvVersion = null;
        }

        if (!c.isNull(c.getColumnIndex("afib_result"))) {
            afibResult = c.getInt(c.getColumnIndex("afib_result")) == 1;
        } else {
            afibResult = null;
        }

        if (!c.isNull(c.getColumnIndex("afib_version"))) {
            afibVersion = c.getString(c.getColumnIndex("afib_version"));
        } else {
            afibVersion = null;
        }

        if (!c.isNull(c.getColumnIndex("noise_result"))) {
            noiseResult = c.getInt(c.getColumnIndex("noise_result")) == 1;
        } else {
            noiseResult = null;
        }

        if (!c.isNull(c.getColumnIndex("noise_version"))) {
            noiseVersion = c.getString(c.getColumnIndex("noise_version"));
        } else {
            noiseVersion = null;
        }

        if (!c.isNull(c.getColumnIndex("normal_sinus_rhythm_result"))) {
            normalSinusRhythmResult = c.getInt(c.getColumnIndex("normal_sinus_rhythm_result")) == 1;
        } else {
            normalSinusRhythmResult = null;
        }

        if (!c.isNull(c.getColumnIndex("nsr_version"))) {
            nsrVersion = c.getString(c.getColumnIndex("nsr_version"));
        } else {
            nsrVersion = null;
        }

        if (!c.isNull(c.getColumnIndex("server_id"))) {
            // The server id drives getRecordId, isSynced and the serverIdValid lookup at the end
            // of this method.
            serverId = c.getString(c.getColumnIndex("server_id"));
        } else {
            serverId = null;
        }

		if (!c.isNull(c.getColumnIndex("weight"))) {
			// Null height and weight map to -1, which the upload treats as unknown.
			weight = c.getFloat(c.getColumnIndex("weight"));
        } else {
			weight = -1.f;
		}

		if (!c.isNull(c.getColumnIndex("height"))) {
			height = c.getFloat(c.getColumnIndex("height"));
        } else {
			height = -1.f;
		}

		if (!c.isNull(c.getColumnIndex("gender"))) {
			// Null gender and smoker map to 2, which is neither of the two values the upload
			// accepts, so both keys are left out.
			gender = c.getInt(c.getColumnIndex("gender"));
		} else {
			gender = 2;
		}

		if (!c.isNull(c.getColumnIndex("smoker"))) {
			smoker = c.getInt(c.getColumnIndex("smoker"));
		} else {
			smoker = 2;
		}

		if (!c.isNull(c.getColumnIndex("activity_level"))) {
			// Null activity level, blood pressure and cholesterol values map to -1, which the
			// upload leaves out.
			activityLevel = c.getInt(c.getColumnIndex("activity_level"));
		} else {
			activityLevel = -1;
		}

		if (!c.isNull(c.getColumnIndex("bp_sys"))) {
			bpSystolic = c.getInt(c.getColumnIndex("bp_sys"));
        } else {
			bpSystolic = -1;
		}

        if (!c.isNull(c.getColumnIndex("bp_dia"))) {
            bpDiastolic = c.getInt(c.getColumnIndex("bp_dia"));
        } else {
            bpDiastolic = -1;
        }

        if (!c.isNull(c.getColumnIndex("total_cholesterol"))) {
            totalCholesterol = c.getInt(c.getColumnIndex("total_cholesterol"));
        } else {
			totalCholesterol = -1;
		}

        if (!c.isNull(c.getColumnIndex("hdl"))) {
            hdl = c.getInt(c.getColumnIndex("hdl"));
        } else {
			hdl = -1;
		}

		if (!c.isNull(c.getColumnIndex("other_cardiac_desc"))) {
			// Trimmed but not blank-checked, so an all-space value becomes "" and is uploaded as
			// an empty string.
			otherCardiacDesc = c.getString(c.getColumnIndex("other_cardiac_desc")).trim();
        } else {
            otherCardiacDesc = null;
		}

		if (!c.isNull(c.getColumnIndex("other_arrhyth_desc"))) {
			otherArrhythDesc = c.getString(c.getColumnIndex("other_arrhyth_desc")).trim();
        } else {
            otherArrhythDesc = null;
		}

		if (!c.isNull(c.getColumnIndex("medications"))) {
			medications = c.getString(c.getColumnIndex("medications")).trim();
        } else {
            medications = null;
        }

        if (!c.isNull(c.getColumnIndex("medical_conditions"))) {
            // Null masks map to 0, which sets none of the history, symptom or trigger keys.
            medicalConditions = c.getInt(c.getColumnIndex("medical_conditions"));
        } else {
            medicalConditions = 0;
        }

        if (!c.isNull(c.getColumnIndex("symptoms"))) {
            symptoms = c.getInt(c.getColumnIndex("symptoms"));
        } else {
            symptoms = 0;
        }

        if (!c.isNull(c.getColumnIndex("activities"))) {
            activities = c.getInt(c.getColumnIndex("activities"));
        } else {
            activities = 0;
        }

        if (!c.isNull(c.getColumnIndex("starred"))) {
            starred = c.getInt(c.getColumnIndex("starred")) != 0;
        } else {
            starred = false;
        }

        if (!c.isNull(c.getColumnIndex("ecg_sync_status"))) {
            // Sync status, deleted, dirty and last modification time are read here but only
            // deleted is written back by toContentValues.
            syncStatus = c.getInt(c.getColumnIndex("ecg_sync_status"));
        } else {
            syncStatus = 0;
        }

        if (!c.isNull(c.getColumnIndex("ecg_deleted"))) {
            deleted = c.getInt(c.getColumnIndex("ecg_deleted")) != 0;
        } else {
            deleted = false;
        }

        if (!c.isNull(c.getColumnIndex("ecg_dirty"))) {
            dirty = c.getInt(c.getColumnIndex("ecg_dirty")) != 0;
        } else {
            dirty = false;
        }

        if (!c.isNull(c.getColumnIndex("last_mod_time"))) {
            lastModTime = c.getLong(c.getColumnIndex("last_mod_time"));
        } else {
            lastModTime = 0;
        }

        // The column holds the enum ordinal, matching what toContentValues writes with ordinal().
        // Reordering or inserting TranscriptionStatus constants changes the meaning of rows
        // already stored.
        if (!c.isNull(c.getColumnIndex("local_transcription_status"))) {
            final int ordinal = c.getInt(c.getColumnIndex("local_transcription_status"));
            transcriptionStatus = TranscriptionStatus.values()[ordinal];
        } else {
            transcriptionStatus = TranscriptionStatus.NO_VOICE;
        }

		if (!c.isNull(c.getColumnIndex("has_audio_file"))) {
			// has_audio_file uses the same != 0 rule as the other flag columns.
			hasAudioFile = c.getInt(c.getColumnIndex("has_audio_file")) != 0;
        } else {
			hasAudioFile = false;
		}

        if (!c.isNull(c.getColumnIndex("has_audio_transcription"))) {
            hasAudioTranscription = c.getInt(c.getColumnIndex("has_audio_transcription")) != 0;
        } else {
            hasAudioTranscription = false;
        }

        if (!c.isNull(c.getColumnIndex("is_resting_heart_rate"))) {
            isRestingHeartRate = c.getInt(c.getColumnIndex("is_resting_heart_rate")) != 0;
        } else {
            isRestingHeartRate = false;
        }

        if (!c.isNull(c.getColumnIndex("basic_local_storage"))) {
            basicLocalStorage = c.getInt(c.getColumnIndex("basic_local_storage")) != 0;
        } else {
            basicLocalStorage = false;
        }

		if (!c.isNull(c.getColumnIndex("device_type"))) {
			// deviceType drives isTriangleSixDevice and is uploaded as device_type.
			deviceType = c.getString(c.getColumnIndex("device_type"));
        } else {
			deviceType = null;
		}

        // Read through AppUtils rather than the null-check pattern used above.
        recordedByUserConfirmation = AppUtils.getString(c, "recorded_by_user_confirmation");

        // Only one of the two result forms is filled per row: a non-empty v2 string is parsed into
        // algorithmData, otherwise the legacy string is kept as is for buildLegacyAlgoResults.
        String legacyStr = AppUtils.getString(c, "algorithm_results");
        String modernStr = AppUtils.getString(c, "algorithm_results_v2");
        try {
            if (TextUtils.isEmpty(modernStr)) {
                legacyAlgResults = legacyStr;
            } else {
                algorithmData = AliveECGApp.getGson().fromJson(modernStr, AlgorithmData.class);
            }
        } catch (Exception e) {
            // A v2 string that fails to parse leaves both algorithmData and legacyAlgResults unset
            // and only logs a warning.
            Logger2.warn(e, "Could not parse modernAlgResults %s", modernStr);
        }

        // Unlike the other columns this uses getColumnIndexOrThrow, so a cursor without
        // algorithm_determination makes the read throw IllegalArgumentException.
        rawAlgorithmDetermination = c.getString(c.getColumnIndexOrThrow("algorithm_determination"));
        try {
            // HealthKit records skip the enum parse, leaving algorithmDetermination and
            // rawDetermination as they were; their raw string is still used by
            // resolveDetermination.
            if (!isHealthKit && rawAlgorithmDetermination != null) {
                algorithmDetermination = AlgorithmDetermination.valueOf(rawAlgorithmDetermination);

                // On success the raw field holds the serialized name, which can differ from the
                // enum constant name that toContentValues writes back.
                rawDetermination = algorithmDetermination.getSerializedName();
            }
        } catch (Exception e) {
            // An unknown determination name makes valueOf throw. Keeping the raw string lets
            // toContentValues and the upload still pass it on unchanged.
            Logger2.warn(e, "Could not parse determination %s", rawAlgorithmDetermination);
            rawDetermination = rawAlgorithmDetermination;
        }

        recordedOnBasic = AppUtils.getBoolean(c, "recorded_on_basic", false);

        String serialRecordingDevice = null;
        if (!c.isNull(c.getColumnIndex("recording_device"))) {
			serialRecordingDevice = c.getString(c.getColumnIndex("recording_device")); 
        }

        if (serialRecordingDevice != null) {
        	// This parse is not inside a try, so a malformed recording_device value makes the
        	// whole read throw.
        	recordingDevice = AliveECGApp.getGson().fromJson(serialRecordingDevice, RecordingDevice.class);
        }

        // Every read with a server id runs a TelekardiaManager lookup. Without a server id,
        // serverIdValid is not touched.
        if (serverId != null) {
            serverIdValid = new TelekardiaManager().hasServerRecord(serverId);
        }

        // Only assigned when present, so a null column keeps whatever value the object already
        // had.
        if (!c.isNull(c.getColumnIndex("algorithm_package_version"))) {
        	algorithmPackageVersion = c.getString(c.getColumnIndex("algorithm_package_version"));
        }

        return true;
	}

    /**
     * The only way to change recordedByUser apart from the two apply methods and readFromCursor.
     */
    public void setRecordedByUser(boolean b) {

        recordedByUser = b;
    }

    /**
     * Convert object to ContentValues for database.  It does _not_ include the following fields:
     *
     * id (local record id)
     * ecg_sync_status
     * ecg_dirty
     * last_mod_time
     *
     * @return ContentValues object that can be used to store this record in a database.
     */
    public ContentValues toContentValues() {
    	// Beyond the fields listed above, user_type, the legacy per-algorithm columns
    	// (afib_detected through nsr_version), hrv and hrv_version are not written either.
    	ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        // The parsed enum wins over the raw string; with neither, the column is left out, so an
        // update keeps the stored value.
        if (algorithmDetermination != null) {
            values.put("algorithm_determination", algorithmDetermination.toString());
        } else if (rawDetermination != null) {
            values.put("algorithm_determination", rawDetermination);
        } else {
            Logger2.info("toContentValues(): No Algo Determination for record %s", uuid);
        }

        // A null algorithmData leaves algorithm_results_v2 out rather than clearing it.
        if (algorithmData != null) {
            values.put("algorithm_results_v2", AliveECGApp.getGson().toJson(algorithmData));
        }

        // Written even when null, unlike algorithm_results_v2 above.
        values.put("algorithm_results", legacyAlgResults);
        values.put("device_type", deviceType);

        if (recordingDevice != null) {
            values.put("recording_device", AliveECGApp.getGson().toJson(recordingDevice));
        }

        values.put("date_recorded", dateRecorded);
        values.put("timezone_offset", timeZoneOffset);
        // Derived from the date and offset together, so it stays consistent with the two columns
        // written above it.
        values.put("sql_date", DateTimeUtil.formatIsoDateTimeMillis(DateTimeUtil.dateTimeWithOffset(dateRecorded, timeZoneOffset)));
        values.put("uuid", uuid);
        values.put("comment", comment);
        values.put("duration_ms", durationMs);
        values.put("heart_rate", heartRate);
        values.put("inverted", inverted);
        values.put("recorded_by_user", recordedByUser);
        values.put("ecg_deleted", deleted);

        // Normalises the filter to 1 or 0 through isEnhancedFilter.
        values.put("filter_type", isEnhancedFilter() ? 1: 0);
        values.put("starred", starred);
        values.put("has_audio_file", hasAudioFile);
        values.put("has_audio_transcription", hasAudioTranscription ? 1 : 0);
        values.put("is_resting_heart_rate", isRestingHeartRate ? 1 : 0);
        if (transcriptionStatus != null) {
            // Stored as the ordinal, the form readFromCursor turns back into the enum.
            values.put("local_transcription_status", transcriptionStatus.ordinal());
        }
        values.put("recorded_by_user_confirmation", recordedByUserConfirmation);

        values.put("recorded_on_basic", recordedOnBasic);

        // Only persisted when set
        if (basicLocalStorage) {
            // With the key absent when false, an update through these values cannot turn a stored
            // true back to false.
            values.put("basic_local_storage", basicLocalStorage);
        }

        // Written even at its -1 default, so saving always sets the column.
        values.put("event_row_id", eventRowId);

        values.put("gdpr_blocked", gdprBlocked);

        values.put("pro_name", physicianName);
        values.put("pro_institution", physicianInstitution);

        values.put("patient_id", patientId);
        values.put("firstname", firstName);
        values.put("lastname", lastName);
        // The Long.MIN_VALUE sentinel is stored as is and readFromCursor reads it back unchanged.
        values.put("dob", dob);
        values.put("height", height);
        values.put("weight", weight);
        values.put("gender", gender);
        values.put("smoker", smoker);
        values.put("activity_level", activityLevel);

        //History values
        values.put("medical_conditions", medicalConditions);
        values.put("symptoms", symptoms);
        values.put("activities", activities);
        values.put("medications", medications);
        values.put("bp_sys", bpSystolic);
        values.put("bp_dia", bpDiastolic);
        values.put("total_cholesterol", totalCholesterol);
        values.put("hdl", hdl);
        values.put("other_cardiac_desc", otherCardiacDesc);
        values.put("other_arrhyth_desc", otherArrhythDesc);

        values.put("is_health_kit", isHealthKit ? 1 : 0);
        values.put("apple_determination", appleDetermination);
        values.put("symptom_status", symptomStatus);

        // After readFromCursor this is never null, because a null column is replaced by "KAIv1".
        values.put("algorithm_package", algorithmPackage);
        values.put("algorithm_package_version", algorithmPackageVersion);

        return values;
    }

    /**
     * Turns every key of the partial upload JSON into one change record under this record's server
     * id.
     */
    public void addSyncItems(JSONArray list) throws JSONException {
        // With false no recording file is read, and the only null return in jsonRecordForUpload is
        // inside the full-upload branch.
        JSONObject json = this.jsonRecordForUpload(false);
        String path = getRecordId();
        if (json != null) {
            // Milliseconds to whole seconds by integer division, so 1500 becomes 1.
            long timestamp = lastModTime / 1000L;

            // A deleted record produces a single deleted change and none of its other fields.
            if (json.getBoolean("deleted")) {
                list.put(AliveSyncAdapter.buildChangeRecord(path, "deleted", Boolean.valueOf(json.getBoolean("deleted")), timestamp));
            } else {
                // Keys put with a Java null were never stored and so produce no change record,
                // while keys holding JSONObject.NULL, such as patient_first_name, are sent as null
                // changes.
                final Iterator<String> keys = json.keys();
                while(keys.hasNext()) {
                    String field = keys.next();
                    Object value = json.get(field);
                    list.put(AliveSyncAdapter.buildChangeRecord(path, field, value, timestamp));
                }
            }
        }
    }

    /**
     * A null guest still clears the record: names become "", gender 2 and dob Long.MIN_VALUE.
     */
    public void applyGuestUser(EcgGuestUser guest) {
        recordedByUser = false;
        // Empty strings rather than null, so the upload sends "" for these names instead of JSON
        // null.
        patientId = "";
        firstName = guest == null ? "" : guest.getFirstName();
        lastName = guest == null ? "" : guest.getLastName();
        // Zeros rather than the -1 sentinels, so height, weight, blood pressure and cholesterol
        // are uploaded as 0 instead of being left out; symptoms and activities are not reset.
        height = 0f;
        weight = 0f;
        gender = (guest == null || guest.getGender() == null) ? 2 : guest.getGender();
        smoker = 2;
        activityLevel = -1;
        dob = (guest == null || guest.getDob() == null) ? Long.MIN_VALUE : guest.getDob();
        medicalConditions = 0;
        medications = "";
        bpDiastolic = 0;
        bpSystolic = 0;
        hdl = 0;
        totalCholesterol = 0;
        otherArrhythDesc = "";
        otherCardiacDesc = "";
    }

	/**
	 * Copies only values the profile holds as valid, so an unset profile field keeps the record's
	 * current value; a null user throws NullPointerException.
	 */
	public void applyUserProfile(UserProfile user) {
        recordedByUser = true;
        if (user.patientId != null) {
            patientId = user.patientId;
        }

        if (user.firstName != null) {
            firstName = user.firstName;
        }

        if (user.lastName != null) {
            lastName = user.lastName;
        }

        if (user.dob != Long.MIN_VALUE) {
            dob = user.dob;
        }

        if (user.height >= 0) {
            height = user.height;
        }

        if (user.weight >= 0) {
            weight = user.weight;
        }

        // Only 0 or 1 overwrite gender and smoker, so a profile holding 2 keeps the record's
        // existing value.
        if (user.gender == 1 || user.gender == 0) {
            gender = user.gender;
        }

        if (user.smoker == 1 || user.smoker == 0) {
            smoker = user.smoker;
        }

        if (user.activityLevel >= 0) {
            activityLevel = user.activityLevel;
        }

		// Copied unconditionally, unlike every other field here, so a profile mask of 0 clears the
		// record's conditions.
		medicalConditions = user.medicalConditions;

		if (user.medications != null) {
            medications = user.medications;
        }

		if (user.bloodPressureSys >= 0) {
            bpSystolic = user.bloodPressureSys;
        }

		if (user.bloodPressureDia >= 0) {
            bpDiastolic = user.bloodPressureDia;
        }

		if (user.cholesterolTotal >= 0) {
            totalCholesterol = user.cholesterolTotal;
        }

		if (user.cholesterolHdl >= 0) {
            hdl = user.cholesterolHdl;
        }

		if (user.otherCardiacDescription != null) {
            otherCardiacDesc = user.otherCardiacDescription;
        }

		if (user.otherArrhythmiaDescription != null) {
            otherArrhythDesc = user.otherArrhythmiaDescription;
        }
	}

    /**
     * Convert Ecg to JSONObject for API sync.  This function reads the recording file,
	 * so don't call it from the UI thread.
     * @param isFullAlgoUpload True to also include the recording details
     *
	 * @return The JSONObject which represents this Ecg in server format, or null if the
     * recording file could not be read.
	 */
	public JSONObject jsonRecordForUpload(boolean isFullAlgoUpload) throws JSONException {
		// Throughout, put with a Java null leaves the key out, while JSONObject.NULL keeps it with
		// a JSON null value.
		JSONObject json = new JSONObject();

        if (isFullAlgoUpload) {
            json.put("device_recording_id", uuid);
            json.put("duration", durationMs);
            json.put("avg_heart_rate", heartRate);
            // Sent in UTC; the zone offset travels separately as recorded_at_offset.
            json.put("recorded_at", formatDateUtc());
            json.put("recorded_at_offset", Integer.toString(timeZoneOffset/1000));
            json.put("is_resting_heart_rate", isRestingHeartRate);

            // Try-with-resources closes the reader on every path, including the early null return
            // when the file cannot be opened.
            try (EcgFileReader reader = new EcgFileReader()) {
                boolean read = reader.open(FileStorage.getRawAtcFile(uuid));
                if (!read) {
                    return null;
                }

                // Bit 2 of the recording flags marks 60 Hz mains
                boolean hz60 = ((byte) reader.header.flags & 2) != 0;
                
                // The cast applies to flags before the mask, so only the low byte is tested; flags
                // 3 gives "60Hz" and 1 gives "50Hz".
                json.put("mains_frequency", hz60 ? "60Hz" : "50Hz");
            }
            json.put("mains_filter", "averaging");
            // Sent as the string "true" or "false" rather than a JSON boolean.
            boolean professional = userType == 0;
            json.put("professional", Boolean.toString(professional));
        }

        // Physician fields are sent only for userType 0; a null name or institution is left out.
        if (userType == 0) {
            json.put("medical_professional_name", physicianName);
            json.put("institution_name", physicianInstitution);
        }
		json.put("recorded_by_user", recordedByUser);
		json.put("deleted", deleted);
		// JSON null keeps these keys present even without a name, unlike patient_id and comment
		// below, which disappear when null.
		json.put("patient_first_name", firstName == null ? JSONObject.NULL : firstName );
		json.put("patient_last_name", lastName == null ? JSONObject.NULL : lastName );

		json.put("patient_id", patientId);
		json.put("comment", comment);
		// formatDob runs twice here; a missing dob becomes JSON null rather than being left out.
		json.put("patient_dob", formatDob() == null ? JSONObject.NULL : formatDob());
		json.put("inverted", inverted);

		json.put("preferred_filter", isEnhancedFilter() ? "enhanced" : JSONObject.NULL);
		json.put("preferred_filter", isEnhancedFilter() ? "enhanced" : "original");
		json.put("starred_by_user", starred);
		json.put("device_type", deviceType);

        // Each negative sentinel leaves its key out; 0 and above are sent as numbers.
        if (height < 0) {
            json.put("height", null);
        } else {
            json.put("height", height);
        }

        if (weight < 0) {
            json.put("weight", null);
        } else {
            json.put("weight", weight);
        }

        // Only 0 or 1 produce the male key, so the default 2 sends nothing.
        if (gender == 1 || gender == 0) {
            json.put("male", gender == 1);
        } else {
            json.put("male", null);
        }

        if (smoker == 1 || smoker == 0) {
            json.put("smoker", smoker == 1);
        } else {
            json.put("smoker", null);
        }

        // Example: 75 is sent as 0.75, and -1 is left out.
        if (activityLevel < 0) {
            json.put("activity_level", null);
        } else {
            json.put("activity_level", (float) activityLevel / 100f);
        }

        // Read from the current app preference at upload time, not stored on the record.
        json.put("units_metric", AppPreferencesActivity.isMetricUnits());

        if (bpSystolic < 0) {
            json.put("blood_pressure_sys", null);
        } else {
            json.put("blood_pressure_sys", bpSystolic);
        }

        if (bpDiastolic < 0) {
            json.put("blood_pressure_dia", null);
        } else {
            json.put("blood_pressure_dia", bpDiastolic);
        }

        if (totalCholesterol < 0) {
            json.put("total_cholesterol", null);
        } else {
            json.put("total_cholesterol", totalCholesterol);
        }

        if (hdl < 0) {
            json.put("hdl", null);
        } else {
            json.put("hdl", hdl);
        }

		json.put("other_arrhythmia_description", otherArrhythDesc);
		json.put("other_cardiac_description", otherCardiacDesc);
		json.put("medications", medications);

        // Bit i of medicalConditions maps to historyOptions[i]. For example, 5 (binary 101) sets
        // keys 0 and 2 to true, and every other key is omitted rather than sent as false. The key
        // array order must match the bit assignment used when the mask is built. An int shift
        // wraps past 31, so no key array may exceed 32 entries.
        for (int i = 0; i < HistoryConstants.historyOptions.length; ++i) {
            if ((medicalConditions & (1 << i)) == 0) {
                json.put(HistoryConstants.historyOptions[i], null);
            } else {
                json.put(HistoryConstants.historyOptions[i], true);
            }
        }

        // Same bit rule as the history loop; for example symptoms 6 (binary 110) sets keys 1 and
        // 2.
        for (int i = 0; i < HistoryConstants.symptomOptions.length; ++i) {
            if ((symptoms& (1 << i)) == 0) {
                json.put(HistoryConstants.symptomOptions[i], null);
            } else {
                json.put(HistoryConstants.symptomOptions[i], true);
            }
        }

        // activities maps to triggerOptions with the same bit rule and the same 32-key limit.
        for (int i = 0; i < HistoryConstants.triggerOptions.length; ++i) {
            if ((activities & (1 << i)) == 0) {
                json.put(HistoryConstants.triggerOptions[i], null);
            } else {
                json.put(HistoryConstants.triggerOptions[i], true);
            }
        }

        // Negative hrv leaves the key out; a non-negative value is sent as is.
        if (hrv < 0) {
            json.put("hrv", null);
        } else {
            json.put("hrv", hrv);

        }

		// The version keys are filled only when the version string is present; a
		// NumberFormatException while splitting is logged and the keys already put are kept.
		if (hrvVersion != null) {
			try {
				String[] version = AppUtils.splitVersion(hrvVersion);
				json.put(AlgorithmResultPaths.algorithmResultKey("hrv", "version_major"),	version[0]);
				json.put(AlgorithmResultPaths.algorithmResultKey("hrv", "version_minor"),	version[1]);
				json.put(AlgorithmResultPaths.algorithmResultKey("hrv", "version_revision"),	version[2]);
				json.put(AlgorithmResultPaths.algorithmResultKey("hrv", "result"),	hrv);
			} catch (NumberFormatException e) {
				Logger2.error(e.getClass().getSimpleName(), e);
			}
		}

        json.put("recorded_by_user_confirmation", recordedByUserConfirmation);

        // Sent as a nested JSON object built from its Gson form rather than as a string.
        if (recordingDevice != null) {
            Logger2.debug("jsonRecordForUpload(): Uploading Recoriding Device: %s", new JSONObject(AliveECGApp.getGson().toJson(recordingDevice)));
            json.put("recording_device", new JSONObject(AliveECGApp.getGson().toJson(recordingDevice)));
        }

        // Result sources are tried in a fixed order: parsed determination, then legacy results,
        // then the raw determination string.
        if (algorithmDetermination != null) {
            final String determinationKey = algorithmDetermination.getSerializedName();
            Logger2.debug("jsonRecordForUpload(): Uploading Determination: %s", determinationKey);
            json.put("algorithm_determination", determinationKey);

            // With a determination but no v2 results, only the determination key is sent.
            if (algorithmData != null) {
                String algorithmJson = algorithmData.toJson();
                json.put("algorithm_results", new JSONObject(algorithmJson));
                Logger2.debug("jsonRecordForUpload: Uploading %s", algorithmJson);
            } else {
                Logger2.info("jsonRecordForUpload: no Algo results but had valid determination %s", algorithmDetermination);
            }
        } else if (!TextUtils.isEmpty(legacyAlgResults)) {
            // Used only when no parsed determination exists; the legacy booleans that are null are
            // left out.
            Logger2.info("jsonRecordForUpload: Falling back to legacy JSON upload");
            json.put("afib_detected", afibDetected);
            json.put("nsr", normalSinusRhythm);
            json.put("noise", noisy);
            json.put("undetermined", undetermined);
            // buildLegacyAlgoResults throws JSONException when the stored string lacks its version
            // keys, which fails the whole upload call.
            json.put("algorithm_results", buildLegacyAlgoResults(legacyAlgResults));

            // Each per-algorithm version block needs both its version string and its result to be
            // set.
            if (afibVersion != null && afibResult != null) {
                try {
                    String[] version = AppUtils.splitVersion(afibVersion);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("afib", "version_major"), version[0]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("afib", "version_minor"), version[1]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("afib", "version_revision"), version[2]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("afib", "result"), afibResult);
                } catch (NumberFormatException e) {
                    Logger2.error(e.getClass().getSimpleName(), e);
                }
            }

            if (nsrVersion != null && normalSinusRhythmResult != null) {
                try {
                    String[] version = AppUtils.splitVersion(nsrVersion);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("nsr", "version_major"), version[0]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("nsr","version_minor"), version[1]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("nsr","version_revision"), version[2]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("nsr","result"), normalSinusRhythmResult);
                } catch (NumberFormatException e) {
                    Logger2.error(e.getClass().getSimpleName(), e);
                }
            }

            if (noiseVersion != null && noiseResult != null) {
                try {
                    String[] version = AppUtils.splitVersion(noiseVersion);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("noise","version_major"), version[0]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("noise","version_minor"), version[1]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("noise","version_revision"), version[2]);
                    json.put(AlgorithmResultPaths.algorithmResultKey
                            ("noise","result"), noiseResult);
                } catch (NumberFormatException e) {
                    Logger2.error(e.getClass().getSimpleName(), e);
                }
            }
        } else if (rawDetermination != null) {
            // Reached for example when the stored name matched no enum constant and no legacy
            // results exist, so the unparsed name is sent unchanged.
            Logger2.info("Attaching Raw Determination %s", rawDetermination);
            json.put("algorithm_determination", rawDetermination);
        } else {
            Logger2.info("jsonRecordForUpload: No Algo Result data for record %s with raw determination %s and algDetermination %s", uuid, rawDetermination, algorithmDetermination);
        }

        // Null only for a record not filled by readFromCursor.
        if (algorithmPackage != null) {
            json.put("algorithm_package", algorithmPackage);
        }

        // Always sent, as a JSON boolean.
        json.put("recorded_on_basic", recordedOnBasic);

		return json;
	}

    /**
     * Rebuilds a flat legacy results object into per-algorithm entries keyed by algorithm name,
     * each holding a result object and optional three-part version.
     */
    private JSONObject buildLegacyAlgoResults(String legacyString) throws JSONException {
        JSONObject oldResults = new JSONObject(legacyString);
        JSONObject root = new JSONObject();
        String[] alg, nn;
        // getString throws JSONException when versionAlgorithms or versionNeuralSuite is absent.
        String versionString = oldResults.getString("versionAlgorithms");

        try {
            // The version strings are split on dots; versions with fewer than three parts are
            // later skipped rather than sent partially.
            alg = versionString.split("\\.");
        } catch (Exception e) {
            alg = null;
            Logger2.verbose(e, "legacyAlgoResultsForUpload: Invalid AlgSuite version %s", versionString);
        }

        versionString = oldResults.getString("versionNeuralSuite");
        try {
            nn = versionString.split("\\.");
        } catch (Exception e) {
            nn = null;
            Logger2.verbose(e, "legacyAlgoResultsForUpload: Invalid NeuralSuite version %s", versionString);
        }

        boolean af, nsr, noise;
        // optBoolean returns false for a missing key, so an absent flag counts as not detected.
        af = oldResults.optBoolean("afib");
        nsr = oldResults.optBoolean("nsr");
        noise = oldResults.optBoolean("noise");

        JSONObject result;

        JSONObject algorithmEntry = new JSONObject();
        JSONObject algorithmResult = new JSONObject();
        String lowercaseAlgo = null;
        // At most one rhythm entry is built, chosen in the order afib, nsr, noise; if afib and nsr
        // are both true only afib is sent.
        if (af) {
            lowercaseAlgo = "afib";
            algorithmResult.put("value", true);
            algorithmEntry.put("result", algorithmResult);
            if (alg != null && alg.length >= 3) {
                algorithmEntry.put("version_major", alg[0]);
                algorithmEntry.put("version_minor", alg[1]);
                // Anything after whitespace in the third part is dropped, so "1.2.3 beta" gives
                // major "1", minor "2", revision "3".
                algorithmEntry.put("version_revision", alg[2].split("\\s")[0]);
            }
        } else if (nsr) {
            lowercaseAlgo = "nsr";
            algorithmResult.put("value", true);
            algorithmEntry.put("result", algorithmResult);
            if (alg != null && alg.length >= 3) {
                algorithmEntry.put("version_major", alg[0]);
                algorithmEntry.put("version_minor", alg[1]);
                algorithmEntry.put("version_revision", alg[2].split("\\s")[0]);
            }
        } else if (noise) {
            lowercaseAlgo = "noise";
            algorithmResult.put("value", true);
            algorithmEntry.put("result", algorithmResult);
            if (alg != null && alg.length >= 3) {
                algorithmEntry.put("version_major", alg[0]);
                algorithmEntry.put("version_minor", alg[1]);
                algorithmEntry.put("version_revision", alg[2].split("\\s")[0]);
            }
        }

        // With no true flag the root gets no rhythm entry at all.
        if (!TextUtils.isEmpty(lowercaseAlgo)) {
            root.put(lowercaseAlgo, algorithmEntry);
        }

        // optString gives "" and optDouble gives NaN for missing keys, so a missing probability is
        // sent as the string "NaN".
        String identityResult = oldResults.optString("identityNetworkGeneration");
        boolean identityMatched = oldResults.optBoolean("identityMatched");
        double identityConf = oldResults.optDouble("identityMatchProbabilty");
        if (!TextUtils.isEmpty(identityResult)) {
            result = new JSONObject();
            JSONObject v = new JSONObject();
            v.put("match_probability", String.valueOf(identityConf));
            v.put("matched_user", identityMatched);
            v.put("network_generation", identityResult);

            result.put("result", v);
            if (nn != null && nn.length >= 3) {
                result.put("version_major", nn[0]);
                result.put("version_minor", nn[1]);
                result.put("version_revision", nn[2]);
            }
            root.put("identity", result);
        }

        boolean inverted = oldResults.optBoolean("inversionDetected");
        double invertConf = oldResults.optDouble("identityMatchProbabilty");
        // The inversion entry is added under the same condition as identity, a non-empty
        // identityNetworkGeneration, and takes its version from the same neural suite split.
        if (!TextUtils.isEmpty(identityResult)) {
            result = new JSONObject();
            JSONObject outer = new JSONObject();
            outer.put("inverted_probability", String.valueOf(invertConf));
            outer.put("inverted", inverted);

            result.put("result", outer);
            if (nn != null && nn.length >= 3) {
                result.put("version_major", nn[0]);
                result.put("version_minor", nn[1]);
                result.put("version_revision", nn[2]);
            }
            root.put("inversion", result);
        }

        // Example shape:
        // {"afib":{"result":{"value":true},"version_major":"1","version_minor":"2","version_revision":"3"}}.
        return root;
    }

	/**
	 * Format this record's date into UTC time in year-month-day hour:minute:second format,
	 * so it can be sent to the Server.
	 * @return This record's date in UTC time in year-month-day hour:minute:second format.
	 */
	public String formatDateUtc() {
		// Example: a dateRecorded of 0 formats as "1970-01-01 00:00:00".
		DateTime d = new DateTime(dateRecorded).withZone(DateTimeZone.UTC);
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
				d.getYear(), d.getMonthOfYear(), d.getDayOfMonth(),
				d.getHourOfDay(), d.getMinuteOfHour(), d.getSecondOfMinute());
	}
    
	/** The date of birth as the server's yyyy-MM-dd, which EcgJsonMapper reads back; null when there is none. */
	public String formatDob() {
		// Formatted in UTC so the stored millisecond value keeps the same calendar date regardless
		// of the device zone.
		return dob == Long.MIN_VALUE ? null : new DateTime(dob, DateTimeZone.UTC).toString("yyyy-MM-dd");
	}
    
	/**
	 * False for any record without a server id, and for any object never filled by readFromCursor.
	 */
	public boolean isServerIdValid() {
		return serverIdValid;
	}

	public String getServerId() {
		return serverId;
	}

	public String getUuid() {
		return uuid;
	}

    public int getTimeZoneOffset() {

        return timeZoneOffset;
    }

	public long getDateRecorded() {
        return dateRecorded;
    }

	public float getHeartRate() {
        return heartRate;
    }

	public boolean isRecordedByUser() {
        return recordedByUser;
    }

    public boolean isEnhancedFilter() {
        return filterType == 1;
    }

	/**
	 * Complete means non-empty first and last names and a dob other than the sentinel; "" names
	 * from applyGuestUser count as missing.
	 */
	public boolean isPatientComplete() {
		return !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName) && dob != Long.MIN_VALUE;
	}

	/**
	 * A non-empty server id alone is not enough; a dirty record counts as unsynced.
	 */
	public boolean isSynced() {
        return !dirty && !TextUtils.isEmpty(serverId);
    }

	public boolean isTriangleSixDevice() {
        return "triangle_six".equals(deviceType);
    }

	public String getAlgorithm() {
		return algorithmPackage;
	}

    @Override
    public String toString() {

        // hrv, the legacy per-algorithm fields and serverIdValid are not included.
        return "EcgRecord{" +
                "id=" + rowId +
                ", event_id=" + eventRowId +
                ", serverID='" + serverId + '\'' +
                ", dateOfRecording=" + dateRecorded +
                ", timeZoneOffset=" + timeZoneOffset +
                ", UUID='" + uuid + '\'' +
                ", userType=" + userType +
                ", physicianName='" + physicianName + '\'' +
                ", physicianInstitution='" + physicianInstitution + '\'' +
                ", patientID='" + patientId + '\'' +
                ", firstname='" + firstName + '\'' +
                ", lastname='" + lastName + '\'' +
                ", dob=" + dob +
                ", comment='" + comment + '\'' +
                ", duration=" + durationMs +
                ", hr=" + heartRate +
                ", invertedECG=" + inverted +
                ", recordedByUser=" + recordedByUser +
                ", filterType=" + filterType +
                ", starred=" + starred +
                ", syncStatus=" + syncStatus +
                ", dirty=" + dirty +
                ", deleted=" + deleted +
                ", lastModTime=" + lastModTime +
                ", medicalConditions=" + medicalConditions +
                ", symptoms=" + symptoms +
                ", activities=" + activities +
                ", medications='" + medications + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", gender=" + gender +
                ", smoker=" + smoker +
                ", activityLevel=" + activityLevel +
                ", bpSystolic=" + bpSystolic +
                ", bpDiastolic=" + bpDiastolic +
                ", cholesterolTotal=" + totalCholesterol +
                ", cholesterolHDL=" + hdl +
                ", otherCardiacDesc='" + otherCardiacDesc + '\'' +
                ", otherArrhythDesc='" + otherArrhythDesc + '\'' +
                ", isMuscleFilter=" + muscleFilter +
                ", analysing=" + analysing +
                ", deviceType='" + deviceType + '\'' +
                ", transcriptionStatus=" + transcriptionStatus +
                ", hasAudioFile=" + hasAudioFile +
                ", hasAudioTranscription=" + hasAudioTranscription +
                ", isRestingHeartRate=" + isRestingHeartRate +
                ", recordedByUserConfirmation='" + recordedByUserConfirmation + '\'' +
                ", recordedOnBasic=" + recordedOnBasic +
                ", basicLocalStorage=" + basicLocalStorage +
                ", gdprBlocked=" + gdprBlocked +
                ", algorithmsResults=" + algorithmData +
                ", legacyAlgResults='" + legacyAlgResults + '\'' +
                ", algorithmDetermination=" + algorithmDetermination +
                ", rawDetermination='" + rawDetermination + '\'' +
                ", recordingDeviceData=" + recordingDevice +
                ", isHealthKit=" + isHealthKit +
                ", appleDetermination=" + appleDetermination +
                ", symptomStatus=" + symptomStatus +
                ", algorithm_package=" + algorithmPackage +
                ", algorithm_package_version=" + algorithmPackageVersion +
                '}';
    }

    public DateTime toDateTime() {
        // The conversion itself is done by DateTimeUtil from this record's fields.
        return DateTimeUtil.fromRecord(this);
    }

    /**
     * Maps the Apple determination, or failing that the raw stored determination, to a
     * RhythmClassification; it does not consult the parsed algorithmDetermination enum.
     */
    public RhythmClassification resolveDetermination() {
        String s;
        if (!TextUtils.isEmpty(appleDetermination)) {
            s = appleDetermination;
        } else if (!TextUtils.isEmpty(rawAlgorithmDetermination)) {
            // Removing commas changes the field itself, so getRawAlgorithmDetermination returns
            // the stripped text afterwards; for example "atrial,Fibrillation" becomes
            // "atrialFibrillation" and matches below.
            if (rawAlgorithmDetermination.contains(",")) {
                rawAlgorithmDetermination = rawAlgorithmDetermination.replace(",", "");
            }
            s = rawAlgorithmDetermination;
        } else {
            s = null;
        }

        if (TextUtils.isEmpty(s)) {
            return RhythmClassification.NOT_SET;
        }

        switch (s) {
            case "sinusRhythm": return RhythmClassification.SINUS_RHYTHM;
            case "atrialFibrillation": return RhythmClassification.ATRIAL_FIBRILLATION;
            case "inconclusiveLowHeartRate": return RhythmClassification.INCONCLUSIVE_LOW;
            case "inconclusiveHighHeartRate": return RhythmClassification.INCONCLUSIVE_HIGH;
            case "inconclusivePoorReading": return RhythmClassification.INCONCLUSIVE_POOR;
            case "inconclusiveOther": return RhythmClassification.INCONCLUSIVE_OTHER;
            case "unrecognized": return RhythmClassification.UNRECOGNIZED;
            // The default label shares the notSet branch, so any unrecognised string also resolves
            // to NOT_SET.
            default:
            case "notSet": return RhythmClassification.NOT_SET;

        }
    }

    public String getRecordId() {
        // The server id, so it is null for a record that was never uploaded and addSyncItems then
        // builds records under a null path.
        return serverId;
    }

    public String getRawAlgorithmDetermination() {
        return rawAlgorithmDetermination;
    }


    public boolean isInverted() {
        return inverted;
    }
}
