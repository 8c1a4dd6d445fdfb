/*
 * Passes add, update and delete straight to SymptomRepository and exposes the repository's symptom
 * LiveData, which is fetched once when the view model is created.
 */
package com.evdabex.telekardia.ui.symptom;

import repository.SymptomRepository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.models.entity.IntakeSymptomsModel;

import java.util.List;

public class SymptomsAddEditViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> savedLiveData = new MutableLiveData<>();
    private SymptomRepository repository;
    private LiveData<List<IntakeSymptomsModel>> symptomsLiveData;

    public SymptomsAddEditViewModel(@NonNull Application application) {
        super(application);
        repository = new SymptomRepository(application);
        // Taken once here, so every call to getSymptoms returns the same LiveData instance and
        // observers keep receiving the repository's updates.
        symptomsLiveData = repository.getSymptoms();
    }

    public void addSymptom(IntakeSymptomsModel symptom) {
        repository.insertSymptom(symptom);
    }
    public void deleteSymptom(int id) {
        repository.deleteSymptom(id);
    }
    public LiveData<List<IntakeSymptomsModel>> getSymptoms() {
        return symptomsLiveData;
    }
    public void updateSymptom(IntakeSymptomsModel symptom) {
        repository.updateSymptom(symptom);
    }

}
