/*
 * Backs the upcoming-appointment details screen with one fetch method per backend call, each
 * posting its outcome to its own LiveData or SingleLiveEvent. Call status, intake form, encounter
 * summary and calendar-add failures all land in the shared errors event, while single-appointment
 * failures have their own event. resolveCalendarEvent is local logic that, given the app's saved
 * calendar records and the events on the device, decides whether a calendar entry should be added,
 * skipped or replaced. Every request uses the ServiceAccessor built from the session at
 * construction and the user id read from the session at call time.
 */
package com.evdabex.telekardia.ui.upcoming;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.CallRepository;
import app.appointment.api.IntakeFormRepository;
import app.appointment.api.ReportRepository;
import app.appointment.api.ServiceAccessor;

import app.api.AppointmentApi;
import app.api.CalendarEventCallback;
import app.api.CallStatusCallback;
import app.api.CommunicationApi;
import app.api.EncounterApi;
import app.api.IntakeFormApi;
import app.api.IntakeFormCallback;
import app.api.PostEncounterCallback;
import app.api.SingleAppointmentCallback;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.OverreadData;
import com.evdabex.telekardia.models.network.AppointmentPostEncounterSummary;
import com.evdabex.telekardia.models.network.AppointmentPostEncounterSummaryResult;
import com.evdabex.telekardia.models.network.CalendarEventInfo;
import com.evdabex.telekardia.models.network.CalendarEventResponse;
import com.evdabex.telekardia.models.network.CallStatusResult;
import com.evdabex.telekardia.models.network.IntakeFormResultInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentIntakeFormResponse;
import com.evdabex.telekardia.models.network.SingleAppointmentResponse;
import com.evdabex.telekardia.models.network.SubmittedFeedbackSurveyResult;
import com.evdabex.telekardia.utils.AppUtils;
import app.util2.SingleLiveEvent;

