/*
 * Builds a Gson payload shaped as {"originating_session", "from", "body": {"offer": {"sdp"}}},
 * with two inner classes supplying the nesting. Gson skips static fields by default, so logTag
 * stays out of the JSON.
 */
package app.messaging.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import logging.DebugLogger;

public class RtcCreateInfo extends MessageInfo implements Serializable {
    private static final String logTag = "d8.c";
 
    private class SdpOffer {
        @SerializedName("sdp")
         private String sdp;
    }

    private class RtcBody {
        @SerializedName("offer")
        private final SdpOffer offer;

        RtcBody() {
            offer = new SdpOffer();
        }
    }

    @SerializedName("originating_session")
    private final String sessionId;
    @SerializedName("from")
    private final String memberId;
    @SerializedName("body")
    private final RtcBody body = new RtcBody();


    public RtcCreateInfo(String sessionId, String memberId, String sdp) {
        DebugLogger.debug(logTag, "RtcCreateInfo:RtcCreateInfo() with sessionId: " + sessionId + " memberId: " + memberId + " sdp: " + sdp);

        this.sessionId = sessionId;
        this.memberId = memberId;
        // This assignment relies on the body field initializer having already run, which created
        // RtcBody and its SdpOffer, so offer is never null here.
        this.body.offer.sdp = sdp;
    }
}
