/*
 * Callback that receives the history detail activity once it is ready.
 */
package com.evdabex.ecg.record;

public interface HistoryDetailListener {
    void onHistoryDetailReady(EcgHistoryDetailTraceActivity history);
}
