// Stand-in for the recording device library (the recorder can't be had): the base of every
// recorder, holding the hardware tag and data the device reports.
package com.evdabex.universal_monitor;

public abstract class Device {
    private String recorderHardware;
    private String deviceData;
    private boolean disposed;

    public String getRecorderHardware() {
        return recorderHardware;
    }

    public void setRecorderHardware(String recorderHardware) {
        this.recorderHardware = recorderHardware;
    }

    public String getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public abstract void startCapturing();

    public abstract void stopCapturing();

    public void dispose() {
        disposed = true;
    }
}
