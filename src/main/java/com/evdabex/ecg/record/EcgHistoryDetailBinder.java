package com.evdabex.ecg.record;

import database.DaoFacade;

public final class EcgHistoryDetailBinder {
    /**
     * Assigns the field directly, so dbRepository must stay visible within this package.
     */
    public static void injectUser(EcgHistoryDetailActivity target, DaoFacade dbRepository) {
        target.dbRepository = dbRepository;
    }
}
