package listener;

import android.os.Bundle;

import java.io.Serializable;

import ble.ieee.BaseValue;

/**
 * Receives each block of measurements transferred from a monitor.
 */
public interface VitalDataListener extends Serializable {
    void onVitalData(Bundle data, BaseValue result);
}
