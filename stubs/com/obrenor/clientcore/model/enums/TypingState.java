// Stand-in for the messaging client SDK (not served): whether a member is typing; the value is the last part of the typing event name.
package com.obrenor.clientcore.model.enums;

public enum TypingState {
    ON("on"), OFF("off"), UNKNOWN("");

    private final String value;

    TypingState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static TypingState fromString(String value) {
        for (TypingState s : values()) {
            if (s.value.equalsIgnoreCase(value)) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
