package plx;

/**
 * PLX Features characteristic of a pulse oximeter: the supported features (uint16), then the
 * supported measurement status bits (uint16) and device and sensor status bits (uint24), each
 * present when its feature bit is set. All little-endian.
 */
public final class ClickAction {
    /** Bit 0 measurement status, bit 1 device and sensor status, bit 2 storage, bit 3 time stamp, bit 6 pulse amplitude index. */
    public static final class SupportedFeatures {
        public final int measurementStatusSupported;
        public final int deviceSensorStatusSupported;
        public final int storageSupported;
        public final int timeStampSupported;
        public final int pulseAmplitudeIndexSupported;

        SupportedFeatures(int bits) {
            measurementStatusSupported = bits & 1;
            deviceSensorStatusSupported = bits >> 1 & 1;
            storageSupported = bits >> 2 & 1;
            timeStampSupported = bits >> 3 & 1;
            pulseAmplitudeIndexSupported = bits >> 6 & 1;
        }
    }

    public final SupportedFeatures supportedFeatures;
    public final int measurementStatusMask;
    public final int deviceSensorStatusMask;

    private ClickAction(SupportedFeatures features, int measurementStatusMask, int deviceSensorStatusMask) {
        this.supportedFeatures = features;
        this.measurementStatusMask = measurementStatusMask;
        this.deviceSensorStatusMask = deviceSensorStatusMask;
    }

    /** Returns null for a missing value or one shorter than its feature bits announce. */
    public static ClickAction parse(byte[] value) {
        if (value == null || value.length < 2) {
            return null;
        }
        SupportedFeatures features = new SupportedFeatures((value[0] & 0xFF) | (value[1] & 0xFF) << 8);
        int offset = 2;
        int measurementMask = 0;
        int sensorMask = 0;
        if (features.measurementStatusSupported == 1) {
            if (value.length < offset + 2) {
                return null;
            }
            measurementMask = (value[offset] & 0xFF) | (value[offset + 1] & 0xFF) << 8;
            offset += 2;
        }
        if (features.deviceSensorStatusSupported == 1) {
            if (value.length < offset + 3) {
                return null;
            }
            sensorMask = (value[offset] & 0xFF) | (value[offset + 1] & 0xFF) << 8 | (value[offset + 2] & 0xFF) << 16;
        }
        return new ClickAction(features, measurementMask, sensorMask);
    }
}
