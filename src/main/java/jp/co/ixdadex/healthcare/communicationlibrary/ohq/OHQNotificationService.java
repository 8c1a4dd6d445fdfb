/*
 * Receives status-bar notification callbacks from the system and re-broadcasts each posted
 * notification inside the app as a local broadcast carrying it under the extra
 * "statusBarNotification"; the other callbacks do nothing observable. That broadcast needs the
 * static context that OhqBleManager stores through setContext when it is constructed.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ble.ieee.DebugLog.LogKind;

import app.ohq.OhqLog;

public class OHQNotificationService extends NotificationListenerService {

    /**
     * Static so the value set by the manager reaches whichever instance the system creates; it
     * stays null until setContext runs.
     */
    private static Context context;

    protected static void setContext(Context context){
        LogKind method = LogKind.START;
        OHQNotificationService.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogKind method = LogKind.START;
    }

    @Override
    public void onListenerConnected() {
        LogKind method = LogKind.START;

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogKind method = LogKind.START;
        try{
            // Forward the posted notification inside the app
            Intent intent = new Intent("ACTION_NOTIFICATION_POSTED");
            intent.putExtra("statusBarNotification", sbn);
            // Any NullPointerException from building or sending this broadcast is only logged, so
            // the callback returns normally.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (NullPointerException e) {
            OhqLog.info("OHQNotificationService", LogKind.MESSAGE, "NullPointerException");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogKind method = LogKind.START;

    }

}
