/*
 * Declares one method that takes a MedicationsActivity for injection.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

public interface MedicationsComponent {
    void injectMedications(MedicationsActivity activity);
}
