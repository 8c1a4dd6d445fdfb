package com.evdabex.overread;

import app.database.wrapper.AliveDaoFacade;

/**
 * Injects members into an {@link AnalysisReportActivity}.
 */
public final class ReportActivityBinder {

    /**
     * Sets the injected database facade.
     */
    public static void injectDependency(AnalysisReportActivity activity, AliveDaoFacade dependency) {
        activity.dependency = dependency;
    }
}
