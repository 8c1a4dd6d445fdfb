/*
 * Loads the symptom list for the session user through AppointmentApiClient and publishes the
 * outcome to LiveData for IntakeSymptomsFragment. loadSymptoms picks either the full list or a
 * search by text. Both paths handle responses the same way: a successful response posts its list,
 * and an unsuccessful one or a transport error posts a Throwable to the error stream. A
 * SymptomRepository is opened in the constructor and closed only by release.
 */
package com.evdabex.telekardia.ui.symptom;

import repository.SymptomRepository;

import app.api.AppointmentApi;
import app.api.SymptomListCallback;
import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.intake.SymptomListResponseInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSymptomInfo;
import app.util2.SingleLiveEvent;

import java.util.List;

public class IntakeSymptomsViewModel extends AndroidViewModel {
    private MutableLiveData<List<WelnoNiaSymptomInfo>> symptomsLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> completionLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> successLiveData = new MutableLiveData<>();
    private ServiceAccessor clientProvider;
    private SymptomRepository repository;
    /**
     * Receives both transport errors and unsuccessful responses wrapped as Throwables;
     * IntakeSymptomsFragment observes it through getErrors.
     */
    private SingleLiveEvent<Throwable> errorLiveData = new SingleLiveEvent<>();


    /**
     * The ServiceAccessor is built from the session present at construction, so later calls use
     * that session even if the manager's session changes.
     */
    public IntakeSymptomsViewModel(@NonNull Application application) {
        super(application);
        repository = new SymptomRepository(application);
        clientProvider = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    /**
     * Builds a new API client for each call and asks for every symptom of the current user. The
     * callbacks use setValue, which LiveData only allows on the main thread, so the client must
     * call back there.
     */
    private void loadAllSymptoms(){
        String userId = AppointmentManager.getInstance().getSession().getUserId();
        AppointmentApi clientService = clientProvider.getConsultService();
        AppointmentApiClient appointmentApiClient = new AppointmentApiClient(clientService);
        appointmentApiClient.getSymptoms(userId, new SymptomListCallback() {
            @Override
            public void onSymptomList(SymptomListResponseInfo listResponseInfo) {
                if (listResponseInfo.getSuccess()) {
                    successLiveData.setValue(true);
                    symptomsLiveData.setValue(listResponseInfo.getSymptomInfoList());
                }else {
                    successLiveData.setValue(false);
                    // An unsuccessful response carries only a message, so it is wrapped in a plain
                    // Throwable; the fragment then shows its generic error dialog for it.
                    Throwable error = new Throwable(listResponseInfo.getMessage());
                    errorLiveData.setValue(error);
                }
            }

            @Override
            public void onError(Throwable error) {
                successLiveData.setValue(false);
                errorLiveData.setValue(error);
            }
        });
    }

    /**
     * Same flow as loadAllSymptoms, but the search text is passed to the client so the server
     * returns only matching symptoms.
     */
    private void searchSymptoms(String searchText){
        String userId = AppointmentManager.getInstance().getSession().getUserId();
        AppointmentApi clientService = clientProvider.getConsultService();
        AppointmentApiClient appointmentApiClient = new AppointmentApiClient(clientService);
        appointmentApiClient.getSymptoms(userId, searchText, new SymptomListCallback() {
            @Override
            public void onSymptomList(SymptomListResponseInfo listResponseInfo) {
                if (listResponseInfo.getSuccess()) {
                    successLiveData.setValue(true);
                    symptomsLiveData.setValue(listResponseInfo.getSymptomInfoList());
                }else {
                    successLiveData.setValue(false);
                    Throwable error = new Throwable(listResponseInfo.getMessage());
                    errorLiveData.setValue(error);
                }
            }

            @Override
            public void onError(Throwable error) {
                successLiveData.setValue(false);
                errorLiveData.setValue(error);
            }
        });
    }

    /**
     * Closes the repository opened in the constructor; nothing here calls it automatically.
     */
    public void release() {
        repository.close();
    }

    public LiveData<List<WelnoNiaSymptomInfo>> getSymptoms() {
        return symptomsLiveData;
    }

    /**
     * true searches with the query; false loads the full list and ignores the query.
     */
    public void loadSymptoms(boolean searchSymptoms, String query){
       if (searchSymptoms){
           searchSymptoms(query);
       }else {
           loadAllSymptoms();
       }
    }

    public SingleLiveEvent<Throwable> getErrors(){
        return errorLiveData;
    }
}
