/*
 * Writes edited ECG and event details back to the local SQLite tables and can ask the web service
 * to email a guest address, all inside coroutines on Dispatchers.IO. saveData updates the events
 * row first, then the ecg row, then starts a sync unless ecgAnalysisCheck is set, and only after
 * that posts saveCompleted. sendEmail sets emailInProgress to true and then false around the
 * network call, and can also post saveCompleted. Both LiveData fields are only set with postValue,
 * because they are written from background threads.
 */
package com.evdabex.ecg.record

import com.evdabex.telekardia.utils.AppUtils
import analytics.KaiVersion
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.sqlite.db.SupportSQLiteDatabase
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.data.local.db.AliveRoomDatabase
import com.evdabex.data.models.Event
import com.evdabex.sync.SyncManager
import com.evdabex.sync.api.interfaces.IHumanWebApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.util2.DateTimeUtil
import app.webapp.WebAppService

class EcgDetailsViewModel : ViewModel() {
    private val _saveCompleted = MutableLiveData<Boolean>()
    private val _emailInProgress = MutableLiveData<Boolean>()

    /**
     * Copies the record into ContentValues for the ecg row, and turns sentinel values into SQL
     * NULL. For example, height -1f becomes NULL, gender 3 becomes NULL, and smoker is kept only
     * when it is 0 or 1.
     */
    private fun updateEcgRecord(ecgRecord: EcgRecord, rowId: Long) {
        val contentValues = ContentValues()
        contentValues.put("patient_id", ecgRecord.patientId)
        contentValues.put("firstname", ecgRecord.firstName)
        contentValues.put("lastname", ecgRecord.lastName)
        val dob: Long = ecgRecord.dob
        // Long.MIN_VALUE marks an unset date of birth
        if (dob == Long.MIN_VALUE) {
            contentValues.putNull("dob")
        } else {
            contentValues.put("dob", dob)
        }
        contentValues.put("comment", ecgRecord.comment)
        val height = ecgRecord.height
        if (height < 0f) {
            contentValues.putNull("height")
        } else {
            contentValues.put("height", height)
        }
        val weight = ecgRecord.weight
        if (weight < 0f) {
            contentValues.putNull("weight")
        } else {
            contentValues.put("weight", weight)
        }
        val gender = ecgRecord.gender
        // Only gender codes 0, 1 and 2 are stored; any other value is written as NULL.
        if (gender != 1 && gender != 0 && gender != 2) {
            contentValues.putNull("gender")
        } else {
            contentValues.put("gender", gender)
        }
        val smoker = ecgRecord.smoker
        if (smoker != 1 && smoker != 0) {
            contentValues.putNull("smoker")
        } else {
            contentValues.put("smoker", smoker)
        }
        val activityLevel = ecgRecord.activityLevel
        if (activityLevel < 0) {
            contentValues.putNull("activity_level")
        } else {
            contentValues.put("activity_level", activityLevel)
        }
        contentValues.put("medical_conditions", ecgRecord.medicalConditions)
        contentValues.put("symptoms", ecgRecord.symptoms)
        contentValues.put("activities", ecgRecord.activities)
        contentValues.put("medications", ecgRecord.medications)
        val bpSystolic = ecgRecord.bpSystolic
        if (bpSystolic < 0) {
            contentValues.putNull("bp_sys")
        } else {
            contentValues.put("bp_sys", bpSystolic)
        }
        val bpDiastolic = ecgRecord.bpDiastolic
        if (bpDiastolic < 0) {
            contentValues.putNull("bp_dia")
        } else {
            contentValues.put("bp_dia", bpDiastolic)
        }
        val totalCholesterol = ecgRecord.totalCholesterol
        if (totalCholesterol < 0) {
            contentValues.putNull("total_cholesterol")
        } else {
            contentValues.put("total_cholesterol", totalCholesterol)
        }
        val hdl = ecgRecord.hdl
        if (hdl < 0) {
            contentValues.putNull("hdl")
        } else {
            contentValues.put("hdl", hdl)
        }
        contentValues.put("other_cardiac_desc", ecgRecord.otherCardiacDesc)
        contentValues.put("other_arrhyth_desc", ecgRecord.otherArrhythDesc)
        // Every edit marks the row as dirty, resets its sync status to 0 and stamps a new UTC
        // modification time.
        contentValues.put("ecg_dirty", 1)
        contentValues.put("ecg_sync_status", 0)
        val last_mod_time = DateTimeUtil.nowUtc().millis
        contentValues.put("last_mod_time", last_mod_time)
        // The algorithm_package column is overwritten with the current KaiVersion on each save,
        // not only when the record is first created.
        contentValues.put("algorithm_package", KaiVersion.kaiVersion())
        val writableDb: SupportSQLiteDatabase = AliveRoomDatabase.getInstance(
            AliveECGApp.getAppContext().getApplicationContext()
        ).openHelper.writableDatabase
        // The row is chosen by its numeric _id, so rowId 42 gives "_id=42". The update's return
        // value is ignored, so a rowId that matches no row changes nothing and raises no error.
        val where = "_id=" + rowId
        writableDb.update("ecg", SQLiteDatabase.CONFLICT_ROLLBACK, contentValues, where, null)
    }

