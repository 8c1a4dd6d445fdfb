/*
 * A plain holder of state values: a version string, device and library parameter Bundles,
 * peripheral broadcast counts, command counters with an MTU, and an interference count. All fields
 * are package-private, and the class has no logic of its own.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.os.Bundle;

class SessionState {
    static final String TAG;
    String version = "007_002_00003";
    Bundle deviceParams = null;
    Bundle libraryParams = null;
    PeripheralCounts peripheral = new PeripheralCounts();
    WlCommandCounts wlCommand = new WlCommandCounts();
    long interferenceCount = 0;

    static {
        TAG = "f";
    }

    static final class PeripheralCounts {
        int aclConnectedCount = 0;
        int actionUuidCount = 0;
    }

    static final class WlCommandCounts {
        long requestCount = 0;
        long responseCount = 0;
        long timeoutCount = 0;
        long responseLossCount = 0;
        long mtu = 20;
    }

}
