/*
 * Wraps a RecordEkgConfig and exposes only its record component.
 */
package com.evdabex.ecg.record;

public class RecordConfigProvider {
    private final RecordEkgConfig config;

    public RecordConfigProvider(RecordEkgConfig config) {
        this.config = config;
    }

    public EcgRecordComponent getConfig() {
        return config.getComponent();
    }
}
