/*
 * Passes the package-replaced broadcast for this app to AppUpdateHelper.handleAppUpdate and only
 * logs a warning for any other action it receives.
 */
package com.evdabex.aliveecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger2;

public class SelfUpdatedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger2.debug("onReceive: action %s", intent.getAction());
        // Calling equals on the constant keeps an intent with a null action from throwing.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            AppUpdateHelper.handleAppUpdate(context);
        } else {
            Logger2.warn("SelfUpdatedReceiver called with bad intent action: %s", intent.getAction());
        }
    }
}
