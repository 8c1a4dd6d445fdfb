/*
 * Tracks how complete and how recently touched a user's health details are, and exposes the
 * results to a screen through LiveData. Progress records come from a local store and a server
 * refresh, and both feed one merged entity stream in which the later arrival wins. Four cursor
 * lookups produce a metric progress score and a "last updated or viewed" label. The markUpdated
 * and markViewed methods stamp one section of an entity with the current UTC time, and
 * postHealthDetailsProgress saves that entity and pushes the saved copy back into the merged
 * stream. Results are posted from background threads, so observers receive them on the main
 * thread.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.model.diary.BPDiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem
import com.evdabex.data.local.model.BloodSugarEntity
import com.evdabex.data.local.model.CholesterolEntity
import com.evdabex.data.local.model.FamilyHistory
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.MedicalConditions
import com.evdabex.data.local.model.MedicationAllergies
import com.evdabex.data.local.model.Medications
import com.evdabex.data.local.model.SurgicalHistory
import com.evdabex.data.models.BpDatabaseItem
import com.evdabex.data.models.WeightItem
import app.data.EcgCursorFactory
import logging.Logger2
import app.repository.HealthProgressRepository
import app.util2.DateTimeUtil
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Needs a Context only to resolve strings and format dates, so an application context is enough.
 * Construction attaches the merger sources and starts the dirty-flag load, but the merged entity,
 * metric progress and viewed time stay unset until refreshProgress, loadMetricProgress and
 * loadMetricsTime are called.
 */
class ProgressHealthDetailViewModel(private val appContext: Context) : ViewModel() {

    /**
     * Merges dbProgress and serverProgress. Its addSource callbacks only run while `entity` has an
     * active observer, so a value posted with no observer is delivered once observation starts.
     */
    private val entityMerger = MediatorLiveData<HealthDetailsProgressEntity>()
    val entity: LiveData<HealthDetailsProgressEntity> = entityMerger
    /**
     * Null here means the local read or save failed. The merger turns that into an empty
     * HealthDetailsProgressEntity rather than passing null on.
     */
    private val dbProgress = MutableLiveData<HealthDetailsProgressEntity?>()
    /**
     * Only written on a successful server refresh. A failed refresh leaves the merged entity at
     * whatever the local store last supplied.
     */
    private val serverProgress = MutableLiveData<HealthDetailsProgressEntity?>()


    /**
     * Starts at 0 so observers see a number before loadMetricProgress finishes. Values run from 0
     * to 16.64 in steps of 4.16.
     */
    private val metricProgressSource = MutableLiveData<Float>().apply { value = 0f }
    /**
     * Exposed as a plain public field for Java callers, with no getter.
     */
    @JvmField
    val metricProgress: LiveData<Float> = metricProgressSource

    /**
     * Holds a ready-to-show label, either a formatted date or the "no last updated time" string,
     * and never a raw timestamp.
     */
    private val viewedTimeSource = MutableLiveData<String>()
    val viewedTime: LiveData<String> = viewedTimeSource

    // Initial dirty value set to false
    private val dirtySource = MediatorLiveData<Boolean>().apply { value = false }
    /**
     * Changes only through loadDirtyStatus. postHealthDetailsProgress sets the flag on the entity
     * it saves but does not post to this LiveData.
     */
    @JvmField
    val dirty: LiveData<Boolean> = dirtySource

    /**
     * The sources must be attached before refreshProgress posts anything. Otherwise the early
     * values would reach dbProgress and serverProgress but never the merged entity.
     */
    init {
        // Initialize MediatorLiveData sources
        bindEntitySources()

        // Load the dirty flag of the stored progress
        loadDirtyStatus()
    }

    /**
     * Opens a cursor only to test whether it has rows, then closes it straight away. A null cursor
     * counts as "no records".
     */
    private fun hasWeightRecords(): Boolean {
        var count = false
        val cursor = EcgCursorFactory().visibleWeightRecords
        if (cursor != null) {
            count = cursor.count > 0
            cursor.close()
        }
        return count
    }

