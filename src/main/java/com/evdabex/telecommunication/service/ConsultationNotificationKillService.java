/*
 * Cancels the notification whose id is notificationId as soon as the service is created, then
 * keeps running as a sticky service. Clients that bind get a LocalBinder holding this service
 * instance. onStartCommand does no work of its own.
 */
package com.evdabex.telecommunication.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ConsultationNotificationKillService extends Service {

    /**
     * Public and mutable, and onCreate reads it only once, so any change has to be made before the
     * service is created.
     */
    public static int notificationId = 1256;
    private NotificationManager notificationManager;

    private final IBinder binder = new LocalBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    // Local Binder class to expose the service
    public class LocalBinder extends Binder {
        public final Service service;

        public LocalBinder(Service service) {
            this.service = service;
        }
    }
}
