/*
 * Keeps the surgical history selections for the intake screen and saves them remotely.
 * getSurgicalHistory returns a new list built from WelnoNiaAppointment's health details, and
 * setSurgicalHistory writes a list back without any request. saveSurgicalHistory sends only the
 * surgical history part through saveIntakeForm and updates WelnoNiaAppointment only after a
 * successful response. The fragment learns the outcome from the error and success SingleLiveEvent
 * fields.
 */
package com.evdabex.telekardia.ui.intakeform.surgicalhistory;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import app.api.AppointmentApi;
import app.api.NotesCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaIntakeFormRequestInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSurgicalHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import app.util2.SingleLiveEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the surgical history list on WelnoNiaAppointment's health details, and
 * reports save results through error and success events.
 */
public class HealthDetailsSurgicalHistoryViewModel extends AndroidViewModel {

    private Application application;
    private ServiceAccessor repository;
    /**
     * Receives either the callback's Throwable or an ApiErrorException built from a non-success
     * response code.
     */
    private SingleLiveEvent<Throwable> errorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> successLiveData = new SingleLiveEvent<>();

    public HealthDetailsSurgicalHistoryViewModel(Application application) {
        super(application);
        this.application = application;
        // Built once from the session current at construction; each save reads a fresh access
        // token from AppointmentManager.
        this.repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /**
     * Returns a new ArrayList of getCloned results in source order, so structural changes to it
     * leave the stored list alone. The loop throws NullPointerException on a null source.
     */
    private List<WelnoNiaSurgicalHistoryInfo> cloneList(List<WelnoNiaSurgicalHistoryInfo> list) {
        List<WelnoNiaSurgicalHistoryInfo> cloned = new ArrayList<>();
        for (WelnoNiaSurgicalHistoryInfo h: list) {
            cloned.add ((WelnoNiaSurgicalHistoryInfo)h.getCloned());
        }
        return cloned;
    }

    public SingleLiveEvent<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public List<WelnoNiaSurgicalHistoryInfo> getSurgicalHistory() {
        return cloneList(WelnoNiaAppointment.getHealthDetailsInfo().getSurgicalHistoryInfoList());
    }

    public SingleLiveEvent<Boolean> getSuccessLiveData() {
        return successLiveData;
    }

    /**
     * Replaces the stored list directly; no server call and no event.
     */
    public void setSurgicalHistory(List<WelnoNiaSurgicalHistoryInfo> surgicalhistory) {
        WelnoNiaAppointment.getHealthDetailsInfo().setSurgicalHistoryInfoList(surgicalhistory);
    }

    /**
     * A fresh WelnoNiaHealthDetailsInfo carries only the surgical history, and only that part of
     * the request is set as data before it goes to saveIntakeForm.
     */
    public void saveSurgicalHistory(String appointmentId, final List<WelnoNiaSurgicalHistoryInfo> surgicalhistory) {
        AppointmentApi consultService = repository.getConsultService();
        AppointmentApiClient consultClient = new AppointmentApiClient(consultService);
        WelnoNiaHealthDetailsInfo healthDetailsInfo = new WelnoNiaHealthDetailsInfo();
        healthDetailsInfo.setSurgicalHistoryInfoList(surgicalhistory);
        WelnoNiaUpdateHealthDetailsRequestInfo requestInfo = new WelnoNiaUpdateHealthDetailsRequestInfo(healthDetailsInfo);
        WelnoNiaIntakeFormRequestInfo info = new WelnoNiaIntakeFormRequestInfo();
        info.setData(requestInfo.getSurgicalHistory());

        consultClient.saveIntakeForm(AppointmentManager.getInstance().getSession().getAccessToken(), appointmentId, info, new NotesCallback() {
            @Override
            public void onError(Throwable e) {
                errorLiveData.setValue(e);
            }

            @Override
            public void onNotesResult(TeleKardiaApiDefaultResultInfo result) {
                // The stored list changes only on success, so a failed save leaves the previous
                // surgical history in place.
                if (result.getSuccess()) {
                    WelnoNiaAppointment.getHealthDetailsInfo().setSurgicalHistoryInfoList(surgicalhistory);
                    successLiveData.setValue(true);
                } else {
                    // A response that arrives but reports no success is wrapped with its code, so
                    // both failure kinds come through the same error event.
                    errorLiveData.setValue(new ApiErrorException(result.getCode()));
                }
            }
        });
    }
}
