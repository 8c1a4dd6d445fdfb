/*
 * Runs the confirm step of a clinician overread purchase for either an ECG record or a StethIO
 * recording. On creation it looks up the cardiologist overread type and publishes it. Callers then
 * set the record and payment type through one of the init methods before starting a purchase. ECG
 * purchases upload an unsynced recording, POST the order, save it and flag the local ECG, and
 * deliver the order through LiveData. StethIO purchases sync a dirty recording first, then POST
 * the order and invoke a callback; purchaseJob keeps a second purchase from starting while one
 * runs, and failures go to the error LiveData.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.RecordingRepository
import app.database.wrapper.AliveDaoFacade
import app.repository.OverreadRepository
import app.util2.DateTimeUtil
import app.webapp.WebAppService
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.clinicianreview.ClinicianReviewPurchaseItem
import com.evdabex.aliveecg.stethio.model.StethIORecordingEntity
import com.evdabex.aliveecg.stethio.model.UploadAudioFilesHelper
import com.evdabex.aliveecg.stethio.model.toStethIoOverReadOrderEntity
import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepositoryImpl
import com.evdabex.aliveecg.stethio.repository.StethIOOverReadRepositoryImpl
import com.evdabex.data.models.OverreadOrder
import com.evdabex.data.models.OverreadType
import com.evdabex.sync.AliveSyncAdapter
import com.evdabex.sync.EcgJsonMapper
import com.braintreepayments.api.PaymentMethodNonce
import com.google.gson.JsonObject
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dagger.hilt.android.EntryPointAccessors

class ConfirmOrderViewModel : ViewModel() {

    /**
     * Set by startPurchase and placeOrderWithCallback. A new purchase starts only when this is
     * null or its Deferred has completed.
     */
    private var purchaseJob: Deferred<Unit>? = null
    private val progress = MutableLiveData<Boolean>()
    /**
     * Receives failures from the type lookup, both purchase paths and the recording sync.
     * resetError sets it back to null.
     */
    val error = MutableLiveData<Throwable>()
    val progressLiveData: LiveData<Boolean>
        get() = progress

    private val orderStore = OverreadRepository()
    /**
     * The same instance is returned by every startPurchase call, so observers from an earlier call
     * also see orders from later ones.
     */
    private val orderLiveData = MutableLiveData<OverreadOrder>()
    /**
     * Filled once by the init lookup. doPurchase dereferences it with !!, so an ECG order needs
     * the lookup to have finished. doPurchaseStethIo posts an error when it is missing, and
     * doPurchaseOnlyViaCredit fetches the type itself.
     */
    private val overreadType = MutableLiveData<OverreadType>()
    val overreadTypeLiveData: LiveData<OverreadType>
        get() = overreadType

    /**
     * Both are set by initEcgPurchase. startPurchase reads ecgRecord, so calling it first throws
     * UninitializedPropertyAccessException; ecgReadiness checks isInitialized to avoid that.
     */
    lateinit var paymentType: PaymentType
    lateinit var ecgRecord: EcgRecord
    /**
     * Null means no StethIO purchase has been set up. placeOrderWithCallback and stethIoReadiness
     * both handle that case.
     */
    private var stethRecording: StethIORecordingEntity? = null

    /**
     * Hilt entry point that lets this ViewModel, which is created without injection, reach
     * AliveDaoFacade.
     */
    interface DbRepositoryEntryPoint {
        fun dbRepository(): AliveDaoFacade
    }

    /**
     * A getter, so the entry point is resolved again from the application context on every access
     * rather than cached.
     */
    private val entryPoint get() = EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().applicationContext!!, DbRepositoryEntryPoint::class.java)
    private val dbRepository get() = entryPoint.dbRepository()

    /**
     * The lookup runs on IO. A found type is posted to overreadType; a null result posts an error
     * so the UI can report the missing server config.
     */
    init {
        viewModelScope.launch(IO) {
            orderStore.findCardiologistType()?.let {
                withContext(Main) { overreadType.postValue(it) }
            } ?: kotlin.run {
                error.postValue(NullPointerException("No Overread Type avaialble! Requires server config"))
            }
        }
    }

    /**
     * Must precede startPurchase and an ECG readiness check. It leaves any earlier stethRecording
     * in place.
     */
    fun initEcgPurchase(ecgRecord: EcgRecord, paymentType: PaymentType) {
        this.paymentType = paymentType
        this.ecgRecord = ecgRecord
    }

    /**
     * A null record is accepted here; placeOrderWithCallback then reports "Something went wrong"
     * instead of ordering.
     */
    fun initStethIoPurchase(stethRecord: StethIORecordingEntity?, paymentType: PaymentType) {
        stethRecording = stethRecord
        this.paymentType = paymentType
    }

    /**
     * Starts a new purchase task
     */
    fun startPurchase(methodNonce: PaymentMethodNonce?): LiveData<OverreadOrder>? {
        // While a purchase runs, the call does nothing but still returns the shared LiveData, so
        // the caller receives that purchase's result.
        if (purchaseJob != null && purchaseJob?.isCompleted != true) {
            Logger2.warn("placeOrder(): Task Already in progress. Skipping")
        } else {
            // A null nonce simply leaves payment_method_nonce out of the request built in
            // doPurchase.
            purchaseJob = startPurchaseAsync(orderLiveData, ecgRecord, methodNonce)
        }
        return orderLiveData
    }

    /**
     * Uses the same in-progress guard as startPurchase. Success is reported through onOrderPlaced
     * rather than LiveData, and failures go to error.
     */
    fun placeOrderWithCallback(newPaymentMethodNonce: PaymentMethodNonce?, onOrderPlaced: () -> Unit) {
        if (purchaseJob != null && purchaseJob?.isCompleted != true) {
            Logger2.warn("placeOrder(): Task Already in progress. Skipping")
        } else {
            try {
                // launchStethIoPurchase only creates the coroutine, so this catch covers only
                // launching it. Errors raised during the order are handled inside
                // doPurchaseStethIo.
                stethRecording?.let {
                    purchaseJob = launchStethIoPurchase(it, newPaymentMethodNonce, onOrderPlaced)
                } ?: run {
                    // Uses setValue, which LiveData permits only on the main thread, so this
                    // method expects to be called there.
                    error.value = Throwable("Something went wrong")
                }

            } catch (e: Exception) {
                Logger2.error(e, "Error trying to purchase overread")
                error.value = e
            }
        }
    }

    /**
     * Get the ECG Record and upload it if necessary, before creating an overread order
     */
    private suspend fun placeOrder(ecgRecord: EcgRecord, methodNonce: PaymentMethodNonce?): OverreadOrder {
        // An ECG with no server id is uploaded first, and the record parsed from the server
        // response replaces it. This gives doPurchase the non-null serverId that it requires.
        var updatedEcg = ecgRecord
        // If no server id (ie hasn't been uploaded), upload it
        if (updatedEcg.serverId == null) {
            Logger2.debug("Uploading ECG New Recording")
            updatedEcg = uploadEvent(updatedEcg)
        }

        return doPurchase(updatedEcg, methodNonce)
    }

    private fun launchStethIoPurchase(
        stethRecord: StethIORecordingEntity,
        methodNonce: PaymentMethodNonce?,
        onOrderPlaced: () -> Unit
    ): Deferred<Unit> {
        // The Deferred finishes when the order, and the sync before it, has completed, so a
        // second confirm meanwhile is skipped.
        return viewModelScope.async(IO) {
            // A clean recording is ordered at once; a dirty one is synced first. join makes the
            // returned Deferred finish only after the order attempt.
            if (!stethRecord.isDirty) {
                doPurchaseStethIo(stethRecord, methodNonce, onOrderPlaced).join()
            } else {
                doSyncRecording(stethRecord, methodNonce, onOrderPlaced).join()
            }
        }
    }

    /**
     * Get the ECG Record and upload it if necessary, before creating an overread order
     * ONLY Use Credits...
     */
    private suspend fun placeOrderOnlyViaCredit(ecgRecord: EcgRecord): OverreadOrder {
        // Same upload-then-order flow as placeOrder, but the order always requests payment by
        // credit and needs no nonce.
        var finalEcg = ecgRecord
        // If no server id (ie hasn't been uploaded), upload it
        if (finalEcg.serverId == null) {
            finalEcg = uploadEvent(finalEcg)
        }
        return doPurchaseOnlyViaCredit(finalEcg)
    }

    /**
     * Purchased Overread RS Ecg
     */
    private suspend fun doPurchase(ecgRecord: EcgRecord, methodNonce: PaymentMethodNonce?): OverreadOrder {
        return withContext(IO) {
            // Example: a CREDIT payment for an enhanced-filter ECG with no nonce sends
            // recording_public_id, overread_type_public_id, currency, filter=enhanced and
            // use_credit=true.
            val params: MutableMap<String, String> = HashMap()
            // The !! relies on placeOrder having uploaded any ECG that lacked a server id.
            params["recording_public_id"] = ecgRecord.serverId!!
            params["overread_type_public_id"] = overreadType.value!!.publicId
            params["currency"] = overreadType.value!!.currency

            methodNonce?.string?.let {
                params["payment_method_nonce"] = it
            }

            if (ecgRecord.isEnhancedFilter) {
                params["filter"] = "enhanced"
            }

            if (paymentType == PaymentType.CREDIT) {
                params["use_credit"] = "true"
            }

            // The payment nonce is left out of the log
            Logger2.debug("POSTing order data ${params - "payment_method_nonce"}")

            val humanPurchaseCall = WebAppService.getInstance().humanService().placeOverreadOrder("RestController.autoAuthtoken", params)
            val order = WebAppService.executeAndGetBody(humanPurchaseCall)
            // The returned order is linked to the ECG's server id before it is stored locally.
            order.ecgPublicId = ecgRecord.serverId ?: throw IllegalArgumentException("Required value was null.")
            Logger2.debug("Placed Overread Order $order")
            orderStore.saveOrder(order)
            Logger2.debug("Saved Order")
            Logger2.debug("ConfirmOrderupdateEcgConfirmOrder")

            // Runs only after both the POST and the local save succeed; if either throws, the ECG
            // row is left unflagged.
            dbRepository.markEcgDirty(ecgRecord.rowId)

            order
        }
    }

    /**
     * Purchased Overread StethIo
     */
    private fun doPurchaseStethIo(
        stethIoRecording: StethIORecordingEntity,
        methodNonce: PaymentMethodNonce?,
        onOrderPlaced: () -> Unit
    ): Job {
        return viewModelScope.launch(IO) {
            try {

                // Without a loaded type, the coroutine posts a generic error and ends, and
                // onOrderPlaced is never called.
                val currentOverReadType = overreadType.value ?: run {
                    error.postValue(Throwable("Something went wrong"))
                    return@launch
                }

                val params: MutableMap<String, Any> = HashMap()
                // A recording with no public id is sent with an empty recording_public_id.
                params["recording_public_id"] = stethIoRecording.publicRecordingId ?: ""
                methodNonce?.string?.let {
                    params["payment_method_nonce"] = it
                }

                // The map holds Any values, unlike the ECG path. Credit sends a boolean true and
                // no price; card sends total_price as a string plus the currency. The overread
                // type's publicId is never sent on this path.
                if (paymentType == PaymentType.CREDIT) {
                    params["use_credit"] = true
                } else {
                    params["total_price"] = currentOverReadType.price.toString()
                    params["currency"] = currentOverReadType.currency
                }

                // The payment nonce is left out of the log
                Logger2.debug("POSTing steth order data ${params - "payment_method_nonce"}")

                val stethIoOverReadPurchaseCall = WebAppService.getInstance().kardiaService().placeStethIoOverReadOrder("RestController.autoAuthtoken", params)
                val order = WebAppService.executeAndGetBody(stethIoOverReadPurchaseCall)
                Logger2.debug("Placed OverRead Order $order")

                val stethIoOverReadRepository = StethIOOverReadRepositoryImpl()
                // The single order is converted and upserted as a one-element list.
                stethIoOverReadRepository.upsertStethOverReadOrder(listOf(order.toStethIoOverReadOrderEntity()))

                // For a basic profile, the spot-sound record with the same recording id is also
                // updated with the confirmed order.
                if (UserProfile.load().isBasic) {
                    stethIoRecording.publicRecordingId?.let {
                        SpotSoundDetailsRepositoryImpl().updateSpotSoundConfirmOrder(it)
                    }
                }

                Logger2.debug("Saved Order")
                // Invoked on the IO coroutine, so a callback that touches the UI must switch to
                // the main thread itself.
                onOrderPlaced.invoke()

            } catch (exception: Exception) {
                Logger2.error("Exception in steth order purchase")
                // postValue is used because this runs off the main thread.
                error.postValue(exception)
            }
        }
    }

    /**
     * Purchased Overread RS Ecg
     */
    private suspend fun doPurchaseOnlyViaCredit(ecgRecord: EcgRecord): OverreadOrder {
        // Always orders with use_credit, whatever paymentType holds. When the type has not loaded
        // yet, it is fetched directly; if that also returns null, the type id and currency are
        // left out of the request.
        return withContext(IO) {
            val params: MutableMap<String, String> = HashMap()
            if (ecgRecord.isEnhancedFilter) {
                params["filter"] = "enhanced"
            }

            params["recording_public_id"] = ecgRecord.serverId!!
            if (overreadType.value == null) {
                val cardiologistType = orderStore.findCardiologistType()
                cardiologistType?.publicId?.let {
                    params["overread_type_public_id"] = it
                }
                cardiologistType?.currency?.let {
                    params["currency"] = it
                }
            } else {
                overreadType.value?.publicId?.let {
                    params["overread_type_public_id"] = it
                }
                overreadType.value?.currency?.let {
                    params["currency"] = it
                }
            }
            params["use_credit"] = "true"

            val humanPurchaseCall = WebAppService.getInstance().humanService().placeOverreadOrder("RestController.autoAuthtoken", params)
            val order = WebAppService.executeAndGetBody(humanPurchaseCall)
            order.ecgPublicId = ecgRecord.serverId ?: throw IllegalArgumentException("Required value was null.")
            orderStore.saveOrder(order)

            dbRepository.markEcgDirty(ecgRecord.rowId)

            order
        }
    }

    private fun doSyncRecording(
        stethIoRecording: StethIORecordingEntity,
        methodNonce: PaymentMethodNonce?,
        onOrderPlaced: () -> Unit
    ): Job {
        // Runs in a new IO scope rather than viewModelScope, so it is not cancelled when the
        // ViewModel is cleared.
        return CoroutineScope(IO).launch {
            val uploadAudioFilesHelper = UploadAudioFilesHelper()
            // Builds the upload request from the entity, passing whether it was recorded on a
            // basic profile.
            val recording = stethIoRecording.recordingRequest(stethIoRecording.recordedOnBasic)
            var purchase: Job? = null
            uploadAudioFilesHelper.submitRecord(recording) { result, _ ->
                if (result) {
                    // doPurchaseStethIo launches its own coroutine, so this callback returns
                    // without waiting for the order; this job waits for it below.
                    purchase = doPurchaseStethIo(stethIoRecording, methodNonce, onOrderPlaced)
                } else {
                    error.postValue(Exception("Record sync got failed"))
                }
            }
            // purchase is non-null here only if submitRecord has already invoked its callback with
            // success. After a failure, or a callback that has not run yet, this job completes
            // without waiting for an order.
            purchase?.join()
        }
    }

    /**
     * CREDIT adds use_credit to the request. CARD depends on the nonce and, for StethIO, also
     * sends total_price.
     */
    enum class PaymentType {
        CARD,
        CREDIT
    }

    /**
     * The readiness checks test these in a fixed order, and the first matching case wins.
     */
    enum class ReadinessState {
        VIEWMODEL_NOT_INIT,
        GDPR_ON,
        PROFILE_INCOMPLETE,
        READY,
    }

    private fun ecgReadiness(): ReadinessState {

        // Guards the lateinit property so an unset ECG reports VIEWMODEL_NOT_INIT instead of
        // throwing.
        if (!::ecgRecord.isInitialized) {
            return ReadinessState.VIEWMODEL_NOT_INIT
        }

        return when {
            // Disabled storage takes precedence over an incomplete patient profile.
            AppPreferencesActivity.isEkgStorageDisabled() -> {
                ReadinessState.GDPR_ON
            }
            !ecgRecord.isPatientComplete -> {
                ReadinessState.PROFILE_INCOMPLETE
            }
            else -> {
                ReadinessState.READY
            }
        }
    }

    private fun stethIoReadiness(): ReadinessState {

        val recording = stethRecording

        if (recording == null) {
            return ReadinessState.VIEWMODEL_NOT_INIT
        }

        return when {
            AppPreferencesActivity.isEkgStorageDisabled() -> {
                ReadinessState.GDPR_ON
            }
            // For a recording not made by the user, only parsed guest info that lacks details
            // blocks the purchase. Missing guest info counts as READY.
            !recording.recordedByUser -> {
                val guest = recording.parseGuestInfo()
                if (guest != null && !guest.hasGuestDetails()) {
                    ReadinessState.PROFILE_INCOMPLETE
                } else {
                    ReadinessState.READY
                }
            }
            else -> {
                ReadinessState.READY
            }
        }
    }

    /**
     * 1. Upload the [record] to the server
     * 2. Save the Event & Recording info from the response locally
     * 3. Return the uploaded recording parsed from the response
     */
    private suspend fun uploadEvent(record: EcgRecord): EcgRecord {
        return withContext(IO) {
            // blockingGet is acceptable here because the block runs on IO. The event is loaded by
            // the record's eventRowId, uploaded, and the response is saved with the current UTC
            // time in millis. The returned record is parsed from the response's "recording"
            // object.
            val mainEvent = RecordingRepository.getInstance(AliveECGApp.getAppContext()).getEvent(record.eventRowId).blockingGet()
            val json: JsonObject = WebAppService.getInstance().uploadEvent(mainEvent, record)
            AliveSyncAdapter.saveEventAndRecording(mainEvent.id, record, json, DateTimeUtil.nowUtc().millis)
            EcgJsonMapper.parseEcgRecord(json.getAsJsonObject("recording"))
        }
    }

    /**
     * Asynchronously result a new IOTAOverread order to Alive server
     * @param liveData liveData to post results into
     */
    private fun startPurchaseAsync(
        liveData: MutableLiveData<OverreadOrder>,
        ecgRecord: EcgRecord,
        methodNonce: PaymentMethodNonce?
    ): Deferred<Unit> {
        // viewModelScope runs on the main dispatcher, so LiveData values are set directly.
        // placeOrder moves its network work to IO.
        return viewModelScope.async {
            try {
                // The assignment happens on the main dispatcher after placeOrder returns, so no
                // postValue is needed.
                liveData.value = placeOrder(ecgRecord, methodNonce)
            } catch (e: Exception) {
                Logger2.error(e, "Error trying to purchase overread")
                error.value = e
            }
        }
    }

    /**
     * Asynchronously result a new IOTAOverread order to Alive server
     * @param liveData liveData to post results into
     */
    fun startPurchaseAsyncViaCredit(
        liveData: MutableLiveData<OverreadOrder>,
        ecgRecord: EcgRecord
    ): Deferred<Unit> {
        // Public and not tracked by purchaseJob, so repeated calls can overlap. Failure sets the
        // LiveData to null rather than posting to error, so observers must treat null as a failed
        // order.
        return viewModelScope.async {
            try {
                liveData.value = placeOrderOnlyViaCredit(ecgRecord)
            } catch (e: Exception) {
                liveData.value = null
                Logger2.error(e, "Error trying to purchase overread")
            }
        }
    }


    /**
     * The when is exhaustive over both purchase items, so adding an item requires a new branch
     * here.
     */
    fun getPurchaseReadiness(clinicianReviewPurchaseItem: ClinicianReviewPurchaseItem): ReadinessState {
        return when(clinicianReviewPurchaseItem) {
            ClinicianReviewPurchaseItem.ECG_CR_PURCHASE -> ecgReadiness()
            ClinicianReviewPurchaseItem.STETH_IO_CR_PURCHASE -> stethIoReadiness()
        }
    }

    /**
     * Both progress setters use setValue and therefore must be called on the main thread.
     */
    fun showProgress() {
        progress.value = true
    }

    fun hideProgress() {
        progress.value = false
    }

    fun resetError() {
        // viewModelScope runs on the main dispatcher, so the null is set on the main thread, as
        // setValue requires.
        viewModelScope.async {
            try {
                error.value = null
            } catch (e: Exception) {
                Logger2.error(e, "Error trying to reset a value")
            }
        }
    }

}
