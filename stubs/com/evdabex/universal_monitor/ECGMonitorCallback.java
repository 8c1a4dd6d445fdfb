// Stand-in for the recording device library (the recorder can't be had): what a monitor reports.
// Every event has an empty default, so listeners override only what they need.
package com.evdabex.universal_monitor;

public abstract class ECGMonitorCallback {
    public void heartRateUpdated(int bpm) {}

    public void leadStateChanged(LeadState state) {}

    public void recordingFinished(String originalPath, String enhancedPath) {}
}
