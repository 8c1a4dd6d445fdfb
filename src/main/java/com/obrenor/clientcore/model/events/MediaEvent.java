/*
 * Models a media event for one sender in a conversation: a media type, a media state, and enabled
 * and muted flags, with the event type fixed to MEDIA. The public constructor and the private
 * Parcel constructor each end by logging toString. Fields are written and read in one order after
 * the base fields: type, state, enabled, muted.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.EventType;
import com.obrenor.clientcore.model.enums.MediaState;
import com.obrenor.clientcore.model.enums.MediaType;

import logging.DebugLogger;

public class MediaEvent extends Event {

    private static final String logTag = MediaEvent.class.getName();

    private final MediaType mediaType;
    private final MediaState mediaState;
    private final boolean enabled;
    private final boolean muted;

    public final static Creator<MediaEvent> CREATOR = new Creator<MediaEvent>() {
        @Override
        public MediaEvent createFromParcel(Parcel in) {
            return new MediaEvent(in);
        }

        @Override
        public MediaEvent[] newArray(int size) {
            return new MediaEvent[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality adds only mediaType and mediaState to the base comparison, so two events that
        // differ only in enabled or muted are equal. hashCode mixes in the same two fields, which
        // keeps equal events on equal hashes.
        if (o == this) return true;
        if (!(o instanceof MediaEvent)) return false;
        MediaEvent other = (MediaEvent) o;
        return super.equals(o) &&
                (mediaType != null ? mediaType.equals(other.mediaType) : other.mediaType == null) &&
                (mediaState != null ? mediaState.equals(other.mediaState) : other.mediaState == null);
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each field folds in as 31 * hash + fieldHash, using 0 for null; with a base hash of 0
        // and both fields null, the result stays 0.
        hash = 31 * hash + (mediaType != null ? mediaType.hashCode() : 0);
        hash = 31 * hash + (mediaState != null ? mediaState.hashCode() : 0);
        return hash;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Only the type and state are shown; the base fields and the two flags are left out.
        return "MediaEvent{" +
                "mediaType=" + mediaType +
                ", mediaState=" + mediaState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(mediaType);
        dest.writeSerializable(mediaState);
        // Booleans travel as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (muted ? 1 : 0));
    }

    public MediaEvent(Integer sequenceId,
                      String fromMemberId,
                      String conversationId,
                      String timestamp,
                      MediaType mediaType,
                      MediaState mediaState,
                      boolean enabled,
                      boolean muted) {
        super(EventType.MEDIA, sequenceId, fromMemberId, conversationId, timestamp);
        this.mediaType = mediaType;
        this.mediaState = mediaState;
        this.enabled = enabled;
        this.muted = muted;
        DebugLogger.debug(logTag, this.toString());
    }

    private MediaEvent(Parcel in) {
        super(in);
        this.mediaType = (MediaType) in.readSerializable();
        this.mediaState = (MediaState) in.readSerializable();
        // Any non-zero byte reads back as true, which matches the 1 or 0 written by writeToParcel.
        this.enabled = in.readByte() != 0;
        this.muted = in.readByte() != 0;
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }
}
