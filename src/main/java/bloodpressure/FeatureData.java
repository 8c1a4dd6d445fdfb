package bloodpressure;

/**
 * Blood Pressure Feature characteristic: a 16-bit little-endian field of supported detections.
 * Bit 0 body movement, bit 1 cuff fit, bit 2 irregular pulse, bit 3 pulse rate range, bit 4
 * measurement position; the other bits are kept in reserved.
 */
public final class FeatureData {
    public static final class Flags {
        public final int bodyMovementDetection;
        public final int cuffFitDetection;
        public final int irregularPulseDetection;
        public final int irregularHeartbeatDetection;
        public final int improperPostureDetection;
        public final int reserved;

        Flags(int bits) {
            bodyMovementDetection = bits & 1;
            cuffFitDetection = bits >> 1 & 1;
            irregularPulseDetection = bits >> 2 & 1;
            irregularHeartbeatDetection = bits >> 3 & 1;
            improperPostureDetection = bits >> 4 & 1;
            reserved = bits >> 5;
        }
    }

    public final Flags flags;

    private FeatureData(int bits) {
        flags = new Flags(bits);
    }

    /** Returns null for a missing or short value. */
    public static FeatureData parse(byte[] value) {
        if (value == null || value.length < 2) {
            return null;
        }
        return new FeatureData((value[0] & 0xFF) | (value[1] & 0xFF) << 8);
    }
}
