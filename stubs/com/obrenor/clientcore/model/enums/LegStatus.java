// Stand-in for the messaging client SDK (not served): the status of a member's call leg.
package com.obrenor.clientcore.model.enums;

public enum LegStatus {
    STARTED("started"), RINGING("ringing"), ANSWERED("answered"), COMPLETED("completed"), UNKNOWN("unknown");

    private final String value;

    LegStatus(String value) {
        this.value = value;
    }

    /** The status with this server value, UNKNOWN for any other. */
    public static LegStatus fromValue(String value) {
        for (LegStatus s : values()) {
            if (s.value.equalsIgnoreCase(value)) {
                return s;
            }
        }
        return UNKNOWN;
    }

    /** The status with this constant name, UNKNOWN for any other. */
    public static LegStatus fromName(String name) {
        for (LegStatus s : values()) {
            if (s.name().equals(name)) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
