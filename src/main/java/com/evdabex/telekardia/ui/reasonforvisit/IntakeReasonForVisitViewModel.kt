/*
 * Runs the reason-for-visit step of appointment intake. It also loads flags that tell the screen
 * whether ECG records, overread reports and recent blood pressure readings exist. A reason list
 * comes from the WelnoNiaAppointment cache, from the appointment passed to bindAppointment, or
 * from the consult service. Every one of these paths ends in bindReasonForVisits, which copies the
 * cached selection onto the list before publishing it. Thrown errors and unsuccessful results both
 * reach the screen through errorEvent. After submitReasonForVisit succeeds, submitted turns true
 * and the booking flow is ended on WelnoNiaAppointment.
 */
package com.evdabex.telekardia.ui.reasonforvisit

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ReasonForVisitCallback
import app.api.SocialResultCallback
import app.appointment.api.AppointmentApiClient
import app.appointment.api.ServiceAccessor
import app.attrs.EcgRecordsListener
import app.attrs.ServiceComponent
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.EcgRecordDetail
import com.evdabex.telekardia.models.WelnoNiaAppointment
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo
import com.evdabex.telekardia.models.network.UpdateReasonForVisitRequest
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit
import com.evdabex.telekardia.models.network.intake.ReasonForVisitResponseInfo
import com.evdabex.telekardia.utils.ErrorDialogHandler
import app.util2.DateTimeUtil
import app.util2.SingleLiveEvent
import com.evdabex.data.local.db.AliveRoomDatabase
import kotlinx.coroutines.launch
import org.joda.time.DateTime

/**
 * This holds reason-for-visit choices for an appointment intake, merges them with the cached list
 * in WelnoNiaAppointment, and submits the final list.
 */
class IntakeReasonForVisitViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once in init from the current AppointmentManager session; each fetch and submit wraps
     * its consult service in a new AppointmentApiClient.
     */
    private val repository: ServiceAccessor
    private val dataSource: ServiceComponent

    /**
     * Only recorded by bindAppointment; nothing in this class reads it back.
     */
    private var appointmentInfo: ScheduledAppointmentInfo? = null

    /**
     * Carries both thrown errors and unsuccessful server results, the latter wrapped in a
     * Throwable holding the server message.
     */
    val errorEvent = SingleLiveEvent<Throwable>()

    private val _reasonForVisits = MutableLiveData<List<IntakeReasonForVisit>?>()
    val reasonForVisits: LiveData<List<IntakeReasonForVisit>?> get() = _reasonForVisits
    private val _submitted = MutableLiveData<Boolean>()
    val submitted: LiveData<Boolean> get() = _submitted
    /**
     * Stays null until loadEcgResultsMasterData reports, and a load error counts as false.
     */
    val ecgRecordsAvailable = MutableLiveData<Boolean?>()
    val overreadAvailable = MutableLiveData<Boolean?>()
    /**
     * Starts at 0, so the screen has a count to show before loadBpCount finishes.
     */
    val bpCount = MutableLiveData(0)

    init {
        repository = ServiceAccessor(AppointmentManager.getInstance().session)
        dataSource = AppointmentManager.getInstance().dataSource
    }

    private fun loadReasonForVisits(instantBooking: Boolean) {
        val reasonForVisitList = WelnoNiaAppointment.getIntakeReasonList()
        // An empty cached list is treated like a missing one and triggers a fetch, whereas
        // bindAppointment only replaces a null cache.
        if (reasonForVisitList != null && reasonForVisitList.isNotEmpty()) {
            bindReasonForVisits(reasonForVisitList)
            return
        }
        fetchReasonForVisits(instantBooking)
    }

    private fun fetchReasonForVisits(instantBooking: Boolean) {
        // The user id is read from the session on every call rather than kept from init.
        val userGuid: String = AppointmentManager.getInstance().getSession().userId
        AppointmentApiClient(repository.getConsultService())
            .getReasonForVisit(userGuid, object: ReasonForVisitCallback {
                override fun onError(e: Throwable) {
                    errorEvent.setValue(e)
                }
                override fun onReasonForVisit(result: ReasonForVisitResponseInfo) {
                    if (result.success) {
                        val reasonForVisitList = result.reasonForVisitList
                        if (instantBooking) {
                            // Instant bookings preselect this reason for visit
                            for (visit in reasonForVisitList) {
                                // The id is trimmed before comparing, and only the first match is
                                // marked because the loop breaks.
                                if(visit.id.trim() == "6d0ec0bb-c524-4d64-b793-8b7cad93f52b") {
                                    visit.isSelected = true
                                    break
                                }
                            }
                        }
                        // Any selection held in the cache is added on top of this preselection,
                        // and neither clears the other, so more than one item can end up selected.
                        bindReasonForVisits(reasonForVisitList)
                    } else {
                        errorEvent.setValue(Throwable(result.message))
                    }
                }
            })
    }

    private fun bindReasonForVisits(items: List<IntakeReasonForVisit>) {
        // Only the first selected cache entry is carried over. Items whose ids don't match keep
        // whatever isSelected they already had. When items is the cached list itself, the loop
        // changes nothing.
        val selectedVisit = WelnoNiaAppointment.getIntakeReasonList()?.let { findSelectedVisit(it) }
        if (selectedVisit != null) {
            for (visit in items) {
                if (visit.id == selectedVisit.id) {
                    visit.isSelected = true
                }
            }
        }
        _reasonForVisits.setValue(items)
    }

    private fun findSelectedVisit(visitList: List<IntakeReasonForVisit>): IntakeReasonForVisit? {
        return visitList.find { it.isSelected }
    }

    fun loadBpCount() {
        viewModelScope.launch {
            // Blood pressure readings of the last 30 days, today included, as the recent EKGs are
            // counted; their times are kept as UTC text.
            val now = DateTime.now()
            // The window is 30 calendar days. For example, a call at any hour on the 30th of a
            // month counts from the start of the 1st to the end of the 30th. setValue is allowed
            // here because viewModelScope runs on the main dispatcher.
            bpCount.setValue(AliveRoomDatabase.getInstance(getApplication()).appDao().countBpRecordsBetween(
                DateTimeUtil.startOfDayUtc(now.minusDays(29)).toString(), DateTimeUtil.endOfDayUtc(now).toString()))
        }
    }

    fun loadCrReports() {
        viewModelScope.launch {
            // An empty result means no overread reports, so the flag is set to false rather than
            // left null.
            dataSource.loadOverreadData { results ->
                if (results.isNotEmpty()) overreadAvailable.setValue(true)
                else overreadAvailable.setValue(false)
            }
        }
    }

    fun loadEcgResultsMasterData() {
        viewModelScope.launch {
            dataSource.loadEcgRecords(
                object : EcgRecordsListener {
                    override fun onRecordsLoaded(list: List<EcgRecordDetail?>) {
                        // Any entry counts toward availability, including null entries in the
                        // list.
                        if (list.isNotEmpty()) ecgRecordsAvailable.setValue(true)
                        else ecgRecordsAvailable.setValue(false)
                    }
                    override fun onError(errorHandler: ErrorDialogHandler) {
                        ecgRecordsAvailable.setValue(false)
                    }
                },
                "en"
            )
        }
    }

    fun loadReasonForVisitsFor(instantBooking: Boolean) {
        loadReasonForVisits(instantBooking)
    }

    fun isTargetReasonSelected(reasonForVisitsItems: List<IntakeReasonForVisit>): Boolean {
        var result: Boolean
        // The id is compared exactly, without trimming. The method returns false when the item is
        // absent.
        val targetIntakeReason = reasonForVisitsItems.find { it.id == "6d0ec0bb-c524-4d64-b793-8b7cad93f52b" }
        result = targetIntakeReason != null && targetIntakeReason.isSelected
        return result
    }

    fun bindAppointment(appointmentInfo: ScheduledAppointmentInfo) {
        this.appointmentInfo = appointmentInfo
        val intakeReasonList = WelnoNiaAppointment.getIntakeReasonList()
        // Only a null cache is seeded from the appointment. An existing cache, even an empty one,
        // takes precedence, so choices made earlier in the flow survive a re-bind.
        if (intakeReasonList == null) {
            WelnoNiaAppointment.setIntakeReasonList(appointmentInfo.reasonForVisit)
            bindReasonForVisits(appointmentInfo.reasonForVisit)
        } else {
            bindReasonForVisits(intakeReasonList)
        }
    }

    /**
     * The list is sent as given, so the caller must pass the items with their final isSelected
     * states.
     */
    fun submitReasonForVisit(appointmentId: String, reasonForVisits: List<IntakeReasonForVisit>) {
        val userGuid: String = AppointmentManager.getInstance().getSession().userId
        AppointmentApiClient(repository.getConsultService())
            .updateReasonForVisit(
                userGuid,
                appointmentId,
                UpdateReasonForVisitRequest(reasonForVisits),
                object: SocialResultCallback {
                    override fun onError(e: Throwable) {
                        errorEvent.setValue(e)
                    }
                    override fun onSocialResult(result: TeleKardiaApiDefaultResultInfo) {
                        if (result.success) {
                            _submitted.setValue(true)
                            // The booking flow is ended only after the server reports success. On
                            // failure nothing here is reset, and the same list can be submitted
                            // again.
                            WelnoNiaAppointment.endBookAppointment()
                        } else {
                            errorEvent.setValue(Throwable(result.message))
                        }
                    }
                }
            )
    }

    companion object
}
