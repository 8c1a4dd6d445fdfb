/*
 * Declares a single no-argument callback, onActionDone, for implementers to receive.
 */
package com.evdabex.ecg.record;

public interface EcgActionListener {
    void onActionDone();
}
