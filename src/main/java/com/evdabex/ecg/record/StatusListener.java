/*
 * Single no-argument callback for a status change, carrying no details.
 */
package com.evdabex.ecg.record;

public interface StatusListener {
    void onStatusChanged();
}
