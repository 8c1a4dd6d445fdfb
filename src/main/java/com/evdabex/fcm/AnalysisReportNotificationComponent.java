/*
 * Declares the method that injects an AnalysisReportNotificationService's fields.
 */
package com.evdabex.fcm;

public interface AnalysisReportNotificationComponent {
    void inject(AnalysisReportNotificationService service);
}
