// Stand-in for the messaging client SDK (not served): the channel kind of a member's leg as handed to the app.
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.ChannelType;

public enum NexmoLegType {
    APP, PHONE, SIP, WEBSOCKET, UNKNOWN;

    public static NexmoLegType fromApiType(ChannelType type) {
        return type == null ? UNKNOWN : valueOf(type.name());
    }

    /** The type with this constant name, UNKNOWN for any other. */
    public static NexmoLegType fromName(String name) {
        for (NexmoLegType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
