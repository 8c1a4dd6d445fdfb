/*
 * Holds one ECG recording row as a mutable data class, and every constructor parameter has a
 * default, so an empty call gives a blank record. fromContentvalues fills a fresh instance from an
 * Android ContentValues map. It copies only the keys that are present and leaves the defaults for
 * the rest. Builder takes a snapshot of an existing record and lets callers overwrite chosen
 * columns through chained setters. Its build() returns a new instance that carries the snapshot
 * values but not the row id. The two paths share no state: each call creates its own instance, and
 * the receiver of fromContentvalues is never read.
 */
package com.evdabex.data.local.model

import android.content.ContentValues

/**
 * Property names match the ContentValues key strings read in fromContentvalues, so renaming a
 * property without its key, or the reverse, quietly drops that column on input. Most columns are
 * nullable, with a zero, empty-string or null default. efilter_status, ecg_sync_status, ecg_dirty,
 * ecg_deleted, last_mod_time and starred are non-null. As a data class, equals and hashCode cover
 * every constructor property including _id, so two records with the same content but different _id
 * values are unequal. The JvmField on patient_id makes Java callers see a public field instead of
 * a getter and setter.
 */
data class EcgEntity(
    var _id: Int? = 0,
    var uuid: String? = "",
    var server_id: String? = "",
    var date_recorded: Long? = 0,
    var sql_date: String? = null,
    @JvmField var patient_id: String? = "",
    var firstname: String? = "",
    var lastname: String? = "",
    var comment: String? = "",
    var timezone_offset: Int? = 0,
    var user_type: Int? = 0,
    var pro_name: String? = "",
    var pro_institution: String? = "",
    var dob: Long? = 0,
    var duration_ms: Int? = 0,
    var heart_rate: Int? = 0,
    var inverted: Int? = 0,
    var recorded_by_user: Int? = 0,
    var afib_detected: Int? = 0,
    var afib_version: String? = "",
    var normal_sinus_rhythm: Int? = 0,
    var nsr_version: String? = "",
    var noisy: Int? = 0,
    var noise_version: String? = "",
    var undetermined: Int? = 0,
    var bradycardia: Int? = 0,
    var tachycardia: Int? = 0,
    var kardia_ai_determination: Int? = 0,
    var afib_result: Int? = 0,
    var normal_sinus_rhythm_result: Int? = 0,
    var noise_result: Int? = 0,
    var filter_type: Int? = 0,
    var efilter_status: Int = 0,
    var ecg_sync_status: Int = 0,
    var ecg_dirty: Int = 0,
    var ecg_deleted: Int = 0,
    var height: Float? = 0f,
    var weight: Float? = 0f,
    var gender: Int? = 0,
    var smoker: Int? = 0,
    var activity_level: Int? = 0,
    var medications: String? = "",
    var medical_conditions: Int? = 0,
    var symptoms: Int? = 0,
    var activities: Int? = 0,
    var bp_sys: Int? = 0,
    var bp_dia: Int? = 0,
    var total_cholesterol: Int? = 0,
    var hdl: Int? = 0,
    var other_cardiac_desc: String? = "",
    var other_arrhyth_desc: String? = "",

    var last_mod_time: Long = 0,
    var event_row_id: Int? = 0,
    var hrv: Int? = 0,
    var hrv_version: String? = "",
    var starred: Int = 0,
    var local_transcription_status: Int? = 0,
    var has_audio_file: Int? = 0,
    var has_audio_transcription: Int? = 0,
    var is_resting_heart_rate: Int? = 0,
    var algorithm_results: String? = "",
    var algorithm_results_v2: String? = "",
    var recorded_by_user_confirmation: Int? = 0,
    var recorded_on_basic: Int? = 0,
    var basic_local_storage: Int? = 0,
    var gdpr_blocked: Int? = 0,
    var algorithm_determination: String? = "",
    var device_type: String? = "",
    var recording_device: String? = "",
    var is_health_kit: Int? = 0,
    var apple_determination: String? = "",
    var symptom_status: String? = "",
    var algorithm_package: String? = "",
    var algorithm_package_version: String? = "",
    var auto_overread_status: String? = ""
) {
    // Builds a new record and leaves this one alone: the receiver's values are never read, so
    // calling it on any instance, even EcgEntity(), gives the same result. For each key,
    // containsKey decides whether the column is copied, and a missing key keeps the constructor
    // default. A key that is present with a null value is different: the nullable property becomes
    // null, not its default. Example: values holding only uuid to "a" and comment to null give
    // uuid "a", comment null, _id 0, and every other column at its default.
    fun fromContentvalues(values: ContentValues): EcgEntity {
        // Starting from the all-defaults constructor is what gives absent keys their fallback
        // values. Writing into this instead would keep whatever the receiver held.
        val ecg = EcgEntity()
        // getAsInteger returns null when the stored value is null or cannot be converted, and that
        // null lands in the nullable _id. A Long stored under an Int key is narrowed with
        // intValue, so 2147483648L arrives as -2147483648.
        if (values.containsKey("_id")) {
            ecg._id = values.getAsInteger("_id")
        }
        if (values.containsKey("uuid")) {
            // getAsString returns toString() of any non-null value, so a number stored under a
            // text key arrives as its decimal text, for example Integer 42 becomes "42".
            ecg.uuid = values.getAsString("uuid")
        }
        if (values.containsKey("server_id")) {
            ecg.server_id = values.getAsString("server_id")
        }
        // getAsLong accepts any Number or numeric string, and an Integer stored here widens
        // without loss.
        if (values.containsKey("date_recorded")) {
            ecg.date_recorded = values.getAsLong("date_recorded")
        }
        // sql_date is the one column whose default is null rather than an empty string or zero, so
        // omitting this key and passing a null value end the same way.
        if (values.containsKey("sql_date")) {
            ecg.sql_date = values.getAsString("sql_date")
        }
        if (values.containsKey("patient_id")) {
            ecg.patient_id = values.getAsString("patient_id")
        }
        if (values.containsKey("firstname")) {
            ecg.firstname = values.getAsString("firstname")
        }
        if (values.containsKey("lastname")) {
            ecg.lastname = values.getAsString("lastname")
        }
        if (values.containsKey("comment")) {
            ecg.comment = values.getAsString("comment")
        }
        if (values.containsKey("timezone_offset")) {
            ecg.timezone_offset = values.getAsInteger("timezone_offset")
        }
        if (values.containsKey("user_type")) {
            ecg.user_type = values.getAsInteger("user_type")
        }
        if (values.containsKey("pro_name")) {
            ecg.pro_name = values.getAsString("pro_name")
        }
        if (values.containsKey("pro_institution")) {
            ecg.pro_institution = values.getAsString("pro_institution")
        }
        if (values.containsKey("dob")) {
            ecg.dob = values.getAsLong("dob")
        }
        if (values.containsKey("duration_ms")) {
            ecg.duration_ms = values.getAsInteger("duration_ms")
        }
        if (values.containsKey("heart_rate")) {
            ecg.heart_rate = values.getAsInteger("heart_rate")
        }
        if (values.containsKey("inverted")) {
            ecg.inverted = values.getAsInteger("inverted")
        }
        if (values.containsKey("recorded_by_user")) {
            ecg.recorded_by_user = values.getAsInteger("recorded_by_user")
        }
        if (values.containsKey("afib_detected")) {
            ecg.afib_detected = values.getAsInteger("afib_detected")
        }
        if (values.containsKey("afib_version")) {
            ecg.afib_version = values.getAsString("afib_version")
        }
        if (values.containsKey("normal_sinus_rhythm")) {
            ecg.normal_sinus_rhythm = values.getAsInteger("normal_sinus_rhythm")
        }
        if (values.containsKey("nsr_version")) {
            ecg.nsr_version = values.getAsString("nsr_version")
        }
        if (values.containsKey("noisy")) {
            ecg.noisy = values.getAsInteger("noisy")
        }
        if (values.containsKey("noise_version")) {
            ecg.noise_version = values.getAsString("noise_version")
        }
        if (values.containsKey("undetermined")) {
            ecg.undetermined = values.getAsInteger("undetermined")
        }
        if (values.containsKey("bradycardia")) {
            ecg.bradycardia = values.getAsInteger("bradycardia")
        }
        if (values.containsKey("tachycardia")) {
            ecg.tachycardia = values.getAsInteger("tachycardia")
        }
        if (values.containsKey("kardia_ai_determination")) {
            ecg.kardia_ai_determination = values.getAsInteger("kardia_ai_determination")
        }
        if (values.containsKey("afib_result")) {
            ecg.afib_result = values.getAsInteger("afib_result")
        }
        if (values.containsKey("normal_sinus_rhythm_result")) {
            ecg.normal_sinus_rhythm_result = values.getAsInteger("normal_sinus_rhythm_result")
        }
        if (values.containsKey("noise_result")) {
            ecg.noise_result = values.getAsInteger("noise_result")
        }
        if (values.containsKey("filter_type")) {
            ecg.filter_type = values.getAsInteger("filter_type")
        }
        // efilter_status is a non-null Int, but getAsInteger returns a nullable platform value. If
        // this key is present with a null or unconvertible value, the assignment fails its null
        // check with a NullPointerException instead of keeping 0. Callers must therefore supply a
        // number whenever they include the key. The same rule holds for ecg_sync_status,
        // ecg_dirty, ecg_deleted, last_mod_time and starred below.
        if (values.containsKey("efilter_status")) {
            ecg.efilter_status = values.getAsInteger("efilter_status")
        }
        if (values.containsKey("ecg_sync_status")) {
            ecg.ecg_sync_status = values.getAsInteger("ecg_sync_status")
        }
        if (values.containsKey("ecg_dirty")) {
            ecg.ecg_dirty = values.getAsInteger("ecg_dirty")
        }
        if (values.containsKey("ecg_deleted")) {
            ecg.ecg_deleted = values.getAsInteger("ecg_deleted")
        }
        // getAsFloat narrows any stored Number with floatValue, so a Double height keeps only
        // float precision.
        if (values.containsKey("height")) {
            ecg.height = values.getAsFloat("height")
        }
        if (values.containsKey("weight")) {
            ecg.weight = values.getAsFloat("weight")
        }
        if (values.containsKey("gender")) {
            ecg.gender = values.getAsInteger("gender")
        }
        if (values.containsKey("smoker")) {
            ecg.smoker = values.getAsInteger("smoker")
        }
        if (values.containsKey("activity_level")) {
            ecg.activity_level = values.getAsInteger("activity_level")
        }
        if (values.containsKey("medications")) {
            ecg.medications = values.getAsString("medications")
        }
        if (values.containsKey("medical_conditions")) {
            ecg.medical_conditions = values.getAsInteger("medical_conditions")
        }
        if (values.containsKey("symptoms")) {
            ecg.symptoms = values.getAsInteger("symptoms")
        }
        if (values.containsKey("activities")) {
            ecg.activities = values.getAsInteger("activities")
        }
        if (values.containsKey("bp_sys")) {
            ecg.bp_sys = values.getAsInteger("bp_sys")
        }
        if (values.containsKey("bp_dia")) {
            ecg.bp_dia = values.getAsInteger("bp_dia")
        }
        if (values.containsKey("total_cholesterol")) {
            ecg.total_cholesterol = values.getAsInteger("total_cholesterol")
        }
        if (values.containsKey("hdl")) {
            ecg.hdl = values.getAsInteger("hdl")
        }
        if (values.containsKey("other_cardiac_desc")) {
            ecg.other_cardiac_desc = values.getAsString("other_cardiac_desc")
        }
        if (values.containsKey("other_arrhyth_desc")) {
            ecg.other_arrhyth_desc = values.getAsString("other_arrhyth_desc")
        }
        // last_mod_time is a non-null Long, so a present key must map to a value getAsLong can
        // convert. An absent key leaves it at 0.
        if (values.containsKey("last_mod_time")) {
            ecg.last_mod_time = values.getAsLong("last_mod_time")
        }
        if (values.containsKey("event_row_id")) {
            ecg.event_row_id = values.getAsInteger("event_row_id")
        }
        if (values.containsKey("hrv")) {
            ecg.hrv = values.getAsInteger("hrv")
        }
        if (values.containsKey("hrv_version")) {
            ecg.hrv_version = values.getAsString("hrv_version")
        }
        // starred is non-null like efilter_status, so the same present-key rule applies.
        if (values.containsKey("starred")) {
            ecg.starred = values.getAsInteger("starred")
        }
        if (values.containsKey("local_transcription_status")) {
            ecg.local_transcription_status = values.getAsInteger("local_transcription_status")
        }
        if (values.containsKey("has_audio_file")) {
            ecg.has_audio_file = values.getAsInteger("has_audio_file")
        }
        if (values.containsKey("has_audio_transcription")) {
            ecg.has_audio_transcription = values.getAsInteger("has_audio_transcription")
        }
        if (values.containsKey("is_resting_heart_rate")) {
            ecg.is_resting_heart_rate = values.getAsInteger("is_resting_heart_rate")
        }
        if (values.containsKey("algorithm_results")) {
            ecg.algorithm_results = values.getAsString("algorithm_results")
        }
        if (values.containsKey("algorithm_results_v2")) {
            ecg.algorithm_results_v2 = values.getAsString("algorithm_results_v2")
        }
        if (values.containsKey("recorded_by_user_confirmation")) {
            ecg.recorded_by_user_confirmation = values.getAsInteger("recorded_by_user_confirmation")
        }
        if (values.containsKey("recorded_on_basic")) {
            ecg.recorded_on_basic = values.getAsInteger("recorded_on_basic")
        }
        if (values.containsKey("basic_local_storage")) {
            ecg.basic_local_storage = values.getAsInteger("basic_local_storage")
        }
        if (values.containsKey("gdpr_blocked")) {
            ecg.gdpr_blocked = values.getAsInteger("gdpr_blocked")
        }
        if (values.containsKey("algorithm_determination")) {
            ecg.algorithm_determination = values.getAsString("algorithm_determination")
        }
        if (values.containsKey("device_type")) {
            ecg.device_type = values.getAsString("device_type")
        }
        if (values.containsKey("recording_device")) {
            ecg.recording_device = values.getAsString("recording_device")
        }
        if (values.containsKey("is_health_kit")) {
            ecg.is_health_kit = values.getAsInteger("is_health_kit")
        }
        if (values.containsKey("apple_determination")) {
            ecg.apple_determination = values.getAsString("apple_determination")
        }
        if (values.containsKey("symptom_status")) {
            ecg.symptom_status = values.getAsString("symptom_status")
        }
        if (values.containsKey("algorithm_package")) {
            ecg.algorithm_package = values.getAsString("algorithm_package")
        }
        if (values.containsKey("algorithm_package_version")) {
            ecg.algorithm_package_version = values.getAsString("algorithm_package_version")
        }
        if (values.containsKey("auto_overread_status")) {
            ecg.auto_overread_status = values.getAsString("auto_overread_status")
        }
        // The returned instance is independent of values. Later edits to the map do not reach it,
        // because each read yields a boxed number or an immutable String.
        return ecg
    }

    // Copies origin's column values into private fields when the Builder is created. Edits made to
    // origin afterwards do not show up in build(), and setter calls never touch origin. _id is not
    // captured. Setters return the same Builder through apply, which allows chains such as
    // Builder(e).starred(1).ecg_dirty(1).build(). build() may be called more than once, and each
    // call gives a fresh instance from the builder's current values.
    class Builder(origin: EcgEntity) {

        /**
         * Copying the String reference is enough because strings are immutable. Nullable values
         * from origin, null included, carry through to build() unless a setter overwrites them.
         */
        private var uuid: String? = origin.uuid
        private var server_id: String? = origin.server_id
        private var date_recorded: Long? = origin.date_recorded
        private var sql_date: String? = origin.sql_date
        private var patient_id: String? = origin.patient_id
        private var firstname: String? = origin.firstname
        private var lastname: String? = origin.lastname
        private var comment: String? = origin.comment
        private var timezone_offset: Int? = origin.timezone_offset
        private var user_type: Int? = origin.user_type
        private var pro_name: String? = origin.pro_name
        private var pro_institution: String? = origin.pro_institution
        private var dob: Long? = origin.dob
        private var duration_ms: Int? = origin.duration_ms
        private var heart_rate: Int? = origin.heart_rate
        private var inverted: Int? = origin.inverted
        private var recorded_by_user: Int? = origin.recorded_by_user
        private var afib_detected: Int? = origin.afib_detected
        private var afib_version: String? = origin.afib_version
        private var normal_sinus_rhythm: Int? = origin.normal_sinus_rhythm
        private var nsr_version: String? = origin.nsr_version
        private var noisy: Int? = origin.noisy
        private var noise_version: String? = origin.noise_version
        private var undetermined: Int? = origin.undetermined
        private var bradycardia: Int? = origin.bradycardia
        private var tachycardia: Int? = origin.tachycardia
        private var kardia_ai_determination: Int? = origin.kardia_ai_determination
        private var afib_result: Int? = origin.afib_result
        private var normal_sinus_rhythm_result: Int? = origin.normal_sinus_rhythm_result
        private var noise_result: Int? = origin.noise_result
        private var filter_type: Int? = origin.filter_type
        /**
         * These non-null fields mirror the non-null constructor properties, so build() passes them
         * through with no null handling.
         */
        private var efilter_status: Int = origin.efilter_status
        private var ecg_sync_status: Int = origin.ecg_sync_status
        private var ecg_dirty: Int = origin.ecg_dirty
        private var ecg_deleted: Int = origin.ecg_deleted
        private var height: Float? = origin.height
        private var weight: Float? = origin.weight
        private var gender: Int? = origin.gender
        private var smoker: Int? = origin.smoker
        private var activity_level: Int? = origin.activity_level
        private var medications: String? = origin.medications
        private var medical_conditions: Int? = origin.medical_conditions
        private var symptoms: Int? = origin.symptoms
        private var activities: Int? = origin.activities
        private var bp_sys: Int? = origin.bp_sys
        private var bp_dia: Int? = origin.bp_dia
        private var total_cholesterol: Int? = origin.total_cholesterol
        private var hdl: Int? = origin.hdl
        private var other_cardiac_desc: String? = origin.other_cardiac_desc
        private var other_arrhyth_desc: String? = origin.other_arrhyth_desc
        /**
         * last_mod_time is snapshotted like any other column. Nothing in the Builder refreshes it.
         */
        private var last_mod_time: Long = origin.last_mod_time
        private var event_row_id: Int? = origin.event_row_id
        private var hrv: Int? = origin.hrv
        private var hrv_version: String? = origin.hrv_version
        private var starred: Int = origin.starred
        private var local_transcription_status: Int? = origin.local_transcription_status
        private var has_audio_file: Int? = origin.has_audio_file
        private var has_audio_transcription: Int? = origin.has_audio_transcription
        private var is_resting_heart_rate: Int? = origin.is_resting_heart_rate
        private var algorithm_results: String? = origin.algorithm_results
        private var algorithm_results_v2: String? = origin.algorithm_results_v2
        private var recorded_by_user_confirmation: Int? = origin.recorded_by_user_confirmation
        private var recorded_on_basic: Int? = origin.recorded_on_basic
        private var basic_local_storage: Int? = origin.basic_local_storage
        private var gdpr_blocked: Int? = origin.gdpr_blocked
        private var algorithm_determination: String? = origin.algorithm_determination
        private var device_type: String? = origin.device_type
        private var recording_device: String? = origin.recording_device
        private var is_health_kit: Int? = origin.is_health_kit
        private var apple_determination: String? = origin.apple_determination
        private var symptom_status: String? = origin.symptom_status
        private var algorithm_package: String? = origin.algorithm_package
        private var algorithm_package_version: String? = origin.algorithm_package_version
        private var auto_overread_status: String? = origin.auto_overread_status

        /**
         * Each setter takes a non-null argument, so a Builder can replace a column value but
         * cannot set a nullable column back to null. For that, assign the property on the built
         * instance.
         */
        fun activities(value: Int) = apply { this.activities = value }
        fun activity_level(value: Int) = apply { this.activity_level = value }
        fun afib_detected(value: Int) = apply { this.afib_detected = value }
        fun afib_result(value: Int) = apply { this.afib_result = value }
        fun afib_version(value: String) = apply { this.afib_version = value }
        fun algorithm_determination(value: String) =
            apply { this.algorithm_determination = value }

        fun algorithm_package(value: String) =
            apply { this.algorithm_package = value }

        fun algorithm_package_version(value: String) =
            apply { this.algorithm_package_version = value }

        fun algorithm_results(value: String) =
            apply { this.algorithm_results = value }

        fun algorithm_results_v2(value: String) =
            apply { this.algorithm_results_v2 = value }

        fun apple_determination(value: String) =
            apply { this.apple_determination = value }

        fun basic_local_storage(value: Int) =
            apply { this.basic_local_storage = value }

        fun bp_dia(value: Int) = apply { this.bp_dia = value }
        fun bp_sys(value: Int) = apply { this.bp_sys = value }
        fun bradycardia(value: Int) = apply { this.bradycardia = value }
        /**
         * Sets auto_overread_status and returns this Builder for chaining, the same as the other
         * setters.
         */
        fun getAutoOverreadStatus(value: String) =
            apply { this.auto_overread_status = value }


        // The row id is left to its default so a new row gets its own id.
        fun build() = EcgEntity(
            uuid = uuid,
            server_id = server_id,
            date_recorded = date_recorded,
            sql_date = sql_date,
            patient_id = patient_id,
            firstname = firstname,
            lastname = lastname,
            comment = comment,
            timezone_offset = timezone_offset,
            user_type = user_type,
            pro_name = pro_name,
            pro_institution = pro_institution,
            dob = dob,
            duration_ms = duration_ms,
            heart_rate = heart_rate,
            inverted = inverted,
            recorded_by_user = recorded_by_user,
            afib_detected = afib_detected,
            afib_version = afib_version,
            normal_sinus_rhythm = normal_sinus_rhythm,
            nsr_version = nsr_version,
            noisy = noisy,
            noise_version = noise_version,
            undetermined = undetermined,
            bradycardia = bradycardia,
            tachycardia = tachycardia,
            kardia_ai_determination = kardia_ai_determination,
            afib_result = afib_result,
            normal_sinus_rhythm_result = normal_sinus_rhythm_result,
            noise_result = noise_result,
            filter_type = filter_type,
            efilter_status = efilter_status,
            ecg_sync_status = ecg_sync_status,
            ecg_dirty = ecg_dirty,
            ecg_deleted = ecg_deleted,
            height = height,
            weight = weight,
            gender = gender,
            smoker = smoker,
            activity_level = activity_level,
            medications = medications,
            medical_conditions = medical_conditions,
            symptoms = symptoms,
            activities = activities,
            bp_sys = bp_sys,
            bp_dia = bp_dia,
            total_cholesterol = total_cholesterol,
            hdl = hdl,
            other_cardiac_desc = other_cardiac_desc,
            other_arrhyth_desc = other_arrhyth_desc,
            last_mod_time = last_mod_time,
            event_row_id = event_row_id,
            hrv = hrv,
            hrv_version = hrv_version,
            starred = starred,
            local_transcription_status = local_transcription_status,
            has_audio_file = has_audio_file,
            has_audio_transcription = has_audio_transcription,
            is_resting_heart_rate = is_resting_heart_rate,
            algorithm_results = algorithm_results,
            algorithm_results_v2 = algorithm_results_v2,
            recorded_by_user_confirmation = recorded_by_user_confirmation,
            recorded_on_basic = recorded_on_basic,
            basic_local_storage = basic_local_storage,
            gdpr_blocked = gdpr_blocked,
            algorithm_determination = algorithm_determination,
            device_type = device_type,
            recording_device = recording_device,
            is_health_kit = is_health_kit,
            apple_determination = apple_determination,
            symptom_status = symptom_status,
            algorithm_package = algorithm_package,
            algorithm_package_version = algorithm_package_version,
            auto_overread_status = auto_overread_status
        )

        /**
         * Setters may be called in any order and repeatedly, and the last value set for a column
         * before build() wins.
         */
        fun comment(value: String) = apply { this.comment = value }
        fun date_recorded(value: Long) = apply { this.date_recorded = value }
        fun device_type(value: String) = apply { this.device_type = value }
        fun dob(value: Long) = apply { this.dob = value }
        fun duration_ms(value: Int) = apply { this.duration_ms = value }
        fun ecg_deleted(value: Int) = apply { this.ecg_deleted = value }
        fun ecg_dirty(value: Int) = apply { this.ecg_dirty = value }
        fun ecg_sync_status(value: Int) = apply { this.ecg_sync_status = value }
        fun efilter_status(value: Int) = apply { this.efilter_status = value }
        /**
         * event_row_id is carried over, unlike _id. Example: an origin with _id 7 and event_row_id
         * 3 builds a record with _id 0 and event_row_id 3, and that record is not equal to origin
         * because equals compares _id.
         */
        fun event_row_id(value: Int) = apply { this.event_row_id = value }
        fun filter_type(value: Int) = apply { this.filter_type = value }
        fun firstname(value: String) = apply { this.firstname = value }
        fun gdpr_blocked(value: Int) = apply { this.gdpr_blocked = value }
        fun gender(value: Int) = apply { this.gender = value }
        fun has_audio_file(value: Int) = apply { this.has_audio_file = value }
        fun has_audio_transcription(value: Int) =
            apply { this.has_audio_transcription = value }

        fun hdl(value: Int) = apply { this.hdl = value }
        fun heart_rate(value: Int) = apply { this.heart_rate = value }
        /**
         * Takes a Float, so a Double literal such as 1.8 does not compile; write 1.8f.
         */
        fun height(value: Float) = apply { this.height = value }
        fun hrv(value: Int) = apply { this.hrv = value }
        fun hrv_version(value: String) = apply { this.hrv_version = value }
        fun inverted(value: Int) = apply { this.inverted = value }
        fun is_health_kit(value: Int) = apply { this.is_health_kit = value }
        fun is_resting_heart_rate(value: Int) =
            apply { this.is_resting_heart_rate = value }

        fun kardia_ai_determination(value: Int) =
            apply { this.kardia_ai_determination = value }

        /**
         * Overwrites the value taken from origin. Because build() keeps whatever is stored here, a
         * caller who wants a new modification time must pass it explicitly.
         */
        fun last_mod_time(value: Long) = apply { this.last_mod_time = value }
        fun lastname(value: String) = apply { this.lastname = value }
        fun local_transcription_status(value: Int) =
            apply { this.local_transcription_status = value }

        fun medical_conditions(value: Int) =
            apply { this.medical_conditions = value }

        fun medications(value: String) = apply { this.medications = value }
        fun noise_result(value: Int) = apply { this.noise_result = value }
        fun noise_version(value: String) = apply { this.noise_version = value }
        fun noisy(value: Int) = apply { this.noisy = value }
        fun normal_sinus_rhythm(value: Int) =
            apply { this.normal_sinus_rhythm = value }

        fun normal_sinus_rhythm_result(value: Int) =
            apply { this.normal_sinus_rhythm_result = value }

        fun nsr_version(value: String) = apply { this.nsr_version = value }
        fun other_arrhyth_desc(value: String) =
            apply { this.other_arrhyth_desc = value }

        fun other_cardiac_desc(value: String) =
            apply { this.other_cardiac_desc = value }

        /**
         * Writes the Builder's own private patient_id. Only the entity exposes that property as a
         * JvmField.
         */
        fun patient_id(value: String) = apply { this.patient_id = value }
        fun pro_institution(value: String) =
            apply { this.pro_institution = value }

        fun pro_name(value: String) = apply { this.pro_name = value }
        fun recorded_by_user(value: Int) =
            apply { this.recorded_by_user = value }

        fun recorded_by_user_confirmation(value: Int) =
            apply { this.recorded_by_user_confirmation = value }

        fun recorded_on_basic(value: Int) =
            apply { this.recorded_on_basic = value }

        fun recording_device(value: String) =
            apply { this.recording_device = value }

        fun server_id(value: String) = apply { this.server_id = value }
        fun smoker(value: Int) = apply { this.smoker = value }
        fun sql_date(value: String) = apply { this.sql_date = value }
        /**
         * starred takes a plain Int that build() hands to the non-null constructor property
         * unchanged.
         */
        fun starred(value: Int) = apply { this.starred = value }
        fun symptom_status(value: String) = apply { this.symptom_status = value }
        fun symptoms(value: Int) = apply { this.symptoms = value }
        fun tachycardia(value: Int) = apply { this.tachycardia = value }
        fun timezone_offset(value: Int) = apply { this.timezone_offset = value }
        fun total_cholesterol(value: Int) =
            apply { this.total_cholesterol = value }

        fun undetermined(value: Int) = apply { this.undetermined = value }
        fun user_type(value: Int) = apply { this.user_type = value }
        /**
         * uuid is copied from origin like any other column. Unless this setter or server_id is
         * called, the built record shares origin's uuid and server_id while getting a default _id.
         */
        fun uuid(value: String) = apply { this.uuid = value }
        /**
         * Takes a Float, matching the nullable Float property, so pass values such as 72.5f.
         */
        fun weight(value: Float) = apply { this.weight = value }
    }
}
