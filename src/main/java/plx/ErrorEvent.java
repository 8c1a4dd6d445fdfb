package plx;

import ble.ieee.ByteUtils;

import java.util.Arrays;

import bloodpressure.Timestamp;

/**
 * PLX Spot-check Measurement characteristic: a flags byte, SpO2 and pulse rate (SFLOAT), then the
 * optional time stamp, measurement status (uint16), device and sensor status (uint24) and pulse
 * amplitude index (SFLOAT), each present when its flag is set. All little-endian.
 */
public final class ErrorEvent {
    /** Bit 0 time stamp, bit 1 measurement status, bit 2 device and sensor status, bit 3 pulse amplitude index, bit 4 clock not set. */
    public static final class Flags {
        public final int timeStampPresent;
        public final int measurementStatusPresent;
        public final int deviceSensorStatusPresent;
        public final int pulseAmplitudeIndexPresent;
        public final int clockNotSet;

        Flags(int bits) {
            timeStampPresent = bits & 1;
            measurementStatusPresent = bits >> 1 & 1;
            deviceSensorStatusPresent = bits >> 2 & 1;
            pulseAmplitudeIndexPresent = bits >> 3 & 1;
            clockNotSet = bits >> 4 & 1;
        }
    }

    /** Measurement status bits; bit 9 marks a record from the measurement storage. */
    public static final class MeasurementStatus {
        public final int value;
        public final int fromStorage;

        MeasurementStatus(int value) {
            this.value = value;
            this.fromStorage = value >> 9 & 1;
        }
    }

    public final Flags flags;
    public final ByteUtils.SFloat spo2;
    public final ByteUtils.SFloat pulseRate;
    public Timestamp timestamp;
    public MeasurementStatus measurementStatus;
    public int deviceSensorStatus;
    public ByteUtils.SFloat pulseAmplitudeIndex;

    private ErrorEvent(byte[] data) {
        flags = new Flags(data[0]);
        spo2 = sfloat(data, 1);
        pulseRate = sfloat(data, 3);
        int offset = 5;
        if (flags.timeStampPresent == 1) {
            timestamp = Timestamp.parse(data, offset);
            offset += Timestamp.SIZE;
        }
        if (flags.measurementStatusPresent == 1) {
            measurementStatus = new MeasurementStatus((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
            offset += 2;
        }
        if (flags.deviceSensorStatusPresent == 1) {
            deviceSensorStatus = (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16;
            offset += 3;
        }
        if (flags.pulseAmplitudeIndexPresent == 1) {
            pulseAmplitudeIndex = sfloat(data, offset);
        }
    }

    private static ByteUtils.SFloat sfloat(byte[] data, int offset) {
        return ByteUtils.sfloatFromBytes(Arrays.copyOfRange(data, offset, offset + 2), ByteUtils.ByteOrder.LITTLE_ENDIAN);
    }

    /** Returns null for a missing value or one shorter than its flags announce. */
    public static ErrorEvent parse(byte[] value) {
        if (value == null || value.length < 1) {
            return null;
        }
        int flags = value[0];
        int size = 5 + ((flags & 1) != 0 ? Timestamp.SIZE : 0) + ((flags & 2) != 0 ? 2 : 0)
                + ((flags & 4) != 0 ? 3 : 0) + ((flags & 8) != 0 ? 2 : 0);
        return value.length < size ? null : new ErrorEvent(value);
    }
}
