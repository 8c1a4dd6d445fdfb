/*
 * Sets two fields on a UserProfileActivity from outside the activity, each through its own static
 * method: localDb gets an AliveDaoFacade and ecgStore gets an EcgCursorFactory.
 */
package com.evdabex.aliveecg;

import app.data.EcgCursorFactory;

import app.database.wrapper.AliveDaoFacade;

public final class UserProfileActivityInjector
{
    public static void setUserProfileService( UserProfileActivity userProfileActivity, AliveDaoFacade aliveDaoFacade )
    {
        userProfileActivity.localDb = aliveDaoFacade;
    }

    public static void setUserProfileRepository( UserProfileActivity userProfileActivity, EcgCursorFactory ecgDbWrapper )
    {
        userProfileActivity.ecgStore = ecgDbWrapper;
    }
}
