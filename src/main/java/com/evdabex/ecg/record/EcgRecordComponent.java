/*
 * Declares members-injection methods for several record-module classes and one provision method
 * for the classifier runner. DeviceConnectionManager's constructor calls injectDeviceConnection on
 * the shared component.
 */
package com.evdabex.ecg.record;

import com.evdabex.ai.AbstractClassifierRunner;

/**
 * Dagger injection targets and provisions of the record module.
 */
public interface EcgRecordComponent {
    void injectDialog(ReadingHolder dialog);

    void injectFragment(EcgSession fragment);

    void injectView(InjectableTarget target);

    void injectAdapter(EcgUtils adapter);

    void injectHolder(PrefsFragment holder);

    void injectEcgMonitorViewModel(EcgMonitorViewModel viewModel);
    
    void injectModel(ResultHolder model);

    AbstractClassifierRunner getAiFactory();

    void injectDeviceConnection(DeviceConnectionManager manager);
}
