/*
 * Adds a custom name and a map of custom data to the base Event, fixes the type to CUSTOM, and
 * parcels those two after the base fields.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.EventType;

import java.util.HashMap;

/**
 * This class represents a Custom event coming from REST
 */
public class CustomEvent extends Event {

    private final String customName;
    private final HashMap customData;
    public CustomEvent(Integer sequenceId, String fromMemberId, String conversationId, String timestamp, String customName, HashMap customData) {
        super(EventType.CUSTOM, sequenceId, fromMemberId, conversationId, timestamp);
        this.customName = customName;
        this.customData = customData;
    }

    public final static Creator<CustomEvent> CREATOR = new Creator<CustomEvent>() {
        @Override
        public CustomEvent createFromParcel(Parcel in) {
            return new CustomEvent(in);
        }

        @Override
        public CustomEvent[] newArray(int size) {
            return new CustomEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(customName);
        // writeSerializable needs every key and value in the map to be Serializable, or writing
        // the parcel fails.
        dest.writeSerializable(customData);
    }

    private CustomEvent(Parcel in) {
        super(in);
        this.customName = in.readString();
        // Read in the order they were written, after super(in) has consumed the base fields.
        this.customData = (HashMap) in.readSerializable();
    }

    public String getCustomName() {
        return customName;
    }

    public HashMap getCustomData() {
        // Returns the stored map itself. equals and hashCode come from Event, so the custom name
        // and data take no part in comparison.
        return customData;
    }
}
