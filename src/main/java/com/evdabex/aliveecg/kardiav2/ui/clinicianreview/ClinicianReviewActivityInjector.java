/*
 * Declares the single call through which the generated component fills a ClinicianReviewActivity's
 * injected members.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

public interface ClinicianReviewActivityInjector {
    void injectActivity(ClinicianReviewActivity activity);
}
