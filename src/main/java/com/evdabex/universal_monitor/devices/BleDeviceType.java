/*
 * Recorder kinds recognised from BLE advertised names.
 */
package com.evdabex.universal_monitor.devices;

public enum BleDeviceType {
    UNKNOWN, KARDIA_CARD, KARDIA_6L, K1000, KARDIA_6LMAX
}
