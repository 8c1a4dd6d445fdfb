package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import callback.IntProvider;

/**
 * Timeout of the pairing request state
 */
public final class Timeout implements IntProvider {
    @Override
    public int get() {
        // Fixed value the state machine reads for the pairing-request timeout.
        return 5000;
    }
}
