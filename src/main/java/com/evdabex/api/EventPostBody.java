package com.evdabex.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The analytics events of one device, posted together.
 */
public class EventPostBody {
    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("events")
    public List<AnalyticsEvent> events;
}
