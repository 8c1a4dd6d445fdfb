package com.evdabex.aliveecg.kardiav2.ui.profile;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;

/**
 * The profile tab's fragment as the app component injects it: ProfileFragmentFieldInjector sets
 * both stores when the fragment attaches.
 */
public class ProfileFragment extends HiltProfileFragmentBase {
    AliveDaoFacade aliveDaoFacade;
    EcgCursorFactory ecgCursorFactory;
}
