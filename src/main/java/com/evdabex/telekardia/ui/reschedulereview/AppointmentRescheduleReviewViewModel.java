/*
 * Runs two appointment server calls for the reschedule flow and reports each through its own
 * observable fields: a result value, a one-shot complete flag and a one-shot error.
 * rescheduleWithLock confirms a locked slot by its lock id, and updateAppointment builds an update
 * request from the current appointment request and sends it. The user id comes from the session
 * held by AppointmentManager, which also supplies the service accessor at construction. Because
 * the callbacks publish with setValue, they must be delivered on the main thread.
 */
package com.evdabex.telekardia.ui.reschedulereview;

import app.appointment.api.ScheduleRepository;
import app.appointment.api.ServiceAccessor;
import app.appointment.api.AppointmentApiClient;

import app.api.AppointmentApi;
import app.api.ApiCallback;
import app.api.CreateAppointmentCallback;
import app.api.ScheduleSlotApi;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.CreateAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.CreateAppointmentResultInfo;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.UpdateAppointmentRequestInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.BraintreeTokenManager;
import app.util2.SingleLiveEvent;
import com.evdabex.telekardia.utils.TelekardiaEnums;

import logging.Logger2;

public class AppointmentRescheduleReviewViewModel extends AndroidViewModel {

    /**
     * Plain LiveData keeps the last result for observers that attach later, unlike the one-shot
     * SingleLiveEvent fields below.
     */
    private MutableLiveData<CreateAppointmentResultInfo> updatedAppointment = new MutableLiveData<>();
    private MutableLiveData<TeleKardiaApiDefaultResultInfo> rescheduleResult = new MutableLiveData<>();
    private SingleLiveEvent<Throwable> updateError = new SingleLiveEvent<>();
    private SingleLiveEvent<Throwable> rescheduleError = new SingleLiveEvent<Throwable>();
    private SingleLiveEvent<Boolean> updateComplete = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> rescheduleComplete = new SingleLiveEvent<>();
    private ServiceAccessor serviceAccessor;

    public AppointmentRescheduleReviewViewModel(Application application) {
        super(application);
        // Built once per view model from the session current at construction.
        serviceAccessor = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    public LiveData<TeleKardiaApiDefaultResultInfo> getRescheduleResult() {
        return rescheduleResult;
    }

    public SingleLiveEvent<Boolean> getRescheduleComplete() {
        return rescheduleComplete;
    }
    public SingleLiveEvent<Boolean> getUpdateComplete() {
        return updateComplete;
    }

    public LiveData<CreateAppointmentResultInfo> getUpdatedAppointment() {
        return updatedAppointment;
    }

    public SingleLiveEvent<Throwable> getRescheduleError() {
        return rescheduleError;
    }
    public SingleLiveEvent<Throwable> getUpdateError() {
        return updateError;
    }




    /**
     * A new repository is created for each call. On error the complete flag is set false before
     * the error, so an observer can dismiss progress before it shows the error.
     */
    public void rescheduleWithLock(String lockId) {
        ScheduleSlotApi api = serviceAccessor.getScheduleService();
        ScheduleRepository repo = new ScheduleRepository(api);
        repo.fetchDefaultResult(AppointmentManager.getInstance().getSession().getUserId(), lockId, new ApiCallback() {
            @Override
            public void onError(Throwable ex) {
                Logger2.tag("APPOINTMENT_RESCHEDULE").error("Response failed%s", ex.getLocalizedMessage());
                rescheduleComplete.setValue(false);
                rescheduleError.setValue(ex);
            }

            @Override
            public void onSuccess(TeleKardiaApiDefaultResultInfo result) {
                // A null result sets only the complete flag to false: no result and no error are
                // published.
                if (result != null){
                    Logger2.tag("APPOINTMENT_RESCHEDULE").debug("%s", result.getSuccess());
                    // The result is published even when its success flag is false; the complete
                    // flag carries that success flag.
                    rescheduleResult.setValue(result);
                    rescheduleComplete.setValue(result.getSuccess());
                } else {
                    rescheduleComplete.setValue(false);
                }

            }
        });
    }

    /**
     * Copies fields of the request held by WelnoNiaAppointment into an update request for the
     * given appointment id, using the device's time zone and with immediateAppointment always
     * false.
     */
    public void updateAppointment(String appointment_id, TelekardiaEnums.PaymentType paymentType) {
        AppointmentApi api = serviceAccessor.getConsultService();

        AppointmentApiClient client = new AppointmentApiClient(api);

        UpdateAppointmentRequestInfo request = new UpdateAppointmentRequestInfo();
        CreateAppointmentRequestInfo createRequest = WelnoNiaAppointment.getCurrentRequest();

        // This also writes the payment type into the shared current request, not only into the
        // update request built below.
        createRequest.setPaymentType(paymentType.getPaymentType());


        request.setPaymentType(paymentType.getPaymentType());
        request.setAppointmentChannelType(createRequest.getAppointmentChannelType());
        request.setAppointmentType(createRequest.getAppointmentType());
        request.setAvailabilityBlockId(createRequest.getAvailabilityBlockId());
        // Customer token and customer id are both set from the client token of
        // BraintreeTokenManager.
        request.setCustomerToken(BraintreeTokenManager.getInstance().getClientToken());
        request.setEndDateTime(createRequest.getEndDateTime());
        request.setImmediateAppointment(false);
        request.setLockId(createRequest.getLockId());
        request.setNonce(createRequest.getNonce());
        request.setPatientAppointmentId(appointment_id);
        request.setPhysicianId(createRequest.getPhysicianId());
        request.setStartDateTime(createRequest.getStartDateTime());
        request.setTeamId(createRequest.getTeamId());
        request.setTimeZoneOffset(AppUtils.getTimeZoneOffsetMinutes());
        request.setTimeZoneIdentifier(AppUtils.getTimeZoneId());
        request.setPhone(createRequest.getPhone());
        request.setCustomerId(BraintreeTokenManager.getInstance().getClientToken());
        request.setConsultationsCost(createRequest.getConsultationsCost());

        client.updateAppointmentDetails(AppointmentManager.getInstance().getSession().getUserId(), appointment_id, request, new CreateAppointmentCallback() {
            @Override
            public void onError(Throwable ex) {
                Logger2.tag("APPOINTMENT_RESCHEDULE").error("Response failed%s", ex.getLocalizedMessage());
                updateComplete.setValue(false);
                updateError.setValue(ex);
            }

            @Override
            public void onCreateAppointment(CreateAppointmentResultInfo result) {
                // A response with success false becomes an ApiErrorException built from its code;
                // here the error is set before the complete flag, the reverse of the order in
                // onError.
                if (!result.getSuccess()){
                    ApiErrorException error = new ApiErrorException(result.getCode());
                    updateError.setValue(error);
                    updateComplete.setValue(false);
                } else {
                    // The result is published before the complete flag, so an observer reacting to
                    // completion can already read updatedAppointment.
                    updatedAppointment.setValue(result);
                    updateComplete.setValue(true);
                }
            }
        });
    }
}
