/*
 * Client-side custom event: a NexmoEvent of type CUSTOM carrying a custom type name and a data
 * map. It is built either from a core CustomEvent, whose custom name becomes the type, or from
 * those parts directly.
 */
package com.obrenor.client;


import com.obrenor.clientcore.model.events.CustomEvent;

import java.util.HashMap;
import java.util.Objects;

public class NexmoCustomEvent extends NexmoEvent {
    private final String customType;
    private final HashMap data;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so a subclass instance can compare equal. The
        // base fields are checked through super.equals, then customType and data, which must be
        // non-null on this side.
        if (!(o instanceof NexmoCustomEvent)) return false;
        if (!super.equals(o)) return false;
        NexmoCustomEvent that = (NexmoCustomEvent) o;
        return customType.equals(that.customType) &&
               data.equals(that.data);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with customType and data, the same fields equals compares.
        return Objects.hash(super.hashCode(), customType, data);
    }

    public String getCustomType() {
        return this.customType;
    }

    @Override
    public String toString() {
        return "NexmoCustomEvent{" +
               "customType='" + customType + '\'' +
               ", data=" + data +
               '}';
    }

    public NexmoCustomEvent(CustomEvent event, NexmoMember member, NexmoConversation from) {
        this(event.getSequenceId(),
             event.getTimestamp(),
             member,
             event.getCustomName(),
             event.getCustomData(),
             from);
    }

    NexmoCustomEvent(int eventId, String timestamp, NexmoMember from, String customType, HashMap data, NexmoConversation conversation) {
        super(NexmoEventType.CUSTOM, eventId, timestamp, from, conversation);

        this.customType = customType;
        this.data = data;
    }
}
