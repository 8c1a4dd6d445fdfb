// Stand-in for the video SDK's native media layer (OpenTok v3, not served): a subscriber to another client's
// stream. It connects when its session subscribes it; no media is received.
package com.opentok.android.v3;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

public class Subscriber {

    public interface SubscriberListener {
        void onConnected(Subscriber subscriber);

        void onDisconnected(Subscriber subscriber);

        void onError(Subscriber subscriber, OpentokException error);
    }

    public interface StreamListener {
        void onReconnected(Subscriber subscriber);

        void onDisconnected(Subscriber subscriber);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(Subscriber subscriber, float level);
    }

    public interface AudioStatsListener {
        void onAudioStats(Subscriber subscriber, AudioStats stats);
    }

    public interface VideoStatsListener {
        void onVideoStats(Subscriber subscriber, VideoStats stats);
    }

    public interface VideoListener {
        void onVideoDataReceived(Subscriber subscriber);

        void onVideoDisabled(Subscriber subscriber, String reason);

        void onVideoEnabled(Subscriber subscriber, String reason);

        void onVideoDisableWarning(Subscriber subscriber);

        void onVideoDisableWarningLifted(Subscriber subscriber);
    }

    public static class AudioStats {
        public long audioPacketsLost;
        public long audioPacketsReceived;
        public long audioBytesReceived;
        public double timeStamp;
    }

    public static class VideoStats {
        public long videoPacketsLost;
        public long videoPacketsReceived;
        public long videoBytesReceived;
        public double timeStamp;
    }

    public static class SubscriberException extends OpentokException {
        SubscriberException(int errorCode, String message) {
            super(errorCode, message);
        }
    }

    public static class Builder {
        private final Stream stream;
        private SubscriberListener listener;

        public Builder(Context context, Stream stream) {
            this.stream = stream;
        }

        public Builder setSubscriberListener(SubscriberListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stream is never interrupted without a network. */
        public Builder setStreamListener(StreamListener listener) {
            return this;
        }

        /** No audio is received, so no level is ever measured. */
        public Builder setAudioLevelListener(AudioLevelListener listener) {
            return this;
        }

        public Builder setAudioStatsListener(AudioStatsListener listener) {
            return this;
        }

        public Builder setVideoStatsListener(VideoStatsListener listener) {
            return this;
        }

        /** No video arrives, so its state never changes. */
        public Builder setVideoListener(VideoListener listener) {
            return this;
        }

        /** The renderer keeps its own view; no frames reach it. */
        public Builder setRenderer(AbstractRenderer renderer) {
            return this;
        }

        public Subscriber Build() throws SubscriberException {
            return new Subscriber(this);
        }
    }

    private final Builder settings;
    private Session session;
    private boolean subscribeAudio = true;
    private boolean subscribeVideo = true;
    private float preferredFrameRate = Float.MAX_VALUE;
    private Rect preferredResolution;

    private Subscriber(Builder settings) {
        this.settings = settings;
    }

    public Stream getStream() {
        return settings.stream;
    }

    public Session getSession() {
        return session;
    }

    public boolean isAudioSubscribed() {
        return subscribeAudio;
    }

    public void setSubscribeAudio(boolean subscribe) throws SubscriberException {
        subscribeAudio = subscribe;
    }

    public boolean isVideoSubscribed() {
        return subscribeVideo;
    }

    public void setSubscribeVideo(boolean subscribe) throws SubscriberException {
        subscribeVideo = subscribe;
    }

    public float getPreferredFrameRate() {
        return preferredFrameRate;
    }

    public void setPreferredFrameRate(float frameRate) throws SubscriberException {
        preferredFrameRate = frameRate;
    }

    public Rect getPreferredResolution() {
        return preferredResolution;
    }

    public void setPreferredResolution(Rect resolution) throws SubscriberException {
        preferredResolution = resolution;
    }

    public void close() {
        session = null;
    }

    void connected(Session to, Handler main) {
        session = to;
        main.post(() -> {
            if (settings.listener != null) {
                settings.listener.onConnected(this);
            }
        });
    }

    void disconnected(Handler main) {
        session = null;
        main.post(() -> {
            if (settings.listener != null) {
                settings.listener.onDisconnected(this);
            }
        });
    }
}
