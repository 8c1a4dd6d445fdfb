/*
 * Callback contract that is handed the ManageDevicesActivity as its source.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

public interface ManageDevicesListener {

    void onManageDevices(ManageDevicesActivity source);
}