    /**
     * Uses the same cursor that loadMetricsTime reads as cholesterol rows.
     */
    private fun hasCholesterolRecords(): Boolean {
        var count = false
        val cursor = EcgCursorFactory.queryFilteredCursor()
        if (cursor != null) {
            count = cursor.count > 0
            cursor.close()
        }
        return count
    }

    /**
     * Uses the same cursor that loadMetricsTime reads as blood sugar rows.
     */
    private fun hasBloodSugarRecords(): Boolean {
        var count = false
        val cursor = EcgCursorFactory.queryOverreadCursor()
        if (cursor != null) {
            count = cursor.count > 0
            cursor.close()
        }
        return count
    }

    /**
     * Same count-then-close pattern, over all stored BP records.
     */
    private fun hasBpRecords(): Boolean {
        var count = false
        val cursor = EcgCursorFactory().allBpRecords
        if (cursor != null) {
            count = cursor.count > 0
            cursor.close()
        }
        return count
    }

    /**
     * Parses an ISO-style string and re-expresses the same instant in another zone. The instant is
     * unchanged, so isAfter comparisons between results stay valid.
     */
    private fun parseDateTime(
        recordedAt: String,
        offsetInSec: Int? = null
    ): DateTime {
        // The offset is in seconds and Joda wants milliseconds. For example, 3600 becomes
        // 3,600,000 ms, which is a fixed +01:00 zone. With no offset, the device's default zone is
        // used.
        val defaultZone =
            if (offsetInSec == null) DateTimeZone.getDefault() else DateTimeZone.forOffsetMillis(
                offsetInSec * 1000
            )
        // Throws if the string is not parseable. Callers in loadMetricsTime rely on their
        // surrounding catch, and getLastUpdatedText has none.
        return DateTime(recordedAt).withZone(defaultZone)
    }

    /**
     * Subscribes without keeping the Disposable, so each call starts a new, independent read.
     */
    private fun subscribeDbProgress() {

        // The read runs on the RxJava IO scheduler. postValue hands the result to the main thread.
        HealthProgressRepository
            .instance
            .localProgress
            .subscribeOn(Schedulers.io())
            .doOnError { it ->
                dbProgress.postValue(null)
                Logger2.error(it, "Error in getHealthDetailsProgress db ")
            }
            .subscribe({
                // A successful read goes to the merger, which replaces the current entity even if
                // server data arrived first.
                dbProgress.postValue(it)
                Logger2.info("Data in getHealthDetailsProgress from db %s", it)
            }, {
                // A failed read posts null, which the merger turns into an empty entity.
                dbProgress.postValue(null)
                Logger2.error(it, "Error in getHealthDetailsProgress db")
            })
    }

    /**
     * Server results only update serverProgress. Unlike the local path, a failure posts nothing.
     */
    private fun subscribeServerProgress() {

        HealthProgressRepository
            .instance
            .refreshProgress()
            .subscribeOn(Schedulers.io())
            .doOnError { it ->
                Logger2.error(it, "Error in getHealthDetailsProgressServer")
            }
            .subscribe({
                // If this arrives after the local read, the server copy replaces the local one in
                // the merged entity.
                serverProgress.postValue(it)
                Logger2.info("Data in getHealthDetailsProgress from server %s", it)
            }, {
                Logger2.error(it, "Error in getHealthDetailsProgressServer")
            })
    }

