/*
 * Backs the medication list screen by reading and writing the medications section of the shared
 * health details held by WelnoNiaAppointment. It turns medication entries into two-value list
 * items by looking up unit and frequency ids in the shared option lists. It also joins selected
 * allergy ids into display text and hands out copies of the option and allergy lists.
 * submitHealthDetails sends the medications part of a health details object to the server and,
 * only on success, stores it as the shared section; outcomes reach observers through the success
 * and error events.
 */
package com.evdabex.telekardia.ui.intakeform.medications;

import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;

import app.api.AppointmentApi;
import app.api.NotesCallback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.HealthDetailsMedicationIntake;
import com.evdabex.telekardia.models.WelnoNiaAppointment;
import com.evdabex.telekardia.models.WelnoNiaBasicListItem;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaIntakeFormRequestInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationAllergyInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationsListInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaUpdateHealthDetailsRequestInfo;
import app.util2.SingleLiveEvent;
import com.evdabex.telekardia.utils.ApiErrorException;

import java.util.ArrayList;
import java.util.List;

// A view model for medications list. Provides functionality needed for list of medication
//   info entries, and their allergies.
//   Holds error and success events
public class HealthDetailsMedicationsListViewModel extends AndroidViewModel {
    private Application application;
    /**
     * Built once from the session current at construction, and asked for the consult service on
     * each submit.
     */
    private ServiceAccessor repository;

    /**
     * Set from the network callback with either the thrown error or an ApiErrorException holding
     * the server's result code.
     */
    private SingleLiveEvent<Throwable> errorEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Boolean> successEvent = new SingleLiveEvent<>();

    public HealthDetailsMedicationsListViewModel(Application application) {
        super(application);

        this.application = application;

        repository = new ServiceAccessor(AppointmentManager.getInstance().getSession());
    }

    public String getAllergyReaction() {
        return WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getAllergies().getReaction();
    }

    /**
     * Returns a copy, so callers can change it without altering the shared list.
     */
    public List<WelnoNiaDropDownListItem> getAllergicMedications() {
        return copyList( WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getAllergicMedications());
    }

// Return a list of info entries as a list of basic items
    public List<WelnoNiaBasicListItem> buildBasicItems(List<WelnoNiaMedicationInfo> list) {
        List<WelnoNiaBasicListItem> items = new ArrayList<>();

        // A null list yields an empty result rather than an error.
        if (list == null) {
            return items;
        }

        String unit;
        String name;
        String freq;
        String value;

        // For each entry, the title is the name, dose text and unit text joined by single spaces,
        // and the frequency text is the second value. An unknown unit or frequency id becomes
        // empty text, which leaves a trailing space on the title.
        for (WelnoNiaMedicationInfo medInfo : list) {
            unit = lookupValue(medInfo.getUnit(), WelnoNiaAppointment
                    .getHealthDetailsInfo().getMedicationsListInfo().getUnits());
            name = medInfo.getName();
            value = name + " " + medInfo.getFormattedDoseValue() + " " + unit;
            freq = lookupValue(medInfo.getFrequency(), WelnoNiaAppointment
                    .getHealthDetailsInfo().getMedicationsListInfo().getFrequencies());

            items.add(new WelnoNiaBasicListItem(value, freq));
        }

        return items;
    }

// Return items of name and dose with unit, without frequency
    public List<WelnoNiaBasicListItem> buildBasicItemsWithUnit(List<WelnoNiaMedicationInfo> list) {
        List<WelnoNiaBasicListItem> items = new ArrayList<>();

        if (list == null) {
            return items;
        }

        String unit;
        String name;
        String value;

        for (WelnoNiaMedicationInfo medInfo : list) {
            unit = lookupValue(medInfo.getUnit(), WelnoNiaAppointment
                    .getHealthDetailsInfo().getMedicationsListInfo().getUnits());
            name = medInfo.getName();

            // Unlike buildBasicItems, the name is the title here and dose plus unit form the
            // second value.
            value = medInfo.getFormattedDoseValue() + " " + unit;

            items.add(new WelnoNiaBasicListItem(name, value));
        }

        return items;
    }

    public WelnoNiaMedicationsListInfo getMedicationsListInfo() {
        return WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo();
    }

    public List<WelnoNiaMedicationInfo> getMedicationInfoList() {
        return HealthDetailsMedicationIntake.getMedicationInfoList();
    }

    public List<Integer> getAllergyMedicationIds() {
        List<Integer> ids = WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo()
                .getAllergies().getMedications();
        // Copied so the caller can change the selection without affecting the shared allergy ids
        // until setAllergies is called.
        return new ArrayList<>(ids);
    }

