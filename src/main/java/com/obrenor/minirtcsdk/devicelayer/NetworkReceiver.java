/*
 * Turns connectivity broadcasts into ENetworkState callbacks. On each broadcast it asks
 * ConnectivityManager for the active network and reports CONNECTED or DISCONNECTED to the listener
 * given at construction. A missing active network counts as disconnected, and other states, such
 * as connecting, report nothing.
 */
package com.obrenor.minirtcsdk.devicelayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkReceiver.class.getName();
    private final INetworkConnectionChangedStatusListener listener;
    /**
     * Overwritten on every broadcast with the latest active network, or null when there is none.
     */
    private NetworkInfo networkInfo;

    public NetworkReceiver(NetworkInfo networkInfo, INetworkConnectionChangedStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "onReceive()");

        // The service is fetched through the application context rather than the context passed to
        // onReceive.
        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        networkInfo = connMgr.getActiveNetworkInfo();
        // The failover flag is only logged and does not change what is reported.
        final boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        Log.d(TAG, "isFailover: " + isFailover);
        // No active network means no connection, so the listener hears DISCONNECTED and the switch
        // is skipped.
        if(networkInfo == null)
        {
            listener.OnNetworkConnectionStatusChanged(ENetworkState.DISCONNECTED);
            return;
        }
        switch (networkInfo.getState()) {
            case CONNECTED:
                listener.OnNetworkConnectionStatusChanged(ENetworkState.CONNECTED);
                break;
            case DISCONNECTED:
                listener.OnNetworkConnectionStatusChanged(ENetworkState.DISCONNECTED);
                break;
            // Intermediate states such as CONNECTING or SUSPENDED are ignored, so the listener
            // hears only CONNECTED or DISCONNECTED.
            default:
                break;
        }
    }
}
