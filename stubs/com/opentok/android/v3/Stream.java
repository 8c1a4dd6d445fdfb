// Stand-in for the video SDK's native media layer (OpenTok v3, not served): a published stream, with no media in it.
package com.opentok.android.v3;

import java.util.Date;
import java.util.UUID;

public class Stream implements Comparable<Stream> {
    public enum VideoType { Camera, Screen }

    private final String streamId = UUID.randomUUID().toString();
    private final Publisher publisher;
    private final Connection connection;
    private final Date creationTime = new Date();

    Stream(Publisher publisher, Connection connection) {
        this.publisher = publisher;
        this.connection = connection;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamName() {
        return publisher.getName();
    }

    public Connection getAssociatedConnection() {
        return connection;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public boolean hasAudio() {
        return publisher.isAudioPublishingEnabled();
    }

    public boolean hasVideo() {
        return publisher.isVideoPublishingEnabled();
    }

    public VideoType getVideoType() {
        return publisher.getVideoType();
    }

    @Override
    public int compareTo(Stream other) {
        return streamId.compareTo(other.streamId);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Stream && streamId.equals(((Stream) other).streamId);
    }

    @Override
    public int hashCode() {
        return streamId.hashCode();
    }
}
