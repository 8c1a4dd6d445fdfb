package com.evdabex.overread;

/**
 * Handles dependency injection for the Analysis Report dependencies.
 */
public interface AnalysisReportInjector {

    /**
     * GeneratedComponentActivity casts its generated component to this interface, so that
     * component must implement it.
     */
    void injectActivity(AnalysisReportActivity activity);

}
