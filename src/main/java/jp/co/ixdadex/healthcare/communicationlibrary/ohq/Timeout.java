package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.TimeoutProvider;

/**
 * Timeout of the pairing request state
 */
public final class Timeout implements TimeoutProvider {
    @Override
    public int get() {
        // Fixed value the state machine reads for the pairing-request timeout.
        return 5000;
    }
}
