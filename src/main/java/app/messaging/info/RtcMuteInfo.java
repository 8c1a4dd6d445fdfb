/*
 * Builds a Gson message with "to", "from", "type" and a "body" object holding {"rtc_id": rtcId}.
 * The type string comes from the given MuteState, and both member fields take senderMemberId.
 */
package app.messaging.info;

import logging.DebugLogger;
import app.media.MuteState;

import com.google.gson.annotations.SerializedName;

public class RtcMuteInfo extends MessageInfo {
    private static final String logTag = "d8.d";

    private class RtcIdHolder {
        @SerializedName("rtc_id")
        private final String rtcId;

        RtcIdHolder(String id) {
            rtcId = id;
        }
    }

    @SerializedName("to")
    private final String toMemberId;
    @SerializedName("from")
    private final String fromMemberId;
    @SerializedName("body")
    private final RtcIdHolder body;
    @SerializedName("type")
    private final String messageType;

    public RtcMuteInfo(String senderMemberId, String rtcId, MuteState state) {
        DebugLogger.debug(logTag, "RctMuteInfo:RtcMuteInfo() memberId: " + senderMemberId + " rtcId: " + rtcId + " muteState: " + state);

        toMemberId = senderMemberId;
        fromMemberId = senderMemberId;
        body = new RtcIdHolder(rtcId);
        // A null state throws NullPointerException here, after the log line above has already
        // printed it as null.
        messageType = state.getType();
    }
}
