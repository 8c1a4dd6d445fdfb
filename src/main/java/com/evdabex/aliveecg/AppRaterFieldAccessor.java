/*
 * Writes an AliveDaoFacade into an AppRaterDialogFragment's public appRaterStore field from
 * outside the class.
 */
package com.evdabex.aliveecg;

import app.database.wrapper.AliveDaoFacade;

public final class AppRaterFieldAccessor
{
    public static void setAppRaterStore( AppRaterDialogFragment appRaterFragment, AliveDaoFacade aliveDaoFacade )
    {
        appRaterFragment.appRaterStore = aliveDaoFacade;
    }
}
