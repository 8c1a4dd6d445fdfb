// Stand-in for the video SDK's native media layer (OpenTok v3, not served): a publisher of the device's
// camera and microphone. Its stream is announced when its session publishes it; no media is captured or sent.
package com.opentok.android.v3;

import android.content.Context;
import android.os.Handler;

public class Publisher {

    public interface PublisherListener {
        void onStreamCreated(Publisher publisher, Stream stream);

        void onStreamDestroyed(Publisher publisher, Stream stream);

        void onError(Publisher publisher, PublisherException error);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(Publisher publisher, float level);
    }

    public interface AudioStatsListener {
        void onAudioStats(Publisher publisher, AudioStats[] stats);
    }

    public interface VideoStatsListener {
        void onVideoStats(Publisher publisher, VideoStats[] stats);
    }

    public static class AudioStats {
        public String connectionId;
        public String subscriberId;
        public long audioPacketsLost;
        public long audioPacketsSent;
        public long audioBytesSent;
        public double timeStamp;
        public double startTime;
    }

    public static class VideoStats {
        public String connectionId;
        public String subscriberId;
        public long videoPacketsLost;
        public long videoPacketsSent;
        public long videoBytesSent;
        public double timeStamp;
        public double startTime;
    }

    public static class PublisherException extends OpentokException {
        PublisherException(int errorCode, String message) {
            super(errorCode, message);
        }
    }

    public static class Builder {
        private String name;
        private Stream.VideoType videoType = Stream.VideoType.Camera;
        private boolean audioFallback;
        private boolean audioTrack = true;
        private boolean videoTrack = true;
        private PublisherListener listener;

        public Builder(Context context) {
        }

        public Builder setPublisherName(String name) {
            this.name = name;
            return this;
        }

        public String getPublisherName() {
            return name;
        }

        public Builder setVideoType(Stream.VideoType videoType) {
            this.videoType = videoType;
            return this;
        }

        public Stream.VideoType getVideoType() {
            return videoType;
        }

        public Builder enableAudioFallback(boolean enabled) {
            audioFallback = enabled;
            return this;
        }

        public boolean isAudioFallbackEnabled() {
            return audioFallback;
        }

        public Builder setAudioTrackAvailable(boolean available) {
            audioTrack = available;
            return this;
        }

        public Builder setVideoTrackAvailable(boolean available) {
            videoTrack = available;
            return this;
        }

        public Builder setPublisherListener(PublisherListener listener) {
            this.listener = listener;
            return this;
        }

        /** No audio is captured, so no level is ever measured. */
        public Builder setAudioLevelListener(AudioLevelListener listener) {
            return this;
        }

        /** No audio is sent, so there are no statistics. */
        public Builder setAudioStatsListener(AudioStatsListener listener) {
            return this;
        }

        /** No video is sent, so there are no statistics. */
        public Builder setVideoStatsListener(VideoStatsListener listener) {
            return this;
        }

        /** The capturer is never started: no media is captured here. */
        public Builder setCapturer(AbstractCapturer capturer) {
            return this;
        }

        /** The renderer keeps its own view; no frames reach it. */
        public Builder setRenderer(AbstractRenderer renderer) {
            return this;
        }

        public Builder setMaxAudioBitrate(int bitrate) {
            return this;
        }

        public Publisher Build() throws PublisherException {
            return new Publisher(this);
        }
    }

    private final Builder settings;
    private boolean publishAudio;
    private boolean publishVideo;
    private boolean paused;
    private Stream stream;

    private Publisher(Builder settings) {
        this.settings = settings;
        this.publishAudio = settings.audioTrack;
        this.publishVideo = settings.videoTrack;
    }

    public String getName() {
        return settings.name;
    }

    public Stream.VideoType getVideoType() {
        return settings.videoType;
    }

    public Stream getStream() {
        return stream;
    }

    public boolean isAudioFallbackEnabled() {
        return settings.audioFallback;
    }

    public void enableAudioFallback(boolean enabled) throws PublisherException {
        settings.audioFallback = enabled;
    }

    public boolean isAudioPublishingEnabled() {
        return publishAudio && !paused;
    }

    public void enableAudioPublishing(boolean enabled) throws PublisherException {
        publishAudio = enabled;
    }

    public boolean isVideoPublishingEnabled() {
        return publishVideo && !paused;
    }

    public void enableVideoPublishing(boolean enabled) throws PublisherException {
        publishVideo = enabled;
    }

    public void pause() throws PublisherException {
        paused = true;
    }

    public void resume() throws PublisherException {
        paused = false;
    }

    /** Ends the publisher; a stream it still has is gone. */
    public void close() throws PublisherException {
        stream = null;
    }

    void streamCreated(Stream created, Handler main) {
        stream = created;
        main.post(() -> {
            if (settings.listener != null) {
                settings.listener.onStreamCreated(this, created);
            }
        });
    }

    void streamDestroyed(Handler main) {
        Stream destroyed = stream;
        stream = null;
        main.post(() -> {
            if (settings.listener != null) {
                settings.listener.onStreamDestroyed(this, destroyed);
            }
        });
    }
}
