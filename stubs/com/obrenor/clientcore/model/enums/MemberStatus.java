// Stand-in for the messaging client SDK (not served): a member's state in a conversation; the value is its event name.
package com.obrenor.clientcore.model.enums;

public enum MemberStatus {
    JOINED("member:joined"), INVITED("member:invited"), LEFT("member:left"), UNKNOWN("");

    private final String value;

    MemberStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The state with this event name (or constant name), UNKNOWN for any other text. */
    public static MemberStatus fromValue(String value) {
        for (MemberStatus s : values()) {
            if (s != UNKNOWN && (s.value.equals(value) || s.name().equalsIgnoreCase(value))) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
