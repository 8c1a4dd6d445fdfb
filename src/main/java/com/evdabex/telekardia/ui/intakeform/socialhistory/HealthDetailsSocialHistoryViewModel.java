/*
 * Holds the social history selections for the intake screen and sends them to the server.
 * getSocialHistory gives the fragment a new list built from the entries in WelnoNiaAppointment's
 * health details, and setSocialHistory puts a list back there with no network call.
 * saveSocialHistory sends only the social history part through updateIntakeDetails, and writes the
 * list to WelnoNiaAppointment only after the response reports success. Outcomes come back through
 * two SingleLiveEvent fields that the fragment observes.
 */
package com.evdabex.telekardia.ui.intakeform.socialhistory;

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
import com.evdabex.telekardia.models.network.intake.WelnoNiaSocialHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import app.util2.SingleLiveEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the social history list on the health details held by WelnoNiaAppointment,
 * and carries save results as error and success events.
 */
public class HealthDetailsSocialHistoryViewModel extends AndroidViewModel {

    private Application application;
    private ServiceAccessor repository;
    /**
     * Set from the callback when the call fails or the response reports no success; a success puts
     * true into successLiveData instead.
     */
    private SingleLiveEvent<Throwable> errorLiveData = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> successLiveData = new SingleLiveEvent<>();

    public HealthDetailsSocialHistoryViewModel(Application application) {
        super(application);
        this.application = application;
        // The service accessor is built from the session held at construction time, while the
        // access token is read from AppointmentManager again at each save.
        this.repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /**
     * Builds a new ArrayList of getCloned results in the same order, so adding to or removing from
     * the returned list leaves the source list unchanged. A null source throws
     * NullPointerException in the loop.
     */
    private List<WelnoNiaSocialHistoryInfo> cloneList(List<WelnoNiaSocialHistoryInfo> list) {
        List<WelnoNiaSocialHistoryInfo> cloned = new ArrayList<>();
        for (WelnoNiaSocialHistoryInfo h: list) {
            cloned.add ((WelnoNiaSocialHistoryInfo)h.getCloned());
        }
        return cloned;
    }

    public SingleLiveEvent<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public List<WelnoNiaSocialHistoryInfo> getSocialHistory() {
        return cloneList(WelnoNiaAppointment.getHealthDetailsInfo().getSocialHistoryInfoList());
    }

    public SingleLiveEvent<Boolean> getSuccessLiveData() {
        return successLiveData;
    }

    /**
     * Replaces the stored list with the given one without contacting the server.
     */
    public void setSocialHistory(List<WelnoNiaSocialHistoryInfo>  socialhistory) {
        WelnoNiaAppointment.getHealthDetailsInfo().setSocialHistoryInfoList(socialhistory);
    }

    /**
     * A fresh WelnoNiaHealthDetailsInfo carries only the social history, and only that part of
     * the request is set as data. It goes through updateIntakeDetails.
     */
    public void saveSocialHistory(String appointmentId, final List<WelnoNiaSocialHistoryInfo> socialhistory) {
        AppointmentApi consultService = repository.getConsultService();
        AppointmentApiClient consultClient = new AppointmentApiClient(consultService);
        WelnoNiaHealthDetailsInfo healthDetailsInfo = new WelnoNiaHealthDetailsInfo();
        healthDetailsInfo.setSocialHistoryInfoList(socialhistory);
        WelnoNiaUpdateHealthDetailsRequestInfo requestInfo = new WelnoNiaUpdateHealthDetailsRequestInfo(healthDetailsInfo);
        WelnoNiaIntakeFormRequestInfo info = new WelnoNiaIntakeFormRequestInfo();
        info.setData(requestInfo.getSocialHistory());

        consultClient.updateIntakeDetails(AppointmentManager.getInstance().getSession().getAccessToken(), appointmentId, info, new NotesCallback() {
            @Override
            public void onError(Throwable e) {
                errorLiveData.setValue(e);
            }

            @Override
            public void onNotesResult(TeleKardiaApiDefaultResultInfo result) {
                // Only a successful result updates the stored list. After an error or a failure
                // code, the health details keep their earlier social history while the fragment
                // shows the error.
                if (result.getSuccess()) {
                    WelnoNiaAppointment.getHealthDetailsInfo().setSocialHistoryInfoList(socialhistory);
                    successLiveData.setValue(true);
                } else {
                    // A response that arrives but reports no success becomes an ApiErrorException
                    // with its code, so the fragment handles both kinds of failure through one
                    // error event.
                    errorLiveData.setValue(new ApiErrorException(result.getCode()));
                }
            }
        });
    }
}
