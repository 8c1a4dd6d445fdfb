/*
 * Declares one method that takes a MedicationAllergiesActivity for injection.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

public interface MedicationAllergiesComponent {
    void injectMedicationAllergies(MedicationAllergiesActivity activity);
}
