/*
 * Backs a health-details entry screen by loading the latest blood pressure, weight, blood sugar
 * and cholesterol records into LiveData and exposing editable LiveData fields for new readings.
 * Each loader queries off the main thread and delivers its result on it. The loaded records are
 * the baselines the unchanged checks compare against, so they should be loaded before a save.
 * Saving chains weight, blood pressure, blood sugar and cholesterol steps in that order, and each
 * step writes only values that pass its checks and differ from the baseline. When the chain ends,
 * the saving flag is cleared and the save event fires. In metric mode, values are converted from
 * the units the records are stored in and converted back before writing.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import conversion.mmolToPercent
import conversion.percentToMmol
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.ErrorReporter
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.diary.BPDiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.BloodSugarDiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem
import com.evdabex.data.BpPostItem
import com.evdabex.data.local.model.BloodSugarEntity
import com.evdabex.data.local.model.CholesterolEntity
import com.evdabex.data.models.BpDatabaseItem
import com.evdabex.data.models.WeightItem
import app.util2.DateTimeUtil
import app.util2.GoogleFitRepository
import app.data.EcgCursorFactory
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.TimeZone
import kotlin.math.roundToInt
import logging.Logger2
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import app.repository.BloodSugarRepository
import app.repository.BpRepository
import app.repository.CholesterolRepository
import app.repository.WeightRepository
import com.evdabex.telekardia.utils.AppUtils
import analytics.SingleUseValue

/**
 * Takes no constructor arguments; all state lives in the LiveData fields below and lasts as long
 * as the ViewModel.
 */
class HealthDetailsViewModel : ViewModel() {

    /**
     * A new SingleUseValue(true) is stored on each press, so observers get a fresh value even when
     * the previous one was also true.
     */
    private val cancelBtnPressed = MutableLiveData<SingleUseValue<Boolean>>()
    private val saveBtnPressed = MutableLiveData<SingleUseValue<Boolean>>()
    /**
     * True from the start of onSaveBtnPressed until finishSaving or the save error handler posts
     * false.
     */
    private val saving = MutableLiveData<Boolean>()

    /**
     * Last loaded records, used as baselines by weightStep, bpStep and bloodSugarStep; each stays
     * null until its load method delivers.
     */
    private val bpDiary = MutableLiveData<BPDiaryItem>()
    private val weightDiary = MutableLiveData<WeightDiaryItem>()
    private val bloodSugarDiary = MutableLiveData<BloodSugarDiaryItem>()
    /**
     * Input fields written by the view through the getters below; nothing in this class sets them.
     */
    private val systolic = MutableLiveData<Int?>()
    private val diastolic = MutableLiveData<Int?>()
    private val weight = MutableLiveData<Float>()
    private val bloodSugar = MutableLiveData<Float>()
    private val hba1c = MutableLiveData<Float>()

    /**
     * Converts the stored record into the field's units and compares the floats exactly; e.g. in
     * metric mode a stored total of 100 becomes 5.556, so the field must hold exactly that to
     * count as unchanged. A missing record and an empty field both default to 0, so an empty form
     * against no record counts as unchanged.
     */
    private fun isBloodSugarUnchanged(): Boolean {
        val useMetric = AppPreferencesActivity.isMetricUnits()
        val bgTotal = if (useMetric) (bloodSugarDiary.value?.bloodSugar?.total?.times(0.05556f) ?: 0f)
        else (bloodSugarDiary.value?.bloodSugar?.total ?: 0f)

        // In metric mode the stored HbA1c is converted with percentToMmol before comparing it
        // with the field.
        val hba1cTotal = if (useMetric) ((bloodSugarDiary.value?.bloodSugar?.hbA1c ?: 0f).percentToMmol())
        else (bloodSugarDiary.value?.bloodSugar?.hbA1c ?: 0f)
        return (bloodSugar.value ?: 0f) == bgTotal && (hba1c.value ?: 0f) == hba1cTotal
    }