import logging.Logger2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewUpcomingAppointmentDetailsViewModel extends ViewModel {

    private ServiceAccessor repository;

    private MutableLiveData<ScheduledAppointmentIntakeFormResponse> scheduledForm = new MutableLiveData<>();
    private MutableLiveData<SubmittedFeedbackSurveyResult> surveyResult = new MutableLiveData<>();

    private MutableLiveData<AppointmentPostEncounterSummary> encounterSummary = new MutableLiveData<>();

    private MutableLiveData<Boolean> flag = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> formSuccess = new SingleLiveEvent<>();
    /**
     * Shared by several fetch methods, so an observer cannot tell from the event alone which
     * request failed.
     */
    private SingleLiveEvent<Throwable> errors = new SingleLiveEvent<>();

    private SingleLiveEvent<SingleAppointmentResponse> singleAppointment = new SingleLiveEvent<>();
    private SingleLiveEvent<Throwable> singleAppointmentError = new SingleLiveEvent<>();

    private SingleLiveEvent<Boolean> calendarSavedState = new SingleLiveEvent<>();
    /**
     * Public read-only alias of calendarSavedState; both names refer to one object, so values set
     * in addCalendarEvent reach observers of calendarSaved.
     */
    public LiveData<Boolean> calendarSaved = calendarSavedState;

    private SingleLiveEvent<CallStatusResult> callStatus = new SingleLiveEvent<>();
    private MutableLiveData<OverreadData> overreadData = new MutableLiveData<>();

    public ViewUpcomingAppointmentDetailsViewModel() {
        super();
        // The session is read once here; a later session swap is not reflected in this accessor.
        repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /*
     * Looks for the first saved event of this device that is also a device event.
     * Returns CALENDAR_RETURN_CANCEL_ADD if its start date is unchanged, its event id if the date differs,
     * otherwise CALENDAR_RETURN_ADD_EVENT.
     */
    public String resolveCalendarEvent(String deviceId, List<CalendarEventInfo> appCalendarEvents, String startDateIsoStr, HashMap<String, Date> deviceEvents) {
        // Three outcomes are possible, two fixed markers or an event id, so callers must check for
        // both markers before treating the value as an id.
        String result = "CALENDAR_RETURN_ADD_EVENT";
        Date startDate = AppUtils.parseIsoDateTime(startDateIsoStr);
        // A null list means no saved events, so the default add result is returned without
        // touching deviceEvents.
        if(appCalendarEvents == null) {
            return result;
        }
        for(CalendarEventInfo eventInfo : appCalendarEvents) {
            // Only the first record whose device id matches and whose event id exists in
            // deviceEvents decides the result; deviceEvents must be non-null once a device id
            // matches.
            if(eventInfo.getDeviceId().equals(deviceId)) {
                for (Map.Entry<String, Date> entry : deviceEvents.entrySet()) {
                    // entry.getKey: event id; entry.getValue: start date time
                    if (entry.getKey().equals(eventInfo.getEventId())) {
                        // start date same return add to calendar cancel
                        if (entry.getValue().equals(startDate)) {
                            // Example: record {deviceId "d1", eventId "e7"}, deviceEvents {"e7" →
                            // the parsed start date} gives the cancel marker; if "e7" maps to
                            // another date, "e7" itself is returned.
                            result = "CALENDAR_RETURN_CANCEL_ADD";
                        } else {
                            // return that event id
                            result = entry.getKey();
                        }
                        return result;
                    }
                }
            }
        }
        return result;
    }

    public void fetchCallStatus(String callId) {
        CommunicationApi api = repository.getCommunicationService();
        CallRepository callRepository = new CallRepository(api);
        String userId = AppointmentManager.getInstance().getSession().getUserId();
        // Success delivers the status result as is; failure goes to the shared errors event and is
        // logged.
        callRepository.fetchCallStatus(userId, callId, new CallStatusCallback() {
            @Override
            public void onCallStatus(CallStatusResult callStatusResult) {
                callStatus.postValue(callStatusResult);
            }

            @Override
            public void onError(Throwable throwable) {
                errors.postValue(throwable);
                Logger2.tag("FETCH_COST").debug(throwable.getLocalizedMessage());
            }
        });
    }

    public List<ScheduledAppointmentInfo> getScheduledAppointments() {
        // Returns the list held by AppointmentManager directly; no request is made.
        return AppointmentManager.getInstance().getAppointments();
    }

    public void fetchAppointment(String appointmentId) {
        AppointmentApi api = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(api);
        // Outcome goes only to singleAppointment or singleAppointmentError, never to the shared
        // errors event.
        apiClient.getSingleAppointment(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, new SingleAppointmentCallback() {
            @Override
            public void onSingleAppointment(SingleAppointmentResponse singleAppointmentResponse) {
                singleAppointment.setValue(singleAppointmentResponse);
            }

            @Override
            public void onError(Throwable throwable) {
                singleAppointmentError.postValue(throwable);
            }
        });
    }

    public SingleLiveEvent<CallStatusResult> getCallStatus() {
        return callStatus;
    }

    public void fetchIntakeForm(String appointmentId) {
        IntakeFormApi api = repository.getIntakeFormService();
        IntakeFormRepository apiClient = new IntakeFormRepository(api);
        apiClient.fetchIntakeForm(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, new IntakeFormCallback() {
            @Override
            public void onIntakeForm(IntakeFormResultInfo rsp) {
                // For a non-null response the form result is stored even when its success flag is
                // false, and formSuccess carries that flag.
                if (rsp != null) {
                    Boolean aBoolean = rsp.getSuccess();
                    Logger2.debug("%s", aBoolean);

                    scheduledForm.setValue(rsp.getResult());

                    formSuccess.postValue(aBoolean);
                } else {
                    // A null response reports failure without an error event and leaves
                    // scheduledForm at its previous value.
                    formSuccess.postValue(false);
                }

            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error("Response failed%s", throwable.getLocalizedMessage());

                formSuccess.postValue(false);
                errors.postValue(throwable);
            }
        });
    }

    public void fetchEncounterSummary(String appointmentId) {
        EncounterApi encounterService = repository.getReportService();
        ReportRepository apiClient = new ReportRepository(encounterService);

        apiClient.fetchPostEncounterSummary(AppointmentManager.getInstance().getSession().getUserId(), appointmentId, new PostEncounterCallback() {
            @Override
            public void onPostEncounterSummary(AppointmentPostEncounterSummaryResult result) {
                // A null response posts nothing, so observers keep whatever summary they had.
                if (result != null) {
                    Boolean aBoolean = result.getSuccess();
                    Logger2.debug("%s", aBoolean);
                    // Only a true flag publishes the summary; false clears it to null, and a null
                    // flag would fail on unboxing.
                    encounterSummary.setValue(aBoolean ? result.getResult() : null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.error("Response failed%s", throwable.getLocalizedMessage());
                // The summary is cleared before the error event, so the screen drops any stale
                // summary.
                encounterSummary.setValue(null);

                errors.postValue(throwable);
            }
        });
    }

    public LiveData<AppointmentPostEncounterSummary> getEncounterSummary() {
        return encounterSummary;
    }

    public SingleLiveEvent<Throwable> getErrors() {
        return errors;
    }

    public LiveData<ScheduledAppointmentIntakeFormResponse> getScheduledForm() {
        return scheduledForm;
    }

    public SingleLiveEvent<Boolean> getFormSuccess() {
        return formSuccess;
    }

    public SingleLiveEvent<SingleAppointmentResponse> getAppointment() {
        return singleAppointment;
    }

    public SingleLiveEvent<Throwable> getAppointmentError() {
        return singleAppointmentError;
    }

    /**
     * Sends the device id and device event id to the appointment's calendar endpoint so that
     * resolveCalendarEvent can later match this entry.
     */
    public void addCalendarEvent(String deviceId, String eventId, String appointmentId) {
        AppointmentApi api = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(api);
        CalendarEventInfo requestInfo = new CalendarEventInfo();
        requestInfo.setDeviceId(deviceId);
        requestInfo.setEventId(eventId);

        String userId = AppointmentManager.getInstance().getSession().getUserId();

        apiClient.createCalendarEvent(userId, appointmentId, requestInfo, new CalendarEventCallback() {
            @Override
            public void onCalendarEvent(CalendarEventResponse calendarEventResponse) {
                calendarSavedState.setValue(true);
            }

            @Override
            public void onError(Throwable throwable) {
                // The saved flag is set to false before the shared error event is raised.
                calendarSavedState.setValue(false);
                errors.setValue(throwable);
            }
        });
    }
}