    public WelnoNiaMedicationsListInfo buildMedicationsList() {
        // Builds a fresh section with empty allergies and no entries, carrying copies of the
        // allergic medication, frequency and unit options so later edits leave the shared lists
        // untouched.
        WelnoNiaMedicationsListInfo info = new WelnoNiaMedicationsListInfo();

        info.setAllergies(new WelnoNiaMedicationAllergyInfo());
        info.setMedicationInfoList(new ArrayList<WelnoNiaMedicationInfo>());
        info.setAllergicMedications(getAllergicMedications());
        info.setFrequencies(
                new ArrayList<WelnoNiaDropDownListItem>(WelnoNiaAppointment
                        .getHealthDetailsInfo().getMedicationsListInfo().getFrequencies()));
        info.setUnits(
                new ArrayList<WelnoNiaDropDownListItem>(WelnoNiaAppointment
                        .getHealthDetailsInfo().getMedicationsListInfo().getUnits()));

        return info;
    }

    private List<WelnoNiaDropDownListItem> copyList(List<WelnoNiaDropDownListItem> list) {
        return new ArrayList<>(list);
    }

    private String lookupValue(Integer id, List<WelnoNiaDropDownListItem> list) {
        // A linear search that returns the value of the first item whose id equals the given one;
        // a null id or no match gives empty text.
        for (WelnoNiaDropDownListItem item : list) {
            if (item.getId().equals(id)) {
                return item.getValue();
            }
        }

        return "";
    }

//  Joins the values of the items with the given ids, separated by commas
    public String joinValues(List<WelnoNiaDropDownListItem> list, List<Integer> intIds) {
        // Output follows the order of intIds, not of the list, and every matching item is
        // appended. For example, ids [3, 1] with items 1=A and 3=C give "C, A". An id with no item
        // adds nothing, and a repeated id repeats its value.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < intIds.size(); i++) {
            for (WelnoNiaDropDownListItem item : list) {
                if (item.getId().equals(intIds.get(i))) {
                    if (builder.length() > 0)
                        builder.append(", ");

                    builder.append(item.getValue());
                }
            }
        }

        return builder.toString();
    }

    public SingleLiveEvent<Throwable> getErrorEvent() {
        return errorEvent;
    }

    public SingleLiveEvent<Boolean> getSuccessEvent() {
        return successEvent;
    }

    public void setMedicationInfoList(List<WelnoNiaMedicationInfo> medications) {
        WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().setMedicationInfoList(medications);
    }

    public void setAllergies(List<Integer> medications, String allergyReaction) {
        // Changes the shared allergy object in place rather than replacing it.
        WelnoNiaMedicationAllergyInfo allergyInfo = WelnoNiaAppointment
                .getHealthDetailsInfo().getMedicationsListInfo().getAllergies();

        allergyInfo.setMedications(medications);
        allergyInfo.setReaction(allergyReaction);
    }

// For submitting medications-related health info to server
    public void submitHealthDetails(String appointmentId, final WelnoNiaHealthDetailsInfo healthDetailsInfo) {
        AppointmentApi consultService = repository.getConsultService();

        // A new client is made on each call around the consult service.
        final AppointmentApiClient consultClient = new AppointmentApiClient(consultService);

        WelnoNiaUpdateHealthDetailsRequestInfo requestInfo =
                new WelnoNiaUpdateHealthDetailsRequestInfo(healthDetailsInfo);

        WelnoNiaIntakeFormRequestInfo intakeFormRequestInfo = new WelnoNiaIntakeFormRequestInfo();
        // Only the medications part of the update request is sent as the intake form data.
        intakeFormRequestInfo.setData(requestInfo.getMedications());

        // Uses the access token of the session that is current at call time.
        consultClient.updateIntakeForm(AppointmentManager.getInstance().getSession().getAccessToken(), appointmentId,
                intakeFormRequestInfo,
                new NotesCallback() {
                    @Override
                    public void onNotesResult(TeleKardiaApiDefaultResultInfo result) {
                        // The shared section is replaced only after the server reports success, so
                        // a failed submit leaves the local medications section as it was.
                        if (result.getSuccess()) {
                            WelnoNiaAppointment
                                    .getHealthDetailsInfo().setMedicationsListInfo(
                                            healthDetailsInfo.getMedicationsListInfo());

                            successEvent.setValue(true);
                        } else {
                            // A reply that is not successful becomes an ApiErrorException built
                            // from its result code.
                            ApiErrorException apiException = new ApiErrorException(result.getCode());

                            errorEvent.setValue(apiException);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        errorEvent.setValue(error);
                    }
                });
    }
}
