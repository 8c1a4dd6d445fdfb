package com.evdabex.api;

import java.io.Serializable;

/**
 * One finished recording as the record screen hands it to its host: the recording's id and time,
 * the settings it was made with, the device it came from and what the analysis found.
 */
public class EvdaBexEcg implements Serializable {

    /**
     * The recording device's state at the time of the recording.
     */
    public static class DeviceInfo implements Serializable {
        private final EvdaBexDevice device;
        private final float batteryLevel;
        private final String firmwareVersion;
        private final String hardwareVersion;
        private final String serialNumber;

        public DeviceInfo(EvdaBexDevice device, float batteryLevel, String firmwareVersion, String hardwareVersion,
                          String serialNumber) {
            this.device = device;
            this.batteryLevel = batteryLevel;
            this.firmwareVersion = firmwareVersion;
            this.hardwareVersion = hardwareVersion;
            this.serialNumber = serialNumber;
        }

        public EvdaBexDevice getDevice() {
            return device;
        }

        public float getBatteryLevel() {
            return batteryLevel;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        @Override
        public String toString() {
            return "DeviceInfo{device=" + device + ", batteryLevel=" + batteryLevel + ", serialNumber='" + serialNumber + "'}";
        }
    }

    /**
     * The analysis of the recording. The determination is its serialized name, such as "normal".
     */
    public static class EcgEvaluation implements Serializable {
        private final String determination;
        private final String kardiaAiVersion;
        private final String algorithmPackage;
        private final boolean inverted;
        private final Float averageHeartRate;

        public EcgEvaluation(String determination, String kardiaAiVersion, String algorithmPackage, boolean inverted,
                             Float averageHeartRate) {
            this.determination = determination;
            this.kardiaAiVersion = kardiaAiVersion;
            this.algorithmPackage = algorithmPackage;
            this.inverted = inverted;
            this.averageHeartRate = averageHeartRate;
        }

        public String getDetermination() {
            return determination;
        }

        public String getKardiaAiVersion() {
            return kardiaAiVersion;
        }

        public String getAlgorithmPackage() {
            return algorithmPackage;
        }

        public boolean isInverted() {
            return inverted;
        }

        public Float getAverageHeartRate() {
            return averageHeartRate;
        }

        @Override
        public String toString() {
            return "EcgEvaluation{determination='" + determination + "', kardiaAiVersion='" + kardiaAiVersion
                    + "', algorithmPackage='" + algorithmPackage + "', inverted=" + inverted
                    + ", averageHeartRate=" + averageHeartRate + '}';
        }
    }

    private final String uuid;
    private final long recordedAtMs;
    private final int timezoneOffset;
    private final RecordingConfiguration recordingConfiguration;
    private final DeviceInfo deviceInfo;
    private final EcgEvaluation ecgEvaluation;

    public EvdaBexEcg(String uuid, long recordedAtMs, int timezoneOffset,
                      RecordingConfiguration recordingConfiguration, DeviceInfo deviceInfo,
                      EcgEvaluation ecgEvaluation) {
        this.uuid = uuid;
        this.recordedAtMs = recordedAtMs;
        this.timezoneOffset = timezoneOffset;
        this.recordingConfiguration = recordingConfiguration;
        this.deviceInfo = deviceInfo;
        this.ecgEvaluation = ecgEvaluation;
    }

    public String getUuid() {
        return uuid;
    }

    public long getRecordedAtMs() {
        return recordedAtMs;
    }

    /** The recording's offset from UTC, in milliseconds. */
    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public RecordingConfiguration getRecordingConfiguration() {
        return recordingConfiguration;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public EcgEvaluation getEcgEvaluation() {
        return ecgEvaluation;
    }

    @Override
    public String toString() {
        return "EvdaBexEcg{uuid='" + uuid + "', recordedAtMs=" + recordedAtMs + ", deviceInfo=" + deviceInfo
                + ", ecgEvaluation=" + ecgEvaluation + '}';
    }
}