    /**
     * Baseline for isCholesterolUnchanged, filled by loadRecentCholesterol.
     */
    private val cholesterol = MutableLiveData<CholesterolEntity>()
    private val hdl = MutableLiveData<Float>()
    private val ldl = MutableLiveData<Float>()
    private val totalCholesterol = MutableLiveData<Float>()
    private val triglycerides = MutableLiveData<Float>()

    /**
     * In metric mode the stored values are scaled by 0.02586 for HDL, LDL and total, and by
     * 0.01129 for triglycerides. The fields are compared without a 0 default, so an empty field
     * never equals the stored value and counts as changed.
     */
    private fun isCholesterolUnchanged(): Boolean {
        val useMetric = AppPreferencesActivity.isMetricUnits()
        val hdlTotal = if (useMetric) (cholesterol.value?.highDL?.times(0.02586f) ?: 0f)
        else (cholesterol.value?.highDL ?: 0f)

        val ldlTotal = if (useMetric) (cholesterol.value?.lowDL?.times(0.02586f) ?: 0f)
        else (cholesterol.value?.lowDL ?: 0f)

        val totalCholesterolTotal = if (useMetric) (cholesterol.value?.total?.times(0.02586f) ?: 0f)
        else (cholesterol.value?.total ?: 0f)

        val triglyceridesTotal = if (useMetric) (cholesterol.value?.triglycerides?.times(0.01129f) ?: 0f)
        else (cholesterol.value?.triglycerides ?: 0f)

        return hdl.value == hdlTotal &&
                ldl.value == ldlTotal &&
                totalCholesterol.value == totalCholesterolTotal &&
                triglycerides.value == triglyceridesTotal
    }

    /**
     * Fields are truncated with toInt before the bounds test, so a metric HDL of 4.9 passes as 4
     * while 5.0 fails. An empty field counts as 0, which fails the total bound in both modes.
     * Triglycerides take no part in this check.
     */
    private fun isCholesterolInRange(): Boolean {
        if (AppPreferencesActivity.isMetricUnits()) {
            return ((hdl.value?.toInt() ?: 0) in 0..4) &&
                    ((ldl.value?.toInt() ?: 0) in 0..13) &&
                    ((totalCholesterol.value?.toInt() ?: 0) in 2..16)
        } else {
            return ((hdl.value?.toInt() ?: 0) in 15..120) &&
                    ((ldl.value?.toInt() ?: 0) in 25..500) &&
                    ((totalCholesterol.value?.toInt() ?: 0) in 85..600)
        }
    }

