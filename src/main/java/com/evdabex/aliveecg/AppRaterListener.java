/*
 * Declares one callback that receives an AppRaterDialogFragment instance.
 */
package com.evdabex.aliveecg;

public interface AppRaterListener
{
    void onAppRaterReady( AppRaterDialogFragment targetFragment );
}
