/*
 * Assigns the given database facade to the activity's dbRepository field.
 */
package com.evdabex.ecg.record;

import app.database.wrapper.AliveDaoFacade;

public final class EcgHistoryDetailBinder {
    public static void injectUser(EcgHistoryDetailActivity target, AliveDaoFacade dbRepository) {
        target.dbRepository = dbRepository;
    }
}
