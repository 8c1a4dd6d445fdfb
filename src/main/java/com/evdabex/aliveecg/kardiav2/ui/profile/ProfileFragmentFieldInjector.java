/*
 * Sets ProfileFragment's aliveDaoFacade and ecgCursorFactory fields from outside the fragment.
 * Each dependency has its own static setter, so each can be assigned separately.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;

public final class ProfileFragmentFieldInjector {
    public static void setDbRepository(ProfileFragment target, AliveDaoFacade liveDaoFacade) {
        target.aliveDaoFacade = liveDaoFacade;
    }

    public static void setEcgCursorFactory(ProfileFragment target, EcgCursorFactory ecgCursorFactory) {
        target.ecgCursorFactory = ecgCursorFactory;
    }
}
