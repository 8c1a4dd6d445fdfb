/*
 * Declares one callback that is handed a UserProfileActivity instance.
 */
package com.evdabex.aliveecg;

public interface UserProfileListener
{
    void onUserProfileReady( UserProfileActivity userProfileActivity );

}
