package listener;

import android.os.Bundle;

import java.io.Serializable;

import ble.ieee.BaseValue;

/**
 * Receives the settings read from a connected monitor, grouped by user.
 */
public interface DeviceSettingListener extends Serializable {
    void onDeviceSetting(Bundle settings, BaseValue result);
}
