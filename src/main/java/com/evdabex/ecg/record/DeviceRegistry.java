/*
 * Contract for checking, registering and clearing a device id, for fetching its plan
 * asynchronously with success and failure callbacks, and for reading the paired serial number and
 * whether the plan is stale.
 */
package com.evdabex.ecg.record;

public interface DeviceRegistry {
    public enum DeviceLockState {
        UNKNOWN,
        UNLOCKED,
        LOCKED,
        STALE,
    }

    boolean isDeviceRegistered(String deviceId);
    boolean isDeviceLockEnabled(String deviceId);
    void getDevicePlan(String deviceId, Runnable successCallback, Runnable failureCallback);
    void registerDevice(String deviceId, Runnable successCallback, Runnable failureCallback);
    void clearRegisteredDevice();

    String getPairedSerialNumber();
    boolean isPlanStale();
}
