/*
 * Static helper that assigns the repository field of the history detail activity directly.
 */
package com.evdabex.ecg.record;

import app.database.wrapper.AliveDaoFacade;

public final class HistoryDetailFieldSetter {
    public static void setDetailData(EcgHistoryDetailTraceActivity instance, AliveDaoFacade dbRepository) {
        instance.dbRepository = dbRepository;
    }
}
