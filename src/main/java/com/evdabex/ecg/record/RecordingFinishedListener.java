/*
 * Single no-argument callback signalling that a recording has finished.
 */
package com.evdabex.ecg.record;

public interface RecordingFinishedListener {
    void onRecordingFinished();
}
