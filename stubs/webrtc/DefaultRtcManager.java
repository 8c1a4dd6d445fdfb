// Stand-in for the messaging client SDK's WebRTC media manager (native media engine, not available
// here): it keeps track of the media sessions asked for and the answers received, but no audio or
// video flows.
package webrtc;

import android.content.Context;

import com.obrenor.clientcore.model.enums.MediaStreamType;
import com.obrenor.minirtcsdk.MediaInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.log.Logger2;
import conversation.RtcManager;
import logging.DebugLogger;
import network.NetworkManager;

public class DefaultRtcManager implements RtcManager {
    private static final String TAG = DefaultRtcManager.class.getName();

    /** Media sessions asked for, by conversation id. */
    private final Map<String, MediaInfo> sessions = new ConcurrentHashMap<>();
    private boolean mediaEnabled;

    @Override
    public void initialize(NetworkManager networkManager, Context context, Logger2.LogLevel logLevel, long timeoutMs,
                           String[] iceServers, boolean mediaEnabled) {
        this.mediaEnabled = mediaEnabled;
    }

    @Override
    public void startMedia(MediaInfo mediaInfo, MediaStreamType audioStreamType, MediaStreamType videoStreamType) {
        if (!mediaEnabled) {
            DebugLogger.warn(TAG, "startMedia() media is disabled: " + mediaInfo);
            return;
        }
        DebugLogger.debug(TAG, "startMedia() " + mediaInfo + " audio: " + audioStreamType + " video: " + videoStreamType);
        sessions.put(mediaInfo.getConversationId(), mediaInfo);
    }

    @Override
    public void stopMedia(String conversationId) {
        sessions.remove(conversationId);
    }

    @Override
    public void onRtcAnswer(String conversationId, String sdp, String rtcId) {
        MediaInfo session = conversationId != null ? sessions.get(conversationId) : null;
        DebugLogger.debug(TAG, "onRtcAnswer() rtcId: " + rtcId + (session != null ? " for " + session : " with no media session"));
    }
}
