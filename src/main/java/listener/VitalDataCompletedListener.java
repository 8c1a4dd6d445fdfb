package listener;

import android.os.Bundle;

import java.io.Serializable;

import ble.ieee.BaseValue;
import core.TimeSettings;

/**
 * Receives the end of a measurement transfer with the monitor's settings; restore asks for the
 * settings to be written back.
 */
public interface VitalDataCompletedListener extends Serializable {
    int onVitalDataCompleted(Bundle settings, TimeSettings time, boolean restore, BaseValue result);
}
