/*
 * Flattens a health-details intake into review values in one pass inside the constructor. Medical
 * and social history become comma-separated strings of the names of selected items. Family
 * history, medications and surgical history become name/detail rows, and the allergy section
 * becomes one string. A private helper pair matches dropdown items against lists of selected ids,
 * and the public setters overwrite computed values without recomputing anything.
 */
package com.evdabex.telekardia.models;

import com.evdabex.telekardia.models.network.intake.WelnoNiaBaseIntakeFormSelectionInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem;
import com.evdabex.telekardia.models.network.intake.WelnoNiaFamilyHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaHealthDetailsInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicalHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationsListInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSocialHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaSurgicalHistoryInfo;
import com.evdabex.telekardia.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a WelnoNiaHealthDetailsInfo into display-ready strings and name/detail rows for the
 * review screen.
 */
public class HealthDetailsReviewInfo {

    private String allergicMedications;
    private List<WelnoNiaBasicListItem> familyHistory;
    private String medicalHistory;
    private List<WelnoNiaBasicListItem> medications;
    private String socialHistory;
    private List<WelnoNiaBasicListItem> surgicalHistory;

    /**
     * Dereferences info and each section list it returns, so a null section throws here; the
     * medications section is read twice, once for the rows and once for the allergy text.
     */
    public HealthDetailsReviewInfo(WelnoNiaHealthDetailsInfo info) {
        medicalHistory = getMedicalHistory(info.getMedicalHistoryInfoList());
        medications = getMedications(info.getMedicationsListInfo());
        allergicMedications = getAllergicMedications(info.getMedicationsListInfo());
        socialHistory = getSocialHistory(info.getSocialHistoryInfoList());
        familyHistory = getFamilyHistory(info.getFamilyHistoryInfoList());
        surgicalHistory = getSurgicalHistory(info.getSurgicalHistoryInfoList());
    }

