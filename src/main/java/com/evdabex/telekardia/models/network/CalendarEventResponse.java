/*
 * Response wrapper that adds a CalendarEventInfo result to the shared
 * TeleKardiaApiCommonResponseInfo fields; result stays null when the JSON has no result key.
 */
package com.evdabex.telekardia.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CalendarEventResponse extends TeleKardiaApiCommonResponseInfo {
    @SerializedName("result")
    @Expose
    private CalendarEventInfo result;

    public CalendarEventInfo getResult() {
        return result;
    }

    public void setResult(CalendarEventInfo result) {
        this.result = result;
    }

}
