// Stand-in for the messaging client SDK (not served): the kind of channel a member's leg uses.
package com.obrenor.clientcore.model.enums;

public enum ChannelType {
    APP("app"), PHONE("phone"), SIP("sip"), WEBSOCKET("websocket"), VBC("vbc"), UNKNOWN("unknown");

    private final String value;

    ChannelType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    public static ChannelType fromString(String value) {
        for (ChannelType t : values()) {
            if (t.value.equalsIgnoreCase(value)) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
