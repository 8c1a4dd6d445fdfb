// Stand-in for the messaging client SDK (not served): whether a member is typing, as handed to the app.
package com.obrenor.client;

public enum NexmoTypingState {
    ON, OFF, UNKNOWN;

    /** "on" or "off" (any case); anything else is UNKNOWN. */
    public static NexmoTypingState fromValue(String value) {
        for (NexmoTypingState s : values()) {
            if (s != UNKNOWN && s.name().equalsIgnoreCase(value)) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
