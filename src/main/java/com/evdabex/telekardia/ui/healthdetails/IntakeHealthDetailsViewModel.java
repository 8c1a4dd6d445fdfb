/*
 * Supplies the health-details screen with data from two sources: details stored through
 * HealthDetailsRepository, and the result of a schedule call made through ScheduleRepository for
 * the current session's user. The constructor reads the session from AppointmentManager, so a
 * session must exist before the view model is created. Server outcomes reach observers through
 * resultData and through two SingleLiveEvent objects, one for saving status and one for errors.
 */
package com.evdabex.telekardia.ui.healthdetails;

import app.data.HealthDetailsRepository;

import app.appointment.api.ScheduleRepository;
import app.appointment.api.ServiceAccessor;

import app.api.ApiCallback;
import app.api.ScheduleSlotApi;

import logging.Logger2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.entity.IntakeHealthDetailsModel;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import app.util2.SingleLiveEvent;

public class IntakeHealthDetailsViewModel extends AndroidViewModel {
    /**
     * Plain MutableLiveData keeps its last value, so a later observer receives the most recent
     * result at once.
     */
    private MutableLiveData<TeleKardiaApiDefaultResultInfo> resultData = new MutableLiveData<>();
    private SingleLiveEvent<Boolean> savingStatus = new SingleLiveEvent<>();
    private SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();
    private ServiceAccessor api;
    private HealthDetailsRepository detailsRepository;
    private LiveData<IntakeHealthDetailsModel> detailsData;

    public IntakeHealthDetailsViewModel(@NonNull Application application) {
        super(application);
        // The service accessor is bound to the session present at construction.
        api = new ServiceAccessor(AppointmentManager.getInstance().getSession());
        detailsRepository = new HealthDetailsRepository(application);
        // Fetched once here; every getDetailsData call returns this same LiveData object.
        detailsData = detailsRepository.getHealthDetails();
    }

    public LiveData<TeleKardiaApiDefaultResultInfo> getResultData() {
        return resultData;
    }

    public SingleLiveEvent<Throwable> getErrorEvent() {
        return errorEvent;
    }

    public LiveData<IntakeHealthDetailsModel> getDetailsData() {
        return detailsData;
    }

    public SingleLiveEvent<Boolean> getSavingStatus() {
        return savingStatus;
    }

    /**
     * Releases the given lock through fetchDefaultResult, for the current session's patient.
     */
    public void lockSchedule(String lockId) {
        ScheduleSlotApi apiService = api.getScheduleService();
        // The user id is read from the session at call time.
        new ScheduleRepository(apiService).fetchDefaultResult(AppointmentManager.getInstance().getSession().getUserId(), lockId, new ApiCallback() {
            @Override
            public void onError(Throwable t) {
                // setValue must be called on the main thread, so the callback is expected there.
                // savingStatus is set before errorEvent, so the progress dialog is dismissed
                // before the error is reported.
                Logger2.error("Response failed%s", t.getLocalizedMessage());
                savingStatus.setValue(false);
                errorEvent.setValue(t);
            }

            @Override
            public void onSuccess(TeleKardiaApiDefaultResultInfo resultInfo) {
                // A null result sets only savingStatus to false and leaves resultData untouched.
                // resultData is set before savingStatus, and a null success value is passed
                // through as it is.
                if (resultInfo != null) {
                    Boolean success = resultInfo.getSuccess();
                    Logger2.debug("%s", success);
                    resultData.setValue(resultInfo);
                    savingStatus.setValue(success);
                } else {
                    savingStatus.setValue(false);
                }
            }
        });
    }

    public void saveDetails(IntakeHealthDetailsModel detailsModel) {
        // deleteAll runs before insert, so a save replaces earlier stored entries rather than
        // adding beside them.
        detailsRepository.deleteAll();
        detailsRepository.insert(detailsModel);
    }

}
