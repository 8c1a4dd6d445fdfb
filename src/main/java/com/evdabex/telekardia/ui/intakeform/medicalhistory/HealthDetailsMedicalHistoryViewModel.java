/*
 * The view model reads, stores and uploads the medical history list held in WelnoNiaAppointment's
 * health details. getMedicalHistory returns clones, so the screen can edit freely. saveLocally
 * replaces the stored list at once, while uploadMedicalHistory replaces it only after the server
 * reports success. Outcomes reach the fragment through two SingleLiveEvent fields. saveResult
 * receives true on success. errors receives either the callback's throwable or an
 * ApiErrorException built from the result code.
 */
package com.evdabex.telekardia.ui.intakeform.medicalhistory;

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
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicalHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import app.util2.SingleLiveEvent;

import java.util.ArrayList;
import java.util.List;

public class HealthDetailsMedicalHistoryViewModel extends AndroidViewModel {
    private Application application;
    private ServiceAccessor repository;
    private SingleLiveEvent<Throwable> errors = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> saveResult = new SingleLiveEvent<>();

    public HealthDetailsMedicalHistoryViewModel(Application application) {
        super(application);
        this.application = application;
        // Built once from the session current at construction; the access token is read again for
        // each upload.
        this.repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /**
     * Clones each item with getCloned, so toggles on the returned list leave the stored objects
     * unchanged until a save; an empty input gives an empty list.
     */
    private List<WelnoNiaMedicalHistoryInfo> copyList(List<WelnoNiaMedicalHistoryInfo> toCopy) {
        List<WelnoNiaMedicalHistoryInfo> result = new ArrayList<>();
        for (WelnoNiaMedicalHistoryInfo item : toCopy) {
            result.add((WelnoNiaMedicalHistoryInfo)item.getCloned());
        }

        return result;
    }

    public SingleLiveEvent<Throwable> getErrors() {
        return errors;
    }

    public List<WelnoNiaMedicalHistoryInfo> getMedicalHistory() {
        List<WelnoNiaMedicalHistoryInfo> list =
                WelnoNiaAppointment.getHealthDetailsInfo().getMedicalHistoryInfoList();
        return copyList(list);
    }

    public SingleLiveEvent<Boolean> getSaveResult() {
        return saveResult;
    }

    public void saveLocally(List<WelnoNiaMedicalHistoryInfo> list) {
        // Stores the given list reference itself, so later edits to that list also reach the
        // stored health details.
        WelnoNiaAppointment.getHealthDetailsInfo().setMedicalHistoryInfoList(list);
    }

    public void uploadMedicalHistory(String appointmentId, List<WelnoNiaMedicalHistoryInfo> list) {
        AppointmentApi service = repository.getConsultService();
        AppointmentApiClient apiClient = new AppointmentApiClient(service);
        // The list is wrapped in a new health details object only to build the request; just its
        // medical history part becomes the form data.
        WelnoNiaHealthDetailsInfo healthDetailsInfo = new WelnoNiaHealthDetailsInfo();
        healthDetailsInfo.setMedicalHistoryInfoList(list);
        WelnoNiaUpdateHealthDetailsRequestInfo requestInfo =
                    new WelnoNiaUpdateHealthDetailsRequestInfo(healthDetailsInfo);

        WelnoNiaIntakeFormRequestInfo formRequestInfo =
                new WelnoNiaIntakeFormRequestInfo();
        formRequestInfo.setData(requestInfo.getMedicalHistory());

        String token = AppointmentManager.getInstance().getSession().getAccessToken();
        apiClient.submitIntakeForm(
                token,
                appointmentId,
                formRequestInfo,
                new NotesCallback() {
                    @Override
                    public void onError(Throwable t) {
                        errors.setValue(t);
                    }

                    @Override
                    public void onNotesResult(TeleKardiaApiDefaultResultInfo result) {
                        // The stored list is replaced only on success, so a failed upload leaves
                        // the local data as it was.
                        if (result.getSuccess()) {
                            WelnoNiaAppointment.getHealthDetailsInfo()
                                    .setMedicalHistoryInfoList(list);
                            saveResult.setValue(true);
                        } else {
                            // Carries the server's result code so the fragment's error handling
                            // can report it.
                            ApiErrorException exception =
                                    new ApiErrorException(result.getCode());

                            errors.setValue(exception);
                        }
                    }
                });
    }
}
