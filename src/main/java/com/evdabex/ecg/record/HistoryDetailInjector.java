package com.evdabex.ecg.record;

/**
 * Injects the members of {@link DummyEcgHistoryDetailActivity}.
 */
public interface HistoryDetailInjector {
    /**
     * Sets the members that the activity has injected. Call this before those members are read.
     */
    void inject(DummyEcgHistoryDetailActivity activity);
}