    /**
     * Takes only the first emission of the observed query and maps the cursor to a BpDatabaseItem
     * and then a BPDiaryItem off the main thread. bpDiary is set directly because the result
     * arrives on the main thread; errors are only logged.
     */
    fun loadRecentBp() {
        val subscriber = EcgCursorFactory().observeCursorRows { EcgCursorFactory().allBpRecords }
                .firstElement()
                .map { cursor -> cursor?.let { BpDatabaseItem.from(it) } }
                .map { BPDiaryItem.fromBPRecord(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        subscriber.subscribe(
                { bPDiaryItem ->
                    bpDiary.value = bPDiaryItem
                },
                { throwable ->
                    Logger2.logError(throwable, "$TAG : fetchRecentBP")
                }
        )
    }

    /**
     * Builds a manual reading from the two fields; bpStep calls this only after both have passed
     * its minimums.
     */
    private fun submitBloodPressure() {
        val diastolicItemValue = diastolic.value
        val systolicItemValue = systolic.value
        var bloodPressureItem: BpDatabaseItem? = null

        if (systolicItemValue != null && diastolicItemValue != null)
            bloodPressureItem = BpDatabaseItem(
                    systolicItemValue.toFloat(),
                    diastolicItemValue.toFloat(),
                    -1.0f,
                    "",
                    DateTime.now(),
                    "Manual"
            )

        // The item is written to the database before the upload and again after uploadAndMap and
        // mapClean, so the first write has already happened if the upload errors. The Google Fit
        // step and the UUID list follow only on success. No subscribeOn is applied here, so the
        // stream starts on the thread that calls this.
        Flowable
                .just(bloodPressureItem)
                .compose { BpRepository.BpSyncHelper.mapDirty(it) }
                .doOnNext { BpRepository.getInstance(AliveECGApp.getAppContext()).writeDb(it) }
                .map { BpPostItem(it) }
                .compose { BpRepository.BpSyncHelper.uploadAndMap(it) }
                .compose { BpRepository.BpSyncHelper.mapClean(it) }
                .doOnNext { BpRepository.getInstance(AliveECGApp.getAppContext()).writeDb(it) }
                .compose { BpRepository.getInstance(AliveECGApp.getAppContext()).applyGfitUpload(it) }
                .map { it.clientUuid }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { clientUuidList ->
                            Logger2.log("Saved BP at URI: %s", clientUuidList.toString())
                        },
                        { throwable ->
                            Logger2.logError(throwable, "Error submitting BP entry")
                        })
    }

    /**
     * Reads the first row of each of two queries and posts the later record, using postValue
     * because the callable runs on the io scheduler. If either cursor is null or empty, nothing is
     * posted and bloodSugarDiary keeps its previous value.
     */
    fun loadRecentBloodSugar() {
        Observable.fromCallable {
            val filteredCursor = EcgCursorFactory.queryOverreadCursor()
            val uploadedCursor = EcgCursorFactory.queryEcgSyncCursor()
            try {
            if (filteredCursor != null && uploadedCursor != null) {
                when {
                    filteredCursor.count == 0 || uploadedCursor.count == 0 -> { }
                    else -> {
                        filteredCursor.moveToFirst()
                        val filteredRecord = BloodSugarEntity.fromCursor(filteredCursor)

                        uploadedCursor.moveToFirst()
                        val uploadedRecord = BloodSugarEntity.fromCursor(uploadedCursor)

                        val updatedAt = uploadedRecord.updatedAt
                        val createdAt = filteredRecord.createdAt

                        // Show whichever of the two records was recorded last
                        if (updatedAt.isNullOrEmpty()) {
                            // With no updatedAt on the uploaded row there is nothing to compare,
                            // so the filtered row is shown.
                            bloodSugarDiary.postValue(BloodSugarDiaryItem.fromBloodSugarRecord(filteredRecord))
                        } else {
                            val uploadedRecordDT = uploadedRecord.getRecordedDateTime(updatedAt!!).toDateTime()
                            val filteredRecordDT = filteredRecord.getRecordedDateTime(createdAt)

                            // A tie goes to the filtered record, because isAfter is false for
                            // equal instants.
                            if (uploadedRecordDT.isAfter(filteredRecordDT)) {
                                bloodSugarDiary.postValue(BloodSugarDiaryItem.fromBloodSugarRecord(uploadedRecord))
                            } else {
                                bloodSugarDiary.postValue(BloodSugarDiaryItem.fromBloodSugarRecord(filteredRecord))
                            }
                        }
                    }
                }

            }
            } finally {
                // Both cursors are closed even when parsing throws; the error then reaches
                // ErrorReporter, and the empty error callback swallows it.
                filteredCursor?.close()
                uploadedCursor?.close()
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { ErrorReporter.recordException(it) }
                .subscribe({ }, { })
    }

    /**
     * Posts the first row of the query as the cholesterol baseline; an empty cursor leaves the
     * previous value in place.
     */
    fun loadRecentCholesterol() {
        Observable.fromCallable {
            val cursor = EcgCursorFactory.queryEcgDirtyCursor()
            if (cursor != null) {
                if (cursor.count != 0) {
                    cursor.moveToFirst()
                    val cholesterolRecord = CholesterolEntity.fromCursor(cursor)
                    Logger2.logInfo("Recent cholesterol data is $cholesterolRecord")
                    cholesterol.postValue(cholesterolRecord)
                }
                cursor.close()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    /**
     * Follows the same pattern as loadRecentBp, reading the visible weight records into
     * weightDiary.
     */
    fun loadRecentWeight() {
        val subscriber = EcgCursorFactory().observeCursorRows { EcgCursorFactory().visibleWeightRecords }
                .firstElement()
                .map { cursor -> cursor?.let { WeightItem.fromCursor(it) } }
                .map { WeightDiaryItem.fromWeightRecord(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        subscriber.subscribe(
                { weightDiaryItem ->
                    weightDiary.value = weightDiaryItem
                },
                { throwable ->
                    Logger2.logError(throwable, "${Companion.TAG} : fetchRecentWeight")
                }
        )
    }

    /**
     * Builds one dirty weight item with a fresh client UUID and the profile height, and uploads it
     * on the io scheduler. It then pushes the same weight to Google Fit without waiting for the
     * upload to finish.
     */
    private fun saveWeight() {
        val items = ArrayList<WeightItem>()

        val w = WeightItem()

        w.setDirty(true)
        w.setHeight(UserProfile().load2().height)
        val weightValue = weight.value
        // Weight is stored in kilograms; imperial input is in pounds
        if (weightValue != null)
            // E.g. 150 entered in imperial mode is saved as about 68.04.
            w.setWeight(if (AppPreferencesActivity.isMetricUnits()) weightValue else weightValue * 0.453592f)
        w.setClientUuid(UUID.randomUUID().toString())
        w.setSource("Kardia Mobile")
        val currentTime = DateTime.now().withZone(DateTimeZone.UTC).toString()
        // The UTC timestamp drops its three millisecond digits, so a trailing .123Z becomes Z.
        w.setRecordedAt(currentTime.replace("\\.[0-9][0-9][0-9]Z".toRegex(),
                "Z"))
        // The offset is stored in seconds; e.g. a zone at UTC+5:30 gives 19800000 ms, which is
        // stored as 19800.
        val offsetInMillis = TimeZone.getDefault().getOffset(DateTime.now().getMillis())
        w.setRecordedAtOffset(offsetInMillis / 1000)


        items.add(w)

        WeightRepository.getInstance(AliveECGApp.getAppContext())
                .uploadDirtyWeights(items).subscribeOn(Schedulers.io())
                .subscribe(
                        { weightItem ->
                        },
                        { throwable ->
                            Logger2.logWarning("Error in saveWeight $throwable")
                        })

        updateGoogleFit()
    }

    /**
     * Runs only with Fit permissions and a non-null weight. The value is converted to kilograms as
     * in saveWeight, and nothing is inserted when buildWeightSet returns null.
     */
    private fun updateGoogleFit() {
        val instance = GoogleFitRepository
        val context = AliveECGApp.getAppContext()
        if (instance.hasFitPermissions(context)) {
            weight.value?.let {
                val dataSet = instance.buildWeightSet(AliveECGApp.getAppContext(),
                        if (AppPreferencesActivity.isMetricUnits()) it else it * 0.453592f, DateTime.now().millis)
                dataSet?.let { weightSet -> instance.insertData(instance.getHistoryClient(AliveECGApp.getAppContext()), weightSet) }
            }
        }
    }

    /**
     * Each step's callable runs only after the previous step completes, and an exception in one
     * skips the rest. The steps start their repository subscriptions and return, so this chain
     * completes without waiting for any upload to finish.
     */
    private fun saveDetails() {


        val completable = weightStep()
                .ignoreElements()
                .andThen(bpStep())
                .ignoreElements()
                .andThen(bloodSugarStep())
                .ignoreElements()
                .andThen(cholesterolStep())
                .ignoreElements()

        // No scheduler is applied, so the steps run on the caller's thread; setting
        // saveBtnPressed.value requires that to be the main thread.
        completable
                .subscribe({
                    finishSaving()
                }, { error ->
                    saving.postValue(false)
                    // The failure path ends the same way as finishSaving, so the view receives the
                    // same save event either way; only the log differs.
                    saveBtnPressed.value = SingleUseValue(true)
                    Logger2.logWarning("Error in saveDetails " + error)
                })
    }

    private fun bloodSugarStep(): Observable<Unit> {
        return Observable.fromCallable {
            // An empty field counts as 0 and passes the sign test, but it is skipped when the
            // stored record is also empty, because both sides are then 0.
            if ((bloodSugar.value ?: 0f) >= 0f && !isBloodSugarUnchanged()) {
                saveBloodSugar()
            }
        }
    }

    private fun bpStep(): Observable<Unit> {

        return Observable
                .fromCallable {
                    // Requires systolic of at least 75 and diastolic of at least 30, then any
                    // difference from the loaded reading, with the stored values truncated to Int.
                    // E.g. 120/80 against a stored 120.0/80.0 is not resubmitted.
                    if (systolic.value ?: 0 >= 75 && diastolic.value ?: 0 >= 30) {
                        if (((systolic.value ?: 0) != (bpDiary.value?.systolic?.toInt() ?: 0)) ||
                                ((diastolic.value ?: 0) != (bpDiary.value?.diastolic?.toInt() ?: 0)))
                            submitBloodPressure()
                    }
                }
    }

    private fun cholesterolStep(): Observable<Unit> {

        return Observable
                .fromCallable {
                    // Changed values are saved only when they also pass isCholesterolInRange.
                    if (!isCholesterolUnchanged() && isCholesterolInRange()) {
                        saveCholesterol()
                    }
                }
    }

    private fun weightStep(): Observable<Unit> {

        return Observable
                .fromCallable {
                    // Weights under 30 and empty fields are skipped; the comparison with the
                    // loaded diary weight is exact.
                    if ((weight.value ?: 0f) >= 30f) {
                        if (weightDiary.value?.weight != weight.value) {
                            saveWeight()
                        }
                    }
                }
    }

    /** Saves the entered cholesterol values as a new entity. */
    private fun saveCholesterol() {

        val metric = AppPreferencesActivity.isMetricUnits()

        // createdAt is the start of today, so the entity records only the day; the offset is the
        // local zone's current offset in seconds.
        val entityDate = DateTimeUtil.format(DateTimeUtil.startOfDay(DateTime.now()))
        val entityTimeZone = DateTimeZone.getDefault()
        val entityTimeZoneOffset = entityTimeZone.getOffset(DateTime.now().millis) / 1000

        // Metric inputs are scaled back to the stored units; e.g. a total of 5.0 becomes 193.0,
        // and triglycerides of 1.5 become 132.855. Imperial inputs are stored as entered.
        val hdLMultiplier = 38.6f
        val ldLMultiplier = 38.6f
        val totalMultiplier = 38.6f
        val triglyMultiplier = 88.57f
        val hdlValue = if (metric) hdl.value?.times(hdLMultiplier) ?: 0f else hdl.value ?: 0f
        val ldlValue = if (metric) ldl.value?.times(ldLMultiplier) ?: 0f else ldl.value ?: 0f
        val totalValue = if (metric) totalCholesterol.value?.times(totalMultiplier) ?: 0f else totalCholesterol.value ?: 0f
        val trigliValue = if (metric) triglycerides.value?.times(triglyMultiplier) ?: 0f else triglycerides.value ?: 0f

        val entity = CholesterolEntity(createdAt = entityDate, timeOffset = entityTimeZoneOffset,
                lowDL = ldlValue, highDL = hdlValue, total = totalValue, triglycerides = trigliValue, dirty = true)

        // The try catches only exceptions thrown while building or subscribing; stream errors go
        // to ErrorReporter and the warning log.
        try {
            CholesterolRepository(AliveECGApp.getAppContext()).saveEntities(listOf(entity))
                    .doOnError { ErrorReporter.recordException(it) }
                    .subscribe({ },
                            {
                                Logger2.logWarning("Error in saveCholesterol $it")
                            })
        } catch (exception: Exception) {
            Logger2.logError(exception, "HHR saveCholesterol(): Exception in saving Cholesterol:- ")
        }
    }

    fun onCancelBtnPressed() {
        cancelBtnPressed.value = SingleUseValue(true)
    }

    /**
     * Marks saving before the save chain runs synchronously from here.
     */
    fun onSaveBtnPressed() {
        saving.postValue(true)
        saveDetails()
    }

    /**
     * Reached when every step has completed.
     */
    private fun finishSaving() {
        saving.postValue(false)
        saveBtnPressed.value = SingleUseValue(true)
    }

    /** Saves the entered blood sugar values as a new entity. */
    private fun saveBloodSugar() {
        val entityDate = DateTimeUtil.format(DateTimeUtil.startOfDay(DateTime.now()))
        val entityTimeZone = DateTimeZone.getDefault()
        val entityTimeZoneOffset = entityTimeZone.getOffset(DateTime.now().millis) / 1000
        // Metric blood sugar is multiplied by 18; e.g. 5.5 becomes 99.0.
        val bgUnmetric = if (AppPreferencesActivity.isMetricUnits()) (bloodSugar.value ?: 0f) * 18
        else bloodSugar.value ?: 0f
        // Metric HbA1c is rounded to a whole number before mmolToPercent, so 48.4 and 47.6 are
        // both converted as 48.
        val hba1cUnmetric = if (AppPreferencesActivity.isMetricUnits())
            (hba1c.value ?: 0f).roundToInt().toFloat().mmolToPercent()
        else hba1c.value ?: 0f

        val entity = BloodSugarEntity(createdAt = entityDate, timeOffset = entityTimeZoneOffset,
                total = bgUnmetric, hbA1c = hba1cUnmetric, dirty = true)
        Logger2.log("Total is $bloodSugar and hba1c is $hba1c and BloodSugar is $entity")

        try {

            // Submitted on the io scheduler; failures are logged and not passed back to
            // saveDetails.
            BloodSugarRepository.getInstance(AliveECGApp.getAppContext()).submitList(listOf(entity))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { }
                    .subscribe({ },
                            {
                                Logger2.logError(it, "saveBloodSugar: Save Blood sugar failed")
                            })


        } catch (exception: Exception) {
            Logger2.logError(exception, "saveBloodSugar(): Exception in saving BloodSugar:- ")

        }
    }

    /**
     * The getters return the MutableLiveData itself, so the view can both observe and write the
     * fields; only getSaveBtnPressed narrows its type to LiveData.
     */
    fun getCholesterol(): MutableLiveData<CholesterolEntity> {
        return cholesterol
    }

    fun getDiastolic(): MutableLiveData<Int?> {
        return diastolic
    }

    fun getSaveBtnPressed(): LiveData<SingleUseValue<Boolean>> {
        return saveBtnPressed
    }

    fun getSystolic(): MutableLiveData<Int?> {
        return systolic
    }

    fun getWeight(): MutableLiveData<Float> {
        return weight
    }

    fun getBloodSugarDiary(): MutableLiveData<BloodSugarDiaryItem> {
        return bloodSugarDiary
    }

    fun getBpDiary(): MutableLiveData<BPDiaryItem> {
        return bpDiary
    }

    fun getWeightDiary(): MutableLiveData<WeightDiaryItem> {
        return weightDiary
    }

    fun getHba1c(): MutableLiveData<Float> {
        return hba1c
    }

    fun getHdl(): MutableLiveData<Float> {
        return hdl
    }

    fun getLdl(): MutableLiveData<Float> {
        return ldl
    }

    fun getBloodSugar(): MutableLiveData<Float> {
        return bloodSugar
    }

    fun getTotalCholesterol(): MutableLiveData<Float> {
        return totalCholesterol
    }

    fun getTriglycerides(): MutableLiveData<Float> {
        return triglycerides
    }

    fun isSaving(): MutableLiveData<Boolean> {
        return saving
    }

    /**
     * Stores the start of today, formatted by DateTimeUtil, as the viewed-at preference.
     */
    fun storeWeightDate() {
        val today = DateTimeUtil.startOfDay(DateTime.now())
        AppPreferencesActivity.setHealthMetricsViewedAt(DateTimeUtil.format(today))
    }

    companion object {
        /**
         * Used as the prefix in the load error logs.
         */
        val TAG = HealthDetailsViewModel::class.simpleName
    }
}
