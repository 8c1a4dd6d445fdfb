/*
 * Callbacks a record screen gets for capture start and stop, saves, retries, name and title
 * changes, received ECGs, lead configuration and snapshot permission.
 */
package com.evdabex.ecg.record;

import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.LeadConfiguration;

public interface RecordEventListener {
    void onSnapshot(PermissionType permissionType);
    void onCaptureStarted();
    void onCaptureStopped();

    void onRecordSaved();

    void onDeviceNameChanged(String deviceName);

    void onTitleChanged(String name);

    void onRetry();

    void onEcgReceived(EvdaBexEcg ecg);

    void onLeadConfigChanged(LeadConfiguration lean);
}
