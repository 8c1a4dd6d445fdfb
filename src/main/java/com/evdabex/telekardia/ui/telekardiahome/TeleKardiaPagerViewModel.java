/*
 * Holds the appointment-list state for the TeleKardia home pager. loadAppointments asks the
 * appointment service for the session user's scheduled appointments and publishes the list, a
 * success flag and any failure through LiveData fields that the UI reads via the getters. Session,
 * user id and the data source used by isLoggedIn all come from the AppointmentManager singleton at
 * call time. The ServiceAccessor is built once in the constructor, so loadAppointments relies on
 * the constructor having run against an active session.
 */
package com.evdabex.telekardia.ui.telekardiahome;

import data.DataSource;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import app.api.AppointmentApi;
import app.api.ScheduledAppointmentsCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.dbroom.TeleKardiaDatabase;
import com.evdabex.telekardia.models.network.GetAppointmentRequestInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.ScheduledAppointmentResultInfo;
import com.evdabex.telekardia.models.network.intake.TCDrug;
import app.util2.SingleLiveEvent;

import logging.Logger2;

import java.util.List;

public class TeleKardiaPagerViewModel extends AndroidViewModel {

    private Application application;
    
    private ServiceAccessor repository;
    private DataSource dataSource;


    /**
     * Only this class writes these fields, and the getters expose them typed as LiveData;
     * appointments is set to null when the service returns no result.
     */
    private MutableLiveData<List<ScheduledAppointmentInfo>> appointments = new MutableLiveData<>();
    private MutableLiveData<ScheduledAppointmentInfo> appointment = new MutableLiveData<>();
    private MutableLiveData<Boolean> success = new MutableLiveData<>();
    private SingleLiveEvent<Throwable> errors = new SingleLiveEvent<>();

    private MutableLiveData<TCDrug[]> drugsSource = new MutableLiveData<>();
    /**
     * drugs and drugsSource are the same object, so anything set on drugsSource reaches observers
     * of drugs while callers cannot write to it.
     */
    public LiveData<TCDrug[]> drugs = drugsSource;


    private MutableLiveData<String> countText = new MutableLiveData<>();
    private LiveData<String> labelB;
    private LiveData<String> labelA;
    private DataSource store;

    public TeleKardiaPagerViewModel(Application application) {
        super(application);

        this.application = application;

        // The returned database instance is discarded, so this line matters only for whatever
        // initialisation getInstance performs on first use.
        TeleKardiaDatabase.getInstance(application);

        // Bound to the session current at construction; every request in loadAppointments obtains
        // its service from this accessor.
        repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());

        dataSource = new DataSource(application);
        labelA = dataSource.getLabelA();
        labelB = dataSource.getLabelB();

        store = new DataSource(application);
    }


    public void loadAppointments() {

        AppointmentApi consultService = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(consultService);
        
        GetAppointmentRequestInfo requestInfo = new GetAppointmentRequestInfo();
        // The request body is a fresh, unfilled GetAppointmentRequestInfo; the user id is read
        // from the session at the moment of the call.
        apiClient.getScheduledAppointments(AppointmentManager.getInstance().getSession().getUserId(), requestInfo, new ScheduledAppointmentsCallback() {
            @Override
            public void onScheduledAppointments(ScheduledAppointmentResultInfo resultInfo) {
                // A null response is handled like a failure: the list becomes null and success
                // false, but no error event is emitted.
                if (resultInfo != null) {
                    Boolean aBoolean = resultInfo.getSuccess();
                    Logger2.tag("all_appointments").info("%s", aBoolean);

                    List<ScheduledAppointmentInfo> result = resultInfo.getResult().getAppointments();
                    appointments.postValue(result);
                    success.postValue(aBoolean);
                } else {
                    appointments.postValue(null);
                    success.postValue(false);
                }

                // Runs after both branches of a delivered response, but not from onError, so the
                // count text changes only when a response arrives.
                updateCount();
            }

            @Override
            public void onError(Throwable throwable) {
                // success is posted before the error event, and appointments keeps its last value
                // on failure.
                success.postValue(false);
                errors.postValue(throwable);

                Logger2.tag("ALL_APPOINTMENTS_FAILED").debug("Response failed%s", throwable.getLocalizedMessage());
            }
        });
    }

    public LiveData<String> getCountText() {
        return countText;
    }

    public void updateCount() {
        // Publishes the session timeout as decimal text, for example a timeout of 30 becomes "30".
        countText.setValue(String.valueOf(AppointmentManager.getInstance().getSession().getSessionTimeout()));
    }

    public LiveData<List<ScheduledAppointmentInfo>> getAppointments() {
        return appointments;
    }

    public SingleLiveEvent<Throwable> getErrors() {
        return errors;
    }

    public LiveData<Boolean> getSuccess() {
        return success;
    }

    // treated as logged in when no data source is available
    public boolean isLoggedIn() {
        if (AppointmentManager.getInstance().getDataSource() != null) {
            // With a data source present, the result is its appointments-enabled flag, so a
            // disabled flag reads as not logged in.
            return AppointmentManager.getInstance().getDataSource().isAppointmentsEnabled();
        }
        return true;
    }

    public void refresh() {
        // Delegates entirely to the session's logout; none of this view model's LiveData is
        // cleared here.
        AppointmentManager.getInstance().getSession().logout();
    }
}
