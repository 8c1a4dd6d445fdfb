/*
 * Declares one method that takes a history detail activity to inject into.
 */
package com.evdabex.ecg.record;

public interface EcgHistoryDetailMembersInjector {
    void inject(EcgHistoryDetailActivity target);
}
