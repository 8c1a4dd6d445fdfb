package com.obrenor.clientcore.model.events;

import com.obrenor.clientcore.model.enums.EventType;

import java.util.HashMap;

/**
 * This class represents a Custom event coming from REST
 */
public class CustomEvent extends Event {

    private final String customName;
    private final HashMap customData;
    public CustomEvent(Integer sequenceId, String fromMemberId, String conversationId, String timestamp, String customName, HashMap customData) {
        // The type is always CUSTOM. customData is kept and returned by reference, so callers
        // share one mutable map.
        super(EventType.CUSTOM, sequenceId, fromMemberId, conversationId, timestamp);
        this.customName = customName;
        this.customData = customData;
    }

    public String getCustomName() {
        return customName;
    }

    public HashMap getCustomData() {
        return customData;
    }
}