    /**
     * The Event passed in is changed in place: its dirty flag and sync status are set before its
     * contentValues are read, and ev_last_modified is added to those values afterwards.
     */
    private fun updateEventRecord(event: Event, eventRowId: Long) {
        event.setDirty(true)
        event.setSyncStatus(0)
        val cv = event.contentValues
        val last_mod_time = DateTimeUtil.nowUtc().millis
        cv.put("ev_last_modified", last_mod_time)
        val writableDb: SupportSQLiteDatabase = AliveRoomDatabase.getInstance(
            AliveECGApp.getAppContext().getApplicationContext()
        ).openHelper.writableDatabase
        val where = "_id=" + eventRowId
        writableDb.update("events", SQLiteDatabase.CONFLICT_ROLLBACK, cv, where, null)
    }

    val emailInProgress: LiveData<Boolean>
        get() = _emailInProgress

    val saveCompleted: LiveData<Boolean>
        get() = _saveCompleted

    /**
     * Returns true if either name is non-empty or a date of birth is set. For example, firstName
     * "", lastName null and dob Long.MIN_VALUE give false.
     */
    fun hasPatientIdentity(ecgRecord: EcgRecord): Boolean {
        val hasName = !ecgRecord.firstName.isNullOrEmpty() || !ecgRecord.lastName.isNullOrEmpty()
        return hasName || ecgRecord.dob != Long.MIN_VALUE
    }

    fun saveData(
        ecgRecord: EcgRecord?,
        event: Event?,
        ecgRowId: Long,
        eventRowId: Long,
        ecgAnalysisCheck: Boolean
    ) {
        // The steps run in order, so a sync starts only after both rows are written. If either
        // update throws, the coroutine stops and saveCompleted is never posted.
        viewModelScope.launch(Dispatchers.IO) {
            if (event != null) {
                updateEventRecord(event, eventRowId)
            }

            if (ecgRecord != null) {
                updateEcgRecord(ecgRecord, ecgRowId)
            }

            // When ecgAnalysisCheck is true, this method starts no sync.
            if (!ecgAnalysisCheck) {
                SyncManager.getInstance().startSync()
            }

            _saveCompleted.postValue(true)
        }

    }

    fun sendEmail(email: String, sendCallbackOfSave: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // An invalid address skips the network call and both emailInProgress updates, but the
            // sendCallbackOfSave step below still runs.
            if (AppUtils.isValidEmail(email)) {
                try {
                    _emailInProgress.postValue(true)

                    val msgObject = JSONObject().put("guest_email", email)
                    val humanWebApp: IHumanWebApp = WebAppService.getInstance().humanService()
                    val requestBody =
                        msgObject.toString().toRequestBody("application/json".toMediaType())
                    // The response is discarded. Only exceptions thrown by building or running the
                    // call reach the catch block.
                    humanWebApp
                        .sendGuestEmail("RestController.autoAuthtoken", requestBody)
                        .execute()
                } catch (e: Exception) {
                    Logger2.e(e)
                    ErrorReporter.recordException(e)
                }

                // This line sits outside the try block, so the progress flag is cleared after both
                // success and failure.
                _emailInProgress.postValue(false)
            }

            // This lets the caller finish its save flow through the same saveCompleted observer
            // once the email attempt is over.
            if (sendCallbackOfSave) {
                _saveCompleted.postValue(true)
            }
        }
    }

}
