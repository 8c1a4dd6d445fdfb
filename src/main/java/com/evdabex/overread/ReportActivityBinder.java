package com.evdabex.overread;

/**
 * Injects members into an {@link AnalysisReportActivity}.
 */
public final class ReportActivityBinder {

    /**
     * Writes the field directly, so injectedDependency must stay visible within this package.
     */
    public static void injectDependency(AnalysisReportActivity activity, k2.a_2 dependency) {
        activity.injectedDependency = dependency;
    }
}
