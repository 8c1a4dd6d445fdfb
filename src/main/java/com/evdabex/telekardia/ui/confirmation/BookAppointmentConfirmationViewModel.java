/*
 * Books, reschedules or updates an appointment, retries its payment and registers a calendar event
 * with the server, reporting each outcome through LiveData the screen observes. The booking path
 * starts in submitAppointment, which fills the shared request held by WelnoNiaAppointment and
 * sends it only once reason-for-visit and symptom answers are present. When either is missing it
 * fetches that list first, stores it on the same shared request and calls submitAppointment again,
 * which runs the checks anew. Booking failures go to error plus a false on bookingSucceeded,
 * update failures to error plus updateSuccess, and payment retries use their own pair. Each server
 * call builds a fresh AppointmentApiClient from the consult service and reads the access token
 * from the session at call time.
 */
package com.evdabex.telekardia.ui.confirmation;

import data.DataSource;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import app.api.AppointmentApi;
import app.api.CalendarEventCallback;
import app.api.CreateAppointmentCallback;
import app.api.AppointmentCallback;
import app.api.NotesCallback;
import app.api.ReasonForVisitCallback;
import app.api.SymptomListCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.EcgRecordDetail;
import com.evdabex.telekardia.models.OverreadData;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.VisitType;
import com.evdabex.telekardia.models.entity.UpcomingAppointmentModel;
import com.evdabex.telekardia.models.network.AppointmentCRInfo;
import com.evdabex.telekardia.models.network.AppointmentEkgInfo;
import com.evdabex.telekardia.models.network.CalendarEventInfo;
import com.evdabex.telekardia.models.network.CalendarEventResponse;
import com.evdabex.telekardia.models.network.CreateAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.CreateAppointmentResultInfo;
import com.evdabex.telekardia.models.network.RetryPaymentRequest;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.intake.IntakeReasonForVisit;
import com.evdabex.telekardia.models.network.intake.ReasonForVisitResponseInfo;
import com.evdabex.telekardia.models.network.intake.SymptomListResponseInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.AppointmentNotificationHelper;
import com.evdabex.telekardia.utils.BraintreeTokenManager;
import app.util2.SingleLiveEvent;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BookAppointmentConfirmationViewModel extends AndroidViewModel {
    private final MutableLiveData<CreateAppointmentResultInfo> appointmentResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> bookingSucceeded = new MutableLiveData<>();
    /**
     * Read-only view of calendarEventSuccess, assigned in the constructor so observers cannot post
     * to the calendar result themselves.
     */
    public LiveData<Boolean> calendarEventStatus;
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    /**
     * Receives true or false from addToCalendar and is exposed publicly as calendarEventStatus.
     */
    private final SingleLiveEvent<Boolean> calendarEventSuccess = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> dismissEvent = new SingleLiveEvent<>();
    private final MutableLiveData<Boolean> updateSuccess = new MutableLiveData<>();
    /**
     * Payment retry results are kept apart from error and bookingSucceeded, so a failed retry does
     * not read as a failed booking.
     */
    public MutableLiveData<Boolean> retryPaymentSuccess = new MutableLiveData<>();
    public MutableLiveData<Throwable> retryPaymentError = new MutableLiveData<>();
    /**
     * Built once from the session at construction, and asked for the consult service on every
     * request.
     */
    private final ServiceAccessor repository;
    /**
     * Local store written only by saveUpcomingAppointment.
     */
    private final DataSource appointmentStore;


    public BookAppointmentConfirmationViewModel(Application application) {
        super(application);

        calendarEventStatus = calendarEventSuccess;

        // The session is captured here for the service accessor, while the access token itself is
        // fetched again before each call.
        repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
        appointmentStore = new DataSource(application);
    }

    /**
     * Each pass overwrites the previous-appointment id, client token and time zone on the shared
     * request, so a repeat pass after a fetch refreshes them. The reason check comes before the
     * symptom check: with both empty, the first pass fetches reasons, the next pass fetches
     * symptoms, and only a pass that finds both filled sends the create call.
     */
    private void submitAppointment(Boolean isReschedule, String originalAppointmentId, TelekardiaEnums.PaymentType paymentType) {
        AppointmentApi consultService = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(consultService);
        CreateAppointmentRequestInfo currentRequest = WelnoNiaAppointment.getCurrentRequest();
        // Null for a new booking, because createAppointment passes null here.
        currentRequest.setPreviousAppointmentId(originalAppointmentId);
        currentRequest.setCustomerToken(BraintreeTokenManager.getInstance().getClientToken());
        currentRequest.setTimeZoneOffset(AppUtils.getTimeZoneOffsetMinutes());
        currentRequest.setTimeZoneIdentifier(AppUtils.getTimeZoneId());
        // attachVisitResults returns the same instance it was given, so request and currentRequest
        // are one object and both lists are read from it below.
        CreateAppointmentRequestInfo request = attachVisitResults(currentRequest);
        // 2 marks a rescheduled appointment, 1 a new one
        request.setAppointmentType(isReschedule ? 2 : 1);
        request.setPaymentType(paymentType.getPaymentType());
        if (request.getReasonUserResponse() == null || request.getReasonUserResponse().isEmpty()) {
            // The if/else chain means nothing is sent on this pass; the fetch callback starts the
            // next pass.
            loadReasonForVisit(apiClient, isReschedule, originalAppointmentId, paymentType);
        } else if (request.getSymptomsFormUserResponse() == null || request.getSymptomsFormUserResponse().isEmpty()) {
            loadSymptomsThenSubmit(apiClient, isReschedule, originalAppointmentId, paymentType);
        } else {
            AppointmentCallback callback = new AppointmentCallback() {
                @Override
                public void onError(Throwable throwable) {
                    error.postValue(throwable);
                    bookingSucceeded.postValue(false);
                    Logger2.withTag("CONFIRM_APPOINTMENT").error("Response failed%s", throwable.getLocalizedMessage());
                }

                @Override
                public void onAppointmentCreated(CreateAppointmentResultInfo appointment) {
                    // A null result is treated as failure and reported with an empty Throwable,
                    // since there is no message to carry.
                    if (appointment != null) {
                        Object[] param = {appointment.getSuccess()};
                        // The phone number sent with the request is kept on the manager once the
                        // booking goes through.
                        AppointmentManager.getInstance().setPhoneNumber(request.getPhone());
                        Logger2.withTag("CONFIRM_APPOINTMENT").debug("%s", param);
                        // setValue stores the result at once while postValue is deferred, so the
                        // result is already set when observers of bookingSucceeded see true.
                        appointmentResult.setValue(appointment);
                        bookingSucceeded.postValue(true);
                    } else {
                        bookingSucceeded.postValue(false);
                        error.postValue(new Throwable());
                    }
                }
            };

            apiClient.createAppointment(AppointmentManager.getInstance().getSession().getAccessToken(), request, callback);
        }
    }

    /**
     * For each selected reason, the visit type chooses what is attached: clinician adds the
     * selected overread's public id, EKG adds the current ECG record id, and any other type,
     * including a null type, sets the blood-pressure count. When several selected reasons share a
     * type, the last one's list replaces the earlier one. A null reason list leaves the request
     * unchanged.
     */
    private CreateAppointmentRequestInfo attachVisitResults(CreateAppointmentRequestInfo currentRequest) {
        List<IntakeReasonForVisit> reasonList = WelnoNiaAppointment.getIntakeReasonList();
        if (reasonList != null) {
            for (IntakeReasonForVisit reason : reasonList) {
                if (reason.isSelected()) {
                    // Objects.equals tolerates a null visit type, which then matches neither
                    // constant and falls to the blood-pressure branch.
                    if (Objects.equals(reason.getVisitType(), VisitType.CLINICIAN.toString())) {
                        OverreadData selectedOverRead = WelnoNiaAppointment.getSelectedOverread().getOverreadData();
                        AppointmentCRInfo overreadInfo = new AppointmentCRInfo();
                        ArrayList<AppointmentCRInfo> overreadInfoArrayList = new ArrayList<>();
                        // Without overread data nothing is set, so any overread results already on
                        // the shared request stay as they were.
                        if (selectedOverRead != null) {
                            overreadInfo.setCrEkgRecordId(selectedOverRead.getPublicId());
                            overreadInfoArrayList.add(overreadInfo);
                            currentRequest.setOverreadResults(overreadInfoArrayList);
                        }
                    } else if (Objects.equals(reason.getVisitType(), VisitType.EKG.toString())) {
                        EcgRecordDetail recordDetail = AppointmentManager.getInstance().getEcgRecordDetail();
                        AppointmentEkgInfo ekgInfo = new AppointmentEkgInfo();
                        ArrayList<AppointmentEkgInfo> ekgInfoArrayList = new ArrayList<>();
                        // The entry goes into the list before its id is set, but it is the same
                        // object, so the list holds the id.
                        ekgInfoArrayList.add(ekgInfo);
                        ekgInfo.setEkgRecordId(recordDetail.getEcgRecordID());
                        currentRequest.setEkgResults(ekgInfoArrayList);
                    } else {
                        currentRequest.setBpResults(WelnoNiaAppointment.getBpCount());
                    }
                }
            }

        }

        return currentRequest;
    }

    /**
     * Records the appointment locally with the current time as its scheduled timestamp; intakeList
     * is stored as given.
     */
    public void saveUpcomingAppointment(String appointmentId, String startTime, String intakeList) {
        UpcomingAppointmentModel model = new UpcomingAppointmentModel();
        model.setAppointment_id(appointmentId);
        model.setAppointment_intake_json(intakeList);
        model.setAppointment_start_time(startTime);
        model.setScheduled_time_stamp(AppUtils.now());

        appointmentStore.save(model);
    }


    /**
     * On success the fetched list is stored on the shared request and the booking pass is run
     * again; a failed call or an unsuccessful response reports a booking failure instead.
     */
    public void loadReasonForVisit(AppointmentApiClient apiClient, Boolean isReschedule, String originalAppointmentId, TelekardiaEnums.PaymentType paymentType) {
        ReasonForVisitCallback callback = new ReasonForVisitCallback() {
            @Override
            public void onError(Throwable throwable) {
                error.postValue(throwable);
                bookingSucceeded.postValue(false);
                Logger2.withTag("CONFIRM_APPOINTMENT").error("Response failed%s", throwable.getLocalizedMessage());
            }

            @Override
            public void onReasonForVisit(ReasonForVisitResponseInfo response) {
                if (response.getSuccess()) {
                    WelnoNiaAppointment.getCurrentRequest().setReasonForVisit(response.getReasonForVisitList());
                    submitAppointment(isReschedule, originalAppointmentId, paymentType);
                } else {
                    // The server message becomes the error text for the screen.
                    Throwable throwable = new Throwable(response.getMessage());
                    bookingSucceeded.postValue(false);
                    error.postValue(throwable);
                }
            }
        };

        apiClient.getReasonForVisit(AppointmentManager.getInstance().getSession().getAccessToken(), callback);
    }

    /**
     * Works like loadReasonForVisit, but stores the symptoms twice: the raw list on
     * WelnoNiaAppointment and its converted form on the shared request, which is the field
     * submitAppointment checks.
     */
    public void loadSymptomsThenSubmit(AppointmentApiClient apiClient, Boolean isReschedule, String originalAppointmentId, TelekardiaEnums.PaymentType paymentType) {
        SymptomListCallback callback = new SymptomListCallback() {
            @Override
            public void onError(Throwable throwable) {
                error.postValue(throwable);
                bookingSucceeded.postValue(false);
                Logger2.withTag("CONFIRM_APPOINTMENT").error("Response failed%s", throwable.getLocalizedMessage());
            }

            @Override
            public void onSymptomList(SymptomListResponseInfo response) {
                if (response.getSuccess()) {
                    WelnoNiaAppointment.setSymptomInfoList(response.getSymptomInfoList());
                    WelnoNiaAppointment.getCurrentRequest().setSymptomsFormUser(AppUtils.toSymptomUpdates(response.getSymptomInfoList()));
                    submitAppointment(isReschedule, originalAppointmentId, paymentType);
                } else {
                    Throwable throwable = new Throwable(response.getMessage());
                    bookingSucceeded.postValue(false);
                    error.postValue(throwable);
                }
            }
        };

        apiClient.getSymptoms(AppointmentManager.getInstance().getSession().getAccessToken(), callback);

    }

    /**
     * The value carried by the dismiss event is whether notifications are enabled for the app.
     */
    public void emitDismissEvent() {
        dismissEvent.postValue(AppointmentNotificationHelper.areNotificationsEnabled(getApplication()));
    }


    /**
     * New booking: appointment type 1 and no previous appointment id.
     */
    public void createAppointment(TelekardiaEnums.PaymentType paymentType) {
        submitAppointment(false, null, paymentType);
    }

    /**
     * Rescheduling: appointment type 2, and the request carries the appointment being replaced.
     */
    public void rescheduleAppointment(String originalAppointmentId, TelekardiaEnums.PaymentType paymentType) {
        submitAppointment(true, originalAppointmentId, paymentType);
    }

    public LiveData<CreateAppointmentResultInfo> getAppointmentResult() {
        return appointmentResult;
    }

    public MutableLiveData<Throwable> getRetryPaymentError() {
        return retryPaymentError;
    }

    public MutableLiveData<Boolean> getRetryPaymentSuccess() {
        return retryPaymentSuccess;
    }

    public SingleLiveEvent<Boolean> getDismissEvent() {
        return dismissEvent;
    }

    public LiveData<Throwable> getError() {
        return error;
    }
    public LiveData<Boolean> getBookingSucceeded() {
        return bookingSucceeded;
    }

    public LiveData<Boolean> getUpdateSuccess() {
        return updateSuccess;
    }

    public boolean isSubscribed() {
        return AppointmentManager.getInstance().getSession().isSubscribed();
    }

    /**
     * Only a credit-card payment sends the nonce and client token; other payment types send just
     * the time zone and payment type. An unsuccessful result is wrapped with its detailed error
     * and code, so observers can tell it apart from a transport failure.
     */
    public void retryPayment(String nonce, String appointmentId, TelekardiaEnums.PaymentType paymentType) {
        AppointmentApi consultService = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(consultService);
        RetryPaymentRequest request = new RetryPaymentRequest();
        request.setTimeZone(AppUtils.getTimeZoneId());
        if (paymentType == TelekardiaEnums.PaymentType.CREDIT_CARD) {
            request.setNonce(nonce);
            request.setToken(BraintreeTokenManager.getInstance().getClientToken());
        }
        request.setPaymentType(paymentType.getPaymentType());

        NotesCallback callback = new NotesCallback() {
            @Override
            public void onError(Throwable throwable) {
                retryPaymentError.postValue(throwable);
            }

            @Override
            public void onNotesResult(TeleKardiaApiDefaultResultInfo result) {
                if (result.getSuccess()) {
                    retryPaymentSuccess.postValue(true);
                } else {
                    ApiErrorException exception = new ApiErrorException(result.getDetailedError(), result.getCode());
                    retryPaymentError.postValue(exception);
                }
            }

        };
        apiClient.retryPayment(AppointmentManager.getInstance().getSession().getAccessToken(), appointmentId, request, callback);
    }


    /**
     * Unlike submitAppointment, this neither refreshes the token, time zone or payment type on the
     * shared request nor fetches missing reason or symptom answers. It sends the request as it
     * stands for originalAppointmentId and reports through updateSuccess.
     */
    public void updateAppointment(Boolean isReschedule, String originalAppointmentId) {
        AppointmentApi consultService = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(consultService);
        CreateAppointmentRequestInfo currentRequest = WelnoNiaAppointment.getCurrentRequest();
        CreateAppointmentRequestInfo requestInfo = attachVisitResults(currentRequest);
        requestInfo.setAppointmentType(isReschedule ? 2 : 1);

        CreateAppointmentCallback callback = new CreateAppointmentCallback() {
            @Override
            public void onError(Throwable throwable) {
                error.postValue(throwable);
                updateSuccess.postValue(false);
                Logger2.withTag("UPDATE_APPOINTMENT").error("Response failed%s", throwable.getLocalizedMessage());
            }

            @Override
            public void onCreateAppointment(CreateAppointmentResultInfo appointment) {
                if (appointment != null) {
                    Object[] param = {appointment.getSuccess()};
                    AppointmentManager.getInstance().setPhoneNumber(requestInfo.getPhone());
                    Logger2.withTag("UPDATE_APPOINTMENT").debug("%s", param);
                    // The result is stored in the same appointmentResult used by booking, so
                    // observers see either outcome there.
                    appointmentResult.setValue(appointment);
                    updateSuccess.postValue(true);
                } else {
                    updateSuccess.postValue(false);
                    error.postValue(new Throwable());
                }
            }
        };

        apiClient.createAppointmentWithCallback(AppointmentManager.getInstance().getSession().getAccessToken(), originalAppointmentId, requestInfo, callback);
    }

    /**
     * Sends the device's calendar event id for the appointment; only success or failure is
     * reported, and the response body is not read.
     */
    public void addToCalendar(String deviceId, String calendarEventId, String appointmentId) {
        AppointmentApi consultService = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(consultService);
        CalendarEventInfo calendarEventInfo = new CalendarEventInfo();
        calendarEventInfo.setDeviceId(deviceId);
        calendarEventInfo.setEventId(calendarEventId);

        CalendarEventCallback callback = new CalendarEventCallback() {
            @Override
            public void onError(Throwable throwable) {
                // Failure detail is dropped, so observers get only false.
                calendarEventSuccess.postValue(false);
            }

            @Override
            public void onCalendarEvent(CalendarEventResponse calendarEventResponse) {
                calendarEventSuccess.postValue(true);
            }


        };

        apiClient.createCalendarEvent(AppointmentManager.getInstance().getSession().getAccessToken(), appointmentId, calendarEventInfo, callback);
    }

}
