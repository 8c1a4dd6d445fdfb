package app.messaging.response;

import com.google.gson.annotations.SerializedName;

/**
 * The messaging server's answer to a new RTC leg of a conversation: the leg's id.
 */
public class RtcCreateResponse {
    @SerializedName("rtc_id")
    private String rtcId;

    public String getRtcId() {
        return rtcId;
    }
}
