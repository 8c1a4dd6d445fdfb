package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.os.Bundle;

/**
 * Plain data holder with no methods. Every field is package-private and read and written directly
 * within this package.
 */
class SessionState {
    static final String TAG;
    String protocolVersion = "007_002_00003";
    Bundle lastBundle = null;
    Bundle pendingBundle = null;
    Counters counters = new Counters();
    Timeouts timeouts = new Timeouts();
    long startTime = 0;

    static {
        TAG = "f";
    }

    static final class Counters {
        int sentCount = 0;
        int errorCount = 0;
    }

    static final class Timeouts {
        long connectTime = 0;
        long sendTime = 0;
        long receiveTime = 0;
        long idleTime = 0;
        long maxIdleMillis = 20;
    }

}
