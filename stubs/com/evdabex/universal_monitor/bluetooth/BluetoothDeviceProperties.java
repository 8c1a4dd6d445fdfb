// Stand-in for the recording device library (the recorder can't be had): what a recorder reports
// about itself once connected.
package com.evdabex.universal_monitor.bluetooth;

public class BluetoothDeviceProperties {
    public String modelNumber;
    public String serialNumber;
    public String firmwareRevision;
    public String hardwareRevision;
    public String softwareRevision;
    public String manufacturerName;
    public int batteryLevel;
    private String recorderHardware;
    private String deviceData;

    public BluetoothDeviceProperties(String recorderHardware, String deviceData) {
        this.recorderHardware = recorderHardware;
        this.deviceData = deviceData;
    }

    public String recorderHardware() {
        return recorderHardware;
    }

    public String deviceData() {
        return deviceData;
    }
}
