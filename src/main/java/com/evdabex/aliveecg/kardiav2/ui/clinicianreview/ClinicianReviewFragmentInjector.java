/*
 * Declares the call through which the generated component injects a ClinicianReviewFragment.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

public interface ClinicianReviewFragmentInjector {
    void injectFragment(ClinicianReviewFragment fragment);
}
