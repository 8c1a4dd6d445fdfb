package app.connectivity;

import android.content.Context;

/**
 * Hands out the one connection to the blood-pressure monitor library that the app shares.
 */
public final class ConnectionService {

    private static DeviceConnector connector;

    private ConnectionService() { }

    public static synchronized DeviceConnector getInstance(Context context) {
        if (connector == null) {
            connector = new DeviceConnector(context.getApplicationContext());
        }
        return connector;
    }

    public static DeviceConnection getConnection(Context context) {
        return getInstance(context);
    }
}
