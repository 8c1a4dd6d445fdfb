/*
 * Loads appointment costs through the consult service and exposes the outcome as single-fire
 * events for the information screen. fetchCost emits loading true then the cost on success, or
 * loading false then the throwable on error. It uses setValue, so the callback has to arrive on
 * the main thread. loadCount posts the session's consultation count, which may be null.
 */
package com.evdabex.telekardia.ui.information;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import app.api.AppointmentApi;
import app.api.AppointmentCostCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.AppointmentCostResultInfo;
import app.util2.SingleLiveEvent;

import logging.Logger2;

public class TeleConsultationInformationViewModel extends AndroidViewModel {
    private final ServiceAccessor repository;

    private final SingleLiveEvent<AppointmentCostResultInfo> costData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer> countData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> loadingData = new SingleLiveEvent<>();
    private final SingleLiveEvent<Throwable> errorData = new SingleLiveEvent<>();

    public TeleConsultationInformationViewModel(Application application) {
        super(application);
        repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    public void fetchCost() {
        AppointmentApi service = repository.getConsultService();
        new AppointmentApiClient(service).getAppointmentCosts(new AppointmentCostCallback() {
            @Override
            public void onError(Throwable throwable) {
                // Loading false is set before the error, so the fragment schedules its progress
                // dismissal before showing the error dialog.
                loadingData.setValue(false);
                errorData.setValue(throwable);

                Logger2.tag("FETCH_COST").d(throwable.getLocalizedMessage());
            }

            @Override
            public void onAppointmentCost(AppointmentCostResultInfo result) {
                // True is emitted before the cost, so the dismissal timer starts before the screen
                // is filled.
                loadingData.setValue(true);
                costData.setValue(result);
            }
        });
    }

    public SingleLiveEvent<AppointmentCostResultInfo> getCostData() {
        return costData;
    }

    public SingleLiveEvent<Boolean> getLoadingData() {
        return loadingData;
    }

    public void loadCount() {
        Integer count = AppointmentManager.getInstance().getSession().getConsultationCount();
        // postValue delivers later on the main thread, so this can run on any thread.
        countData.postValue(count);
    }

    public SingleLiveEvent<Integer> getCountData() {
        return countData;
    }

    public SingleLiveEvent<Throwable> getErrorData() {
        return errorData;
    }
}
