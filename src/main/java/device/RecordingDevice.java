package device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The device a recording was made with, stored with the record as JSON and sent with its upload.
 */
public class RecordingDevice implements Serializable {

    public enum RecordingDeviceType {
        UNSPECIFIED, KARDIA_MOBILE, KARDIA_BAND, TRIANGLE, KARDIA_CARD, IXDADEX_COMPLETE, K1000, K6LMAX
    }

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private RecordingDeviceType deviceType;

    @SerializedName("battery_level")
    private float batteryLevel;

    @SerializedName("serial_number")
    private String serialNumber;

    @SerializedName("hardware_version")
    private String hardwareVersion;

    @SerializedName("firmware_version")
    private String firmwareVersion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RecordingDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(RecordingDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public String toString() {
        return "RecordingDevice{name='" + name + "', type=" + deviceType + ", batteryLevel=" + batteryLevel
                + ", serialNumber='" + serialNumber + "', hardwareVersion='" + hardwareVersion
                + "', firmwareVersion='" + firmwareVersion + "'}";
    }
}
