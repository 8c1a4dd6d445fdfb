// Stand-in for the messaging client SDK (not served): the media (WebRTC) side of the core client,
// driven by CoreConversationClient.
package conversation;

import android.content.Context;

import com.obrenor.clientcore.model.enums.MediaStreamType;
import com.obrenor.minirtcsdk.MediaInfo;

import app.log.Logger2;
import network.NetworkManager;

public interface RtcManager {

    void initialize(NetworkManager networkManager, Context context, Logger2.LogLevel logLevel, long timeoutMs,
                    String[] iceServers, boolean mediaEnabled);

    void startMedia(MediaInfo mediaInfo, MediaStreamType audioStreamType, MediaStreamType videoStreamType);

    void stopMedia(String conversationId);

    /** The server's SDP answer to this conversation's media offer. */
    void onRtcAnswer(String conversationId, String sdp, String rtcId);
}
