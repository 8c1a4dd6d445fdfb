// Stand-in for the messaging client SDK (not served): the state part of a SIP event name ("sip:ringing" ...).
package com.obrenor.clientcore.model.enums;

public enum SipState {
    RINGING, ANSWERED, HANGUP, MACHINE, UNKNOWN;

    public static SipState fromString(String value) {
        for (SipState s : values()) {
            if (s.name().equalsIgnoreCase(value)) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
