package bloodpressure;

import ble.ieee.ByteUtils;

import java.util.Arrays;

/**
 * Blood Pressure Measurement characteristic: a flags byte, systolic, diastolic and mean arterial
 * pressure as SFLOAT, then the optional time stamp, pulse rate (SFLOAT), user id (uint8) and
 * measurement status (uint16), each present when its flag is set.
 */
public final class MeasurementData {
    /** Flags byte: bit 0 unit (0 mmHg, 1 kPa), bit 1 time stamp, bit 2 pulse rate, bit 3 user id, bit 4 status. */
    public static final class Flags {
        public final int unitFlag;
        public final int timestampPresent;
        public final int pulsePresent;
        public final int userIdPresent;
        public final int extrasPresent;

        Flags(int bits) {
            unitFlag = bits & 1;
            timestampPresent = bits >> 1 & 1;
            pulsePresent = bits >> 2 & 1;
            userIdPresent = bits >> 3 & 1;
            extrasPresent = bits >> 4 & 1;
        }
    }

    /** An SFLOAT reading: value times ten to the exponent. */
    public static final class Reading {
        public final long value;
        public final int exponent;

        Reading(byte[] data, int offset) {
            ByteUtils.SFloat f = ByteUtils.sfloatFromBytes(Arrays.copyOfRange(data, offset, offset + 2),
                    ByteUtils.ByteOrder.LITTLE_ENDIAN);
            value = f.mantissa;
            exponent = f.exponent;
        }
    }

    /**
     * Measurement status: bit 0 body movement, bit 1 cuff fit, bit 2 irregular pulse, bits 3-4
     * pulse rate range, bit 5 measurement position.
     */
    public static final class Extras {
        public final int bodyMovement;
        public final int cuffFit;
        public final int irregularPulse;
        public final int irregularHeartbeat;
        public final int improperPosture;

        Extras(int bits) {
            bodyMovement = bits & 1;
            cuffFit = bits >> 1 & 1;
            irregularPulse = bits >> 2 & 1;
            irregularHeartbeat = bits >> 3 & 3;
            improperPosture = bits >> 5 & 1;
        }
    }

    public final Flags flags;
    public final Reading systolic;
    public final Reading diastolic;
    public final Reading meanArterial;
    public Timestamp timestamp;
    public Reading pulse;
    public int userIndex;
    public Extras extras;

    private MeasurementData(byte[] data) {
        flags = new Flags(data[0]);
        systolic = new Reading(data, 1);
        diastolic = new Reading(data, 3);
        meanArterial = new Reading(data, 5);
        int offset = 7;
        if (flags.timestampPresent == 1) {
            timestamp = Timestamp.parse(data, offset);
            offset += Timestamp.SIZE;
        }
        if (flags.pulsePresent == 1) {
            pulse = new Reading(data, offset);
            offset += 2;
        }
        if (flags.userIdPresent == 1) {
            userIndex = data[offset] & 0xFF;
            offset += 1;
        }
        if (flags.extrasPresent == 1) {
            extras = new Extras((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
        }
    }

    /** Returns null for a missing value or one shorter than its flags announce. */
    public static MeasurementData parse(byte[] value) {
        if (value == null || value.length < 1) {
            return null;
        }
        int flags = value[0];
        int size = 7 + ((flags & 2) != 0 ? Timestamp.SIZE : 0) + ((flags & 4) != 0 ? 2 : 0)
                + ((flags & 8) != 0 ? 1 : 0) + ((flags & 16) != 0 ? 2 : 0);
        return value.length < size ? null : new MeasurementData(value);
    }
}
