/*
 * Keeps one medication list in a static field, shared by every caller in the process instead of
 * being stored per instance.
 */
package com.evdabex.telekardia.models;

import com.evdabex.telekardia.models.network.intake.WelnoNiaMedicationInfo;

import java.util.ArrayList;
import java.util.List;

public class HealthDetailsMedicationIntake {

    private static List<WelnoNiaMedicationInfo> medicationInfoList;

    /**
     * While no list is set, each call returns a new empty list, so items added to that list are
     * not kept.
     */
    public static List<WelnoNiaMedicationInfo> getMedicationInfoList() {
        return medicationInfoList == null ? new ArrayList<>() : medicationInfoList;
    }

    public static void setMedicationInfoList(List<WelnoNiaMedicationInfo> medicationInfoList) {
        HealthDetailsMedicationIntake.medicationInfoList = medicationInfoList;
    }

}
