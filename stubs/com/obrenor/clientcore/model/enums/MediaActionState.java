// Stand-in for the messaging client SDK (not served): whether a media action is on or off.
package com.obrenor.clientcore.model.enums;

public enum MediaActionState {
    ON, OFF;

    /** ON for an event name ending in ":on", otherwise OFF. */
    static MediaActionState fromEventName(String eventName) {
        return eventName != null && eventName.endsWith(":on") ? ON : OFF;
    }
}
