/*
 * Supplies the add/edit medication form with drug name suggestions and with the unit and frequency
 * options of the shared health details. fetchDrugNames hands each lookup to a single background
 * thread through the app's data source and posts the resulting names to a LiveData that the form
 * observes. The option methods convert between display texts and ids by scanning copies of the
 * shared lists, so the form can show texts and store ids.
 */
package com.evdabex.telekardia.ui.intakeform.medications;

import app.attrs.DrugListener;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.network.intake.TCDrug;
import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HealthDetailsMedicatonsAddEditViewModel extends AndroidViewModel {
    /**
     * Receives results from the background thread through postValue; it holds no value until the
     * first lookup finishes.
     */
    private MutableLiveData<List<String>> drugNamesLiveData = new MutableLiveData<>();
    /**
     * One thread runs lookups one at a time in the order requested, so a later keystroke's lookup
     * starts only after the earlier one ends.
     */
    private final ExecutorService drugLookupExecutor = Executors.newSingleThreadExecutor();

    public HealthDetailsMedicatonsAddEditViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // Stops accepting new lookups; tasks already queued still run and may post after clearing.
        drugLookupExecutor.shutdown();
        super.onCleared();
    }

// Looks up drug names matching the typed text on a background thread
    public void fetchDrugNames(String incompleteDrugName) {
        // Does nothing when no data source is set, so no suggestions appear.
        if (AppointmentManager.getInstance().getDataSource() != null) {
            DrugListener drugNamesListener;

            try {
                // The data source must implement DrugListener; otherwise a ClassCastException with
                // a clearer message is thrown on the calling thread.
                drugNamesListener = (DrugListener) AppointmentManager.getInstance().getDataSource();
            } catch (ClassCastException e) {
                throw new ClassCastException(AppointmentManager.getInstance().getDataSource().toString()
                        + " must implement TeleKardiaInterfaces.TKIntakeDrugNamesListener ");
            }
            if (drugNamesListener != null) {
                drugLookupExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread, so fetchDrugs may block without freezing the
                        // form.
                        List<TCDrug> drugsResult = drugNamesListener.fetchDrugs(incompleteDrugName);

                        List<String> drugNames = new ArrayList<>();

                        // A null or empty result posts an empty list, which clears the shown
                        // suggestions.
                        if (drugsResult != null && !drugsResult.isEmpty()) {

                            for (TCDrug drug : drugsResult) {
                                drugNames.add(drug.getName());
                            }
                        }

                        // postValue can be called off the main thread; if several results are
                        // posted before the main thread handles them, only the last is delivered.
                        drugNamesLiveData.postValue(drugNames);
                    }
                });
            }
        }
    }

    public LiveData<List<String>> getDrugNames() {
        return drugNamesLiveData;
    }

    /**
     * Texts come in the order of the shared list, which is the same list getFrequencyId searches.
     */
    public ArrayList<String> getFrequencyValues() {
        return toStringList(new ArrayList<>(WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getFrequencies()));
    }

    /**
     * Returns the value of the first item whose id equals the given one, or empty text when none
     * does or the id is null.
     */
    public String getFrequencyValue(Integer id) {
        List<WelnoNiaDropDownListItem> freqsCopy = new ArrayList<WelnoNiaDropDownListItem>(WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getFrequencies());

        for (WelnoNiaDropDownListItem item : freqsCopy) {
            if (item.getId().equals(id)) {
                return item.getValue();
            }
        }

        return "";
    }

    public ArrayList<String> getUnitValues() {
        return toStringList(new ArrayList<>(WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getUnits()));
    }

    public String getUnitValue(Integer id) {
        List<WelnoNiaDropDownListItem> unitsCopy = new ArrayList<WelnoNiaDropDownListItem>(WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getUnits());

        for (WelnoNiaDropDownListItem item : unitsCopy) {
            if (item.getId().equals(id)) {
                return item.getValue();
            }
        }

        return "";
    }

    /**
     * Uses an exact, case-sensitive match on the display text; no match, including empty text,
     * returns 0.
     */
    public int getUnitId(String name) {
        List<WelnoNiaDropDownListItem> unitsCopy = new ArrayList<WelnoNiaDropDownListItem>(WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getUnits());

        for (WelnoNiaDropDownListItem item : unitsCopy) {
            if (item.getValue().equals(name)) {
                return item.getId();
            }
        }

        return 0;
    }

    public int getFrequencyId(String name) {
        List<WelnoNiaDropDownListItem> freqsCopy = new ArrayList<WelnoNiaDropDownListItem>(WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getFrequencies());

        for (WelnoNiaDropDownListItem item : freqsCopy) {
            if (item.getValue().equals(name)) {
                return item.getId();
            }
        }

        return 0;
    }

// Obtain a string list of values from a list of value/id pairs
    private ArrayList<String> toStringList(ArrayList<WelnoNiaDropDownListItem> list) {
        ArrayList<String> shortValues = new ArrayList<>();

        for (WelnoNiaDropDownListItem item : list) {
            shortValues.add(item.getValue());
        }

        return shortValues;
    }
}