    private <T> List<T> aList(List<T> list) {
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Builds "selected allergic medications - reaction"; for example, selected Penicillin and
     * Aspirin with reaction Rash give "Penicillin, Aspirin - Rash". The " - " separator is
     * appended whenever the reaction is non-empty.
     */
    private String getAllergicMedications(WelnoNiaMedicationsListInfo infoList) {

        StringBuilder builder = new StringBuilder();

        // Name lookup runs only if either the choice list or the selected ids are non-empty, so
        // when both are empty nothing is appended.
        if (!infoList.getAllergicMedications().isEmpty() || !infoList.getAllergies().getMedications().isEmpty()) {

            String medications = getSelectedString(infoList.getAllergicMedications(), infoList.getAllergies().getMedications());
            builder.append(medications);
        }

        if (!infoList.getAllergies().getReaction().isEmpty()) {

            String reaction = infoList.getAllergies().getReaction();

            if (reaction != null) {
                builder.append(" - ");
                builder.append(reaction);
            }
        }

        return builder.toString();
    }

    /**
     * Only entries marked selected become rows; the detail is the names of the selected relatives,
     * in the order of the relative list.
     */
    private List<WelnoNiaBasicListItem> getFamilyHistory(List<WelnoNiaFamilyHistoryInfo> infoList) {

        List<WelnoNiaBasicListItem> list = new ArrayList<>();

        Iterator<WelnoNiaFamilyHistoryInfo> iterator = infoList.iterator();


        while (iterator.hasNext()) {

            WelnoNiaFamilyHistoryInfo info = iterator.next();

            if (info.getSelected()) {

                String history = getSelectedString(info.getFamilyMembers(), info.getSelectedMembers());
                WelnoNiaBasicListItem item = new WelnoNiaBasicListItem(info.getName(), history);
                list.add(item);
            }

        }


        return list;
    }

    /**
     * Selected "other" items get their typed text appended, so selected Asthma plus Other with
     * "Gout" yields "Asthma, Other - Gout". A null, empty or whitespace-only value leaves just the
     * name.
     */
    private String getMedicalHistory(List<WelnoNiaMedicalHistoryInfo> infoList) {

        List<String> stringList = new ArrayList<>();

        Iterator<WelnoNiaMedicalHistoryInfo> iterator = infoList.iterator();


        while (iterator.hasNext()) {

            WelnoNiaBaseIntakeFormSelectionInfo info = iterator.next();

            if (info.getSelected()) {

                if (info.getOther()) {

                    String otherValue = info.getOtherValue();

                    if (otherValue != null && !otherValue.trim().isEmpty()) {

                        String otherString = info.getName() + " - " + otherValue;

                        stringList.add(otherString);

                    } else {

                        stringList.add(info.getName());
                    }


                } else {
                    stringList.add(info.getName());
                }
            }

        }


        return AppUtils.joinWithSeparator(stringList, ", ");
    }

    /**
     * Unlike the other sections, this one has no selection filter, so every medication becomes a
     * row; a null medication list gives an empty list.
     */
    private List<WelnoNiaBasicListItem> getMedications(WelnoNiaMedicationsListInfo infoList) {

        List<WelnoNiaBasicListItem> list = new ArrayList<>();

        if (infoList.getMedicationInfoList() != null) {

            Iterator<WelnoNiaMedicationInfo> iterator = infoList.getMedicationInfoList().iterator();

            while (iterator.hasNext()) {
                WelnoNiaMedicationInfo info = iterator.next();
                // The detail is the formatted dose, a space, and the unit label looked up from the
                // unit id, e.g. "10" and "mg" give "10 mg".
                String doseValue = info.getFormattedDoseValue() + " " + infoList.getUnitValueForId(info.getUnit());
                WelnoNiaBasicListItem item = new WelnoNiaBasicListItem(info.getName(), doseValue);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Output follows the order of members, not of the ids. Given members 1 Mother, 2 Father and 3
     * Sibling with ids [3, 1], the result is "Mother, Sibling". Ids with no matching member are
     * ignored, and a null argument yields the join of an empty list.
     */
    private String getSelectedString(List<WelnoNiaDropDownListItem> members, List<Integer> selectedMemberIds) {

        List<String> familyMemberList = new ArrayList<>();

        if (members != null && selectedMemberIds != null) {

            Iterator<WelnoNiaDropDownListItem> iterator = members.iterator();

            while (iterator.hasNext()) {

                WelnoNiaDropDownListItem item = iterator.next();

                if (isSelected(item, selectedMemberIds)) {
                    familyMemberList.add(item.getValue());
                }

            }

        }

        return AppUtils.joinWithSeparator(familyMemberList, ", ");
    }

    /**
     * Only the names of selected items are kept; any "other" text is not shown in this section.
     */
    private String getSocialHistory(List<WelnoNiaSocialHistoryInfo> infoList) {

        List<String> stringList = new ArrayList<>();

        Iterator<WelnoNiaSocialHistoryInfo> iterator = infoList.iterator();


        while (iterator.hasNext()) {

            WelnoNiaBaseIntakeFormSelectionInfo info = iterator.next();

            if (info.getSelected()) {

                stringList.add(info.getName());
            }

        }

        return AppUtils.joinWithSeparator(stringList, ", ");
    }

    private List<WelnoNiaBasicListItem> getSurgicalHistory(List<WelnoNiaSurgicalHistoryInfo> infoList) {

        List<WelnoNiaBasicListItem> list = new ArrayList<>();

        Iterator<WelnoNiaSurgicalHistoryInfo> iterator = infoList.iterator();


        while (iterator.hasNext()) {

            WelnoNiaSurgicalHistoryInfo info = iterator.next();

            if (info.getSelected()) {

                String details;

                // An "other" surgery shows its typed text, with null turned into ""; any other
                // surgery shows its date string instead.
                if (info.getOther()) {
                    details = info.getOtherValue();
                    if (details == null) {
                        details = "";
                    }
                } else {
                    details = info.getSurgeryDateString();
                }

                WelnoNiaBasicListItem item = new WelnoNiaBasicListItem(info.getName(), details);
                list.add(item);
            }

        }

        return list;
    }

    /**
     * Linear scan over the ids for each item, so the cost grows with members times ids; a repeated
     * id still adds the name only once.
     */
    private boolean isSelected(WelnoNiaDropDownListItem info, List<Integer> selectedMemberIds) {

        if (selectedMemberIds != null) {

            Iterator<Integer> iterator = selectedMemberIds.iterator();

            while (iterator.hasNext()) {

                Integer memberId = iterator.next();

                // equals compares Integer values, so boxed ids above 127 still match, which
                // reference comparison would not guarantee.
                if (info.getId().equals(memberId)) {
                    return true;
                }

            }

        }

        return false;
    }

    public void setAllergicMedications(String allergicMedications) {
        this.allergicMedications = allergicMedications;
    }

    public void setFamilyHistory(List<WelnoNiaBasicListItem> familyHistory) {
        this.familyHistory = familyHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public void setMedications(List<WelnoNiaBasicListItem> medications) {
        this.medications = medications;
    }

    public void setSocialHistory(String socialHistory) {
        this.socialHistory = socialHistory;
    }

    public void setSurgicalHistory(List<WelnoNiaBasicListItem> surgicalHistory) {
        this.surgicalHistory = surgicalHistory;
    }

    public String getSocialHistory() {
        return socialHistory;
    }

    public List<WelnoNiaBasicListItem> getFamilyHistory() {
        return familyHistory;
    }

    public List<WelnoNiaBasicListItem> getMedications() {
        return medications;
    }

    public String getAllergicMedications() {
        return allergicMedications;
    }

    public List<WelnoNiaBasicListItem> getSurgicalHistory() {
        return surgicalHistory;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }
}
