/*
 * Serializable holder for one recording's device, file paths, id, timing, leads and heart-rate
 * values. The fields are package-private, so code in this package can set them directly as well as
 * through the setters. toString prints every field except displayBpm.
 */
package com.evdabex.ecg.record;

import java.io.Serializable;

import device.LeadsConfig;
import device.RecordingDevice;

/**
 * Serializing writes every non-transient field, so any RecordingDevice or LeadsConfig that is set
 * must itself be serializable, or writing throws NotSerializableException.
 */
public class RecordResult implements Serializable {
    RecordingDevice recordingDeviceData;
    String deviceBluetoothAddress;
    String originalPath;
    String enhancedPath;
    String localRecordingId;
    boolean inverted;
    long dateTimeUtcMillis;
    LeadsConfig leadsConfig;
    boolean voiceEnabled;
    int timezoneOffset;
    float averageHeartRate;
    private int bpm;
    private String determinationName;
    /**
     * bpm, displayBpm and averageHeartRate are stored separately; setting one never updates the
     * others.
     */
    private String displayBpm;

    /**
     * Only the id is set here; every other field stays null, zero or false until its setter runs.
     */
    public RecordResult(String localRecordingId) {
        this.localRecordingId = localRecordingId;
    }

    /**
     * Unlike the other setters this one is package-private, so only code in this package can
     * change the voice flag.
     */
    void setVoiceEnabled(boolean mIsVoiceEnabled) {
        this.voiceEnabled = mIsVoiceEnabled;
    }

    public long getDateTimeUtcMillis() {
        return dateTimeUtcMillis;
    }

    public String getDeviceBluetoothAddress() {
        return deviceBluetoothAddress;
    }

    public String getDisplayBpm() {
        return displayBpm;
    }

    public String getEnhancedPath() {
        return enhancedPath;
    }

    public LeadsConfig getLeadsConfig() {
        return leadsConfig;
    }

    public String getLocalRecordingId() {
        return localRecordingId;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public RecordingDevice getRecordingDeviceData() {
        return recordingDeviceData;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setAverageHeartRate(float averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setDateTimeUtcMillis(long dateTimeUtcMillis) {
        this.dateTimeUtcMillis = dateTimeUtcMillis;
    }

    public void setDeviceBluetoothAddress(String deviceBluetoothAddress) {
        this.deviceBluetoothAddress = deviceBluetoothAddress;
    }

    public void setDisplayBpm(String displayBpm) {
        this.displayBpm = displayBpm;
    }

    public void setEnhancedPath(String enhancedPath) {
        this.enhancedPath = enhancedPath;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setDeterminationName(String determinationName) {
        this.determinationName = determinationName;
    }

    /**
     * The id appears under the label localRecordingID, and displayBpm is left out.
     */
    @Override
    public String toString() {
        return "RecordResult{" +
                "recordingDeviceData=" + recordingDeviceData +
                ", deviceBluetoothAddress='" + deviceBluetoothAddress + '\'' +
                ", originalPath='" + originalPath + '\'' +
                ", enhancedPath='" + enhancedPath + '\'' +
                ", localRecordingID='" + localRecordingId + '\'' +
                ", inverted=" + inverted +
                ", dateTimeUtcMillis=" + dateTimeUtcMillis +
                ", leadsConfig=" + leadsConfig +
                ", voiceEnabled=" + voiceEnabled +
                ", timezoneOffset=" + timezoneOffset +
                ", averageHeartRate=" + averageHeartRate +
                ", bpm=" + bpm +
                ", determinationName=" + determinationName +
                '}';
    }

    public void setLeadsConfig(LeadsConfig leadsConfig) {
        this.leadsConfig = leadsConfig;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setRecordingDeviceData(RecordingDevice recordingDeviceData) {
        this.recordingDeviceData = recordingDeviceData;
    }

    /**
     * The offset is stored as given, with no range check or unit conversion.
     */
    public void setTimezoneOffset(int tzOffset) {
        this.timezoneOffset = tzOffset;
    }
}