    /**
     * Both sources use the same rule: a non-null value replaces the merged entity, and null resets
     * it to an empty HealthDetailsProgressEntity. No field-level merge happens, so the last value
     * to arrive from either source is what observers see.
     */
    private fun bindEntitySources() {
        // Local and server progress both feed the merged entity
        entityMerger.addSource(dbProgress) { freshData ->
            if (freshData == null) {
                // postValue is used even though addSource callbacks run on the main thread. The
                // merged value therefore reaches observers one main-loop pass later.
                entityMerger.postValue(HealthDetailsProgressEntity())
                return@addSource
            }
            entityMerger.postValue(freshData)
        }
        // In practice null comes only through dbProgress, since serverProgress is only ever posted
        // non-null values.
        entityMerger.addSource(serverProgress) { freshData ->
            if (freshData == null) {
                entityMerger.postValue(HealthDetailsProgressEntity())
                return@addSource
            }
            entityMerger.postValue(freshData)
        }
    }

    /**
     * Reads the latest stored progress row on the IO dispatcher and publishes its dirty flag.
     */
    fun loadDirtyStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            val deferredDbEntity = async {
                HealthProgressRepository.instance.dao.queryLatestHealthDetails()
            }
            // Awaiting immediately after async makes this a plain sequential query inside the
            // launched coroutine.
            val dbEntity = deferredDbEntity.await()
            // With no stored row yet, the flag reports false rather than staying unset.
            if (dbEntity == null) {
                dirtySource.postValue(false)
                return@launch
            }
            dirtySource.postValue(dbEntity.dirty)
        }
    }

    /**
     * Runs the four record checks concurrently on the IO dispatcher and sums a fixed 4.16 for each
     * metric that has at least one row. For example, cholesterol and BP present with no blood
     * sugar or weight gives 8.32. All four present gives 16.64.
     */
    fun loadMetricProgress() {
        viewModelScope.launch(Dispatchers.IO) {
            val deferredCholesterol = async {
                hasCholesterolRecords()
            }
            val deferredBloodSugar = async {
                hasBloodSugarRecords()
            }

            val deferredBp = async {
                hasBpRecords()
            }

            val deferredWeight = async {
                hasWeightRecords()
            }
            // Awaiting in a fixed order does not serialise the checks, because all four were
            // already started above.
            var progress = 0f

            // Each metric with records adds a fixed share
            if (deferredCholesterol.await()) progress += 4.16f
            if (deferredBloodSugar.await()) progress += 4.16f
            if (deferredBp.await()) progress += 4.16f
            if (deferredWeight.await()) progress += 4.16f

            // Posted once, after all four checks finish, so observers never see a partial sum.
            metricProgressSource.postValue(progress)
        }
    }

    /**
     * Finds the newest timestamp among the first row of four cursors (cholesterol, blood sugar, BP
     * and weight), then compares it with the saved "health metrics viewed at" preference. The
     * winner is formatted into viewedTime. Which row counts as "first" depends on each query's
     * ordering. Any exception along the way replaces the label with the "no last updated time"
     * string.
     */
    fun loadMetricsTime() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Stays null until some source supplies a date, and null means no record time is
                // known.
                var time: DateTime? = null
                // Cholesterol and blood sugar rows carry their own time offset, so their date
                // strings go through parseDateTime with that offset. BP and weight items already
                // hold DateTime values.
                var cursor = EcgCursorFactory.queryFilteredCursor()
                if (cursor != null) {
                    if (cursor.count > 0) {
                        // Only the first row is read, so each metric adds at most one candidate
                        // time.
                        cursor.moveToFirst()
                        val cholesterolItem = CholesterolEntity.fromCursor(cursor)
                        val cholesterolDate = cholesterolItem.updatedAt
                        if (cholesterolDate != null) {
                            val cTime = parseDateTime(cholesterolDate, cholesterolItem.timeOffset)
                            time = cTime
                        }
                    }
                    cursor.close()
                }

                // The same cursor variable is reused. The cholesterol cursor was closed above
                // whenever it was non-null.
                cursor = EcgCursorFactory.queryOverreadCursor()
                if (cursor != null) {
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        val item = BloodSugarEntity.fromCursor(cursor)
                        val date = item.updatedAt
                        // The first known date is taken as is. Later dates replace the current
                        // time only if strictly later, so on a tie the earlier-checked metric
                        // keeps its value.
                        if (time == null) {
                            if (date != null) {
                                val cTime = parseDateTime(date, item.timeOffset)
                                time = cTime
                            }
                        } else if (date != null) {
                            val localTime = parseDateTime(date, item.timeOffset)
                            // Comparisons are by instant, so rows stored with different offsets
                            // still order correctly.
                            if (localTime.toDateTime().isAfter(time.toDateTime())) {
                                time = localTime
                            }
                        }
                    }
                    cursor.close()
                }

                // BP diary items expose recordedAt as a DateTime, so no string parsing is needed
                // here.
                var diaryCursor = EcgCursorFactory().allBpRecords
                if (diaryCursor != null) {
                    if (diaryCursor.count > 0) {
                        diaryCursor.moveToFirst()
                        val bp = BPDiaryItem.fromBPRecord(BpDatabaseItem.from(diaryCursor))
                        val date = bp.recordedAt
                        if (time == null) {
                            time = date
                        } else {
                            if (date.toDateTime().isAfter(time.toDateTime())) {
                                time = date
                            }
                        }
                    }
                    diaryCursor.close()
                }

                // Weight is checked last, so it wins only if it is strictly later than every
                // earlier candidate.
                diaryCursor = EcgCursorFactory().visibleWeightRecords
                if (diaryCursor != null) {
                    if (diaryCursor.count > 0) {
                        diaryCursor.moveToFirst()
                        val weight =
                            WeightDiaryItem.fromWeightRecord(WeightItem.fromCursor(diaryCursor))
                        val date = weight.recordedAt
                        if (time == null) {
                            time = date
                        } else {
                            if (date.toDateTime().isAfter(time.toDateTime())) {
                                time = date
                            }
                        }
                    }
                    diaryCursor.close()
                }

                // An empty string means the metrics were never marked as viewed, and the label
                // then depends on record times alone.
                val savedTime = AppPreferencesActivity.getHealthMetricsViewedAt()
                // Format flag rule used throughout this class: a viewed time is formatted with
                // false and an update time with true.
                if (savedTime.isNotEmpty()) {
                    val savedDateTime = parseDateTime(savedTime)
                    if (time != null) {
                        // If the saved viewed time is strictly later than the newest record, the
                        // viewed time is shown. On an exact tie, the record time is shown instead.
                        if (savedDateTime.toDateTime().isAfter(time.toDateTime())) {
                            time = savedDateTime
                            viewedTimeSource.postValue(
                                DateTimeUtil.formatStatusDateTime(
                                    appContext,
                                    time, false
                                )
                            )
                        } else {
                            // The newest record time is at least as late as the saved viewed time,
                            // so it is shown as an update time.
                            viewedTimeSource.postValue(
                                DateTimeUtil.formatStatusDateTime(
                                    appContext,
                                    time, true
                                )
                            )
                        }
                    } else {
                        // No record time exists, so the saved viewed time is shown alone.
                        time = savedDateTime
                        viewedTimeSource.postValue(
                            DateTimeUtil.formatStatusDateTime(
                                appContext,
                                time, false
                            )
                        )
                    }
                } else {
                    // With neither a saved viewed time nor any record time, the fallback string is
                    // shown.
                    if (time == null) {
                        viewedTimeSource.postValue(appContext.getString(StringResources.noLastUpdatedTime))
                    } else {
                        viewedTimeSource.postValue(
                            DateTimeUtil.formatStatusDateTime(
                                appContext,
                                time, true
                            )
                        )
                    }
                }


            } catch (e: Exception) {
                // Parsing errors and cursor failures both end here. A label is always posted, so
                // observers are never left waiting.
                viewedTimeSource.postValue(appContext.getString(StringResources.noLastUpdatedTime))
            }
        }
    }

    /**
     * Starts the local read and the server refresh together. Their completion order decides which
     * copy the merged entity shows last.
     */
    fun refreshProgress() {
        subscribeDbProgress()
        subscribeServerProgress()
    }

    /**
     * Builds the status label for one health-details section. It parses that section's lastViewed
     * and lastUpdated strings and formats whichever is later, using false for a viewed time and
     * true for an update time. A null entity, a null or unknown screenType, a missing section or
     * two missing strings all return the "no last updated time" string.
     */
    fun getLastUpdatedText(screenType: String?, healthDetailsProgressEntity: HealthDetailsProgressEntity?): String {
        var result = appContext.getString(StringResources.noLastUpdatedTime)

        // Returned before any parsing, so a null argument can never reach parseDateTime.
        if (healthDetailsProgressEntity == null || screenType == null) return result

        // The screenType strings must match the keys used by markUpdated and markViewed. An
        // unknown key silently falls through to the default label.
        when (screenType) {

            "medications" -> {
                if (healthDetailsProgressEntity.medications != null) {
                    val lastViewedStr = healthDetailsProgressEntity.medications?.lastViewed
                    val lastUpdatedStr = healthDetailsProgressEntity.medications?.lastUpdated

                    // Strings are parsed only when present, so a section can have one side set and
                    // the other missing.
                    val lastViewed = lastViewedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }
                    val lastUpdated = lastUpdatedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }

                    // lastViewed wins only if strictly later. For example, viewed and updated at
                    // the same instant gives the update label.
                    if (lastViewed != null && lastUpdated != null) {
                        // Calling toDateTime on a DateTime only changes its type. The comparison
                        // itself is by instant.
                        result = if (lastViewed.toDateTime().isAfter(lastUpdated.toDateTime())) {
                            DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                        } else {
                            DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                        }
                    } else if (lastViewed != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                    } else if (lastUpdated != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                    }
                }
            }

            "medication_allergies" -> {
                // Same selection as the medications branch, applied to the medication allergies
                // section.
                if (healthDetailsProgressEntity.medicalAllergies != null) {
                    val lastViewedStr = healthDetailsProgressEntity.medicalAllergies?.lastViewed
                    val lastUpdatedStr = healthDetailsProgressEntity.medicalAllergies?.lastUpdated

                    val lastViewed = lastViewedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }
                    val lastUpdated = lastUpdatedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }

                    if (lastViewed != null && lastUpdated != null) {
                        result = if (lastViewed.toDateTime().isAfter(lastUpdated.toDateTime())) {
                            DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                        } else {
                            DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                        }
                    } else if (lastViewed != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                    } else if (lastUpdated != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                    }
                }
            }

            "family_history" -> {
                // Same selection, applied to the family history section.
                if (healthDetailsProgressEntity.familyHistory != null) {
                    val lastViewedStr = healthDetailsProgressEntity.familyHistory?.lastViewed
                    val lastUpdatedStr = healthDetailsProgressEntity.familyHistory?.lastUpdated

                    val lastViewed = lastViewedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }
                    val lastUpdated = lastUpdatedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }

                    if (lastViewed != null && lastUpdated != null) {
                        result = if (lastViewed.toDateTime().isAfter(lastUpdated.toDateTime())) {
                            DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                        } else {
                            DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                        }
                    } else if (lastViewed != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                    } else if (lastUpdated != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                    }
                }
            }

            "surgical_history" -> {
                // Same selection, applied to the surgical history section.
                if (healthDetailsProgressEntity.surgicalHistory != null) {
                    val lastViewedStr = healthDetailsProgressEntity.surgicalHistory?.lastViewed
                    val lastUpdatedStr = healthDetailsProgressEntity.surgicalHistory?.lastUpdated

                    val lastViewed = lastViewedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }
                    val lastUpdated = lastUpdatedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }

                    if (lastViewed != null && lastUpdated != null) {
                        result = if (lastViewed.toDateTime().isAfter(lastUpdated.toDateTime())) {
                            DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                        } else {
                            DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                        }
                    } else if (lastViewed != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                    } else if (lastUpdated != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                    }
                }
            }

            "medical_conditions" -> {
                // Same selection, applied to the medical conditions section.
                if (healthDetailsProgressEntity.medicalConditions != null) {
                    val lastViewedStr = healthDetailsProgressEntity.medicalConditions?.lastViewed
                    val lastUpdatedStr = healthDetailsProgressEntity.medicalConditions?.lastUpdated

                    val lastViewed = lastViewedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }
                    val lastUpdated = lastUpdatedStr?.let {
                        parseDateTime(it, healthDetailsProgressEntity.medications?.timeOffset)
                    }

                    if (lastViewed != null && lastUpdated != null) {
                        result = if (lastViewed.toDateTime().isAfter(lastUpdated.toDateTime())) {
                            DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                        } else {
                            DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                        }
                    } else if (lastViewed != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastViewed, false)
                    } else if (lastUpdated != null) {
                        result = DateTimeUtil.formatStatusDateTime(appContext, lastUpdated, true)
                    }
                }
            }
        }
        // Still the fallback string when the matching section had neither timestamp.
        return result
    }

    /**
     * Stamps the entity with server-format UTC times, marks it dirty, and saves it through the
     * repository. The entity passed in is mutated before saving, so the caller's copy carries the
     * new fields whether or not the save succeeds.
     */
    fun postHealthDetailsProgress(healthDetailsProgressEntity: HealthDetailsProgressEntity) {
        val createdAt = DateTime.now()
        val createdAtIso = DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
        // createdAt is set to the current time on every call, not just the first save.
        healthDetailsProgressEntity.createdAt = createdAtIso

        val updatedAt = DateTime.now()
        val updatedAtIso = DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(updatedAt))
        healthDetailsProgressEntity.updateAt = updatedAtIso
        // Flags the record on the entity itself. The dirty LiveData is updated only by
        // loadDirtyStatus.
        healthDetailsProgressEntity.dirty = true

        // The save runs on the RxJava IO scheduler, and its Disposable is not kept.
        HealthProgressRepository
            .instance
            .saveProgress(healthDetailsProgressEntity)
            .subscribeOn(Schedulers.io())
            .doOnError { it ->
                dbProgress.postValue(healthDetailsProgressEntity)
                Logger2.error(it, "Error in postHealthDetailsProgress db ")
            }
            .subscribe({
                // The saved copy flows through dbProgress into the merged entity, so observers see
                // the stamped values.
                dbProgress.postValue(it)
                Logger2.info("Data in postHealthDetailsProgress from db %s", it)
            }, {
                // On failure, the locally mutated entity is still posted, so the screen shows the
                // change even though it was not saved.
                dbProgress.postValue(healthDetailsProgressEntity)
                Logger2.error(it, "Error in postHealthDetailsProgress db")
            })
    }

    /**
     * Sets lastUpdated to the current UTC server-format time on one section, creating that section
     * first if it is null. The same entity instance is returned, so the caller's reference is
     * changed too.
     */
    fun markUpdated(screenType: String?, healthDetailsProgressEntity: HealthDetailsProgressEntity): HealthDetailsProgressEntity {
        // A null screenType or a key that matches no branch returns the entity unchanged.
        if (screenType == null) return healthDetailsProgressEntity
        when (screenType) {

            "medications" -> {
                // The section is created before being stamped, so the safe-call assignment below
                // always reaches an object.
                if (healthDetailsProgressEntity.medications == null) {
                    healthDetailsProgressEntity.medications = Medications()
                }
                val createdAt = DateTime.now()
                val createdAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
                // Only lastUpdated is touched. lastViewed and the section's time offset keep their
                // values.
                healthDetailsProgressEntity.medications?.lastUpdated = createdAtIso
            }

            "medication_allergies" -> {
                if (healthDetailsProgressEntity.medicalAllergies == null) {
                    healthDetailsProgressEntity.medicalAllergies =
                        MedicationAllergies()
                }
                val createdAt = DateTime.now()
                val createdAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
                healthDetailsProgressEntity.medicalAllergies?.lastUpdated = createdAtIso
            }

            "family_history" -> {
                if (healthDetailsProgressEntity.familyHistory == null) {
                    healthDetailsProgressEntity.familyHistory = FamilyHistory()
                }
                val updatedAt = DateTime.now()
                val updatedAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(updatedAt))
                healthDetailsProgressEntity.familyHistory?.lastUpdated = updatedAtIso
            }

            "surgical_history" -> {
                if (healthDetailsProgressEntity.surgicalHistory == null) {
                    healthDetailsProgressEntity.surgicalHistory = SurgicalHistory()
                }
                val updatedAt = DateTime.now()
                val updatedAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(updatedAt))
                healthDetailsProgressEntity.surgicalHistory?.lastUpdated = updatedAtIso
            }

            "medical_conditions" -> {
                if (healthDetailsProgressEntity.medicalConditions == null) {
                    healthDetailsProgressEntity.medicalConditions = MedicalConditions()
                }
                val updatedAt = DateTime.now()
                val updatedAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(updatedAt))
                healthDetailsProgressEntity.medicalConditions?.lastUpdated =
                    updatedAtIso
            }
        }

        // The return value and the argument are the same object, so chaining into
        // postHealthDetailsProgress saves this mutation.
        return healthDetailsProgressEntity
    }

    /**
     * Mirror of markUpdated that writes lastViewed instead. It creates a missing section, and a
     * null or unknown screenType leaves the entity unchanged.
     */
    fun markViewed(screenType: String?, healthDetailsProgressEntity: HealthDetailsProgressEntity): HealthDetailsProgressEntity {
        // The accepted keys are the same five that getLastUpdatedText reads.
        if (screenType == null) return healthDetailsProgressEntity
        when (screenType) {

            "medications" -> {
                if (healthDetailsProgressEntity.medications == null) {
                    healthDetailsProgressEntity.medications = Medications()
                }
                val createdAt = DateTime.now()
                val createdAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
                healthDetailsProgressEntity.medications?.lastViewed = createdAtIso
            }

            "medication_allergies" -> {
                if (healthDetailsProgressEntity.medicalAllergies == null) {
                    healthDetailsProgressEntity.medicalAllergies =
                        MedicationAllergies()
                }
                val createdAt = DateTime.now()
                val createdAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
                healthDetailsProgressEntity.medicalAllergies?.lastViewed = createdAtIso
            }

            "family_history" -> {
                if (healthDetailsProgressEntity.familyHistory == null) {
                    healthDetailsProgressEntity.familyHistory = FamilyHistory()
                }
                val createdAt = DateTime.now()
                val createdAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
                healthDetailsProgressEntity.familyHistory?.lastViewed = createdAtIso
            }

            "surgical_history" -> {
                if (healthDetailsProgressEntity.surgicalHistory == null) {
                    healthDetailsProgressEntity.surgicalHistory = SurgicalHistory()
                }
                val createdAt = DateTime.now()
                val createdAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
                healthDetailsProgressEntity.surgicalHistory?.lastViewed = createdAtIso
            }

            "medical_conditions" -> {
                if (healthDetailsProgressEntity.medicalConditions == null) {
                    healthDetailsProgressEntity.medicalConditions = MedicalConditions()
                }
                val createdAt = DateTime.now()
                val createdAtIso =
                    DateTimeUtil.toServerDateString(DateTimeUtil.toUtc(createdAt))
                healthDetailsProgressEntity.medicalConditions?.lastViewed = createdAtIso
            }
        }

        // Returns the same, now mutated, instance that was passed in.
        return healthDetailsProgressEntity
    }
}
