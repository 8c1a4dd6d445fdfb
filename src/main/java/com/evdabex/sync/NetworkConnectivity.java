package com.evdabex.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectivity {
    private final Context appContext;

    public NetworkConnectivity(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo getActiveNetworkInfo() {
        return getConnectivityManager().getActiveNetworkInfo();
    }

    /**
     * Checks whether an active network exists and is connected.
     * @return true if the active network is connected.
     */
    @Deprecated
    public boolean isConnected() {
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
