/*
 * Models a media-action event sent from one member to another, carrying an action type and an
 * action state on top of the base event fields, and moves it across Android Parcels. The public
 * constructor fixes the event type to MEDIA_ACTION and logs all its arguments. The private Parcel
 * constructor, reached only through CREATOR, rebuilds the same fields. writeToParcel and the
 * Parcel constructor share one field order: base fields first, then toMemberId, the action type
 * and the state.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.EventType;
import com.obrenor.clientcore.model.enums.MediaActionEventType;
import com.obrenor.clientcore.model.enums.MediaActionState;

import logging.DebugLogger;

public class MediaActionEvent extends Event {

    private static final String logTag = MediaActionEvent.class.getName();

    private final String toMemberId;
    private final MediaActionEventType mediaActionEventType;
    private final MediaActionState mediaActionState;

    /**
     * Android looks up this public static CREATOR by reflection to unparcel the type, and each
     * call builds the event through the private Parcel constructor.
     */
    public static final Creator<MediaActionEvent> CREATOR = new Creator<MediaActionEvent>() {
        @Override
        public MediaActionEvent createFromParcel(Parcel in) {
            return new MediaActionEvent(in);
        }

        @Override
        public MediaActionEvent[] newArray(int size) {
            return new MediaActionEvent[size];
        }
    };


    /**
     * Private, and only toString reads it, so the recipient id has no public accessor.
     */
    private String getToMemberId() {
        return toMemberId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final MediaActionEventType getMediaActionEventType() {
        return mediaActionEventType;
    }

    public final MediaActionState getMediaActionState() {
        return mediaActionState;
    }

    @Override
    public String toString() {
        // The text starts with the fully qualified class name held in logTag, while the sender and
        // timestamp come from the Event getters.
        return logTag + "{" +
                "toMemberId='" + getToMemberId() + '\'' +
                ", fromMemberId='" + getFromMemberId() + '\'' +
                ", timestamp=" + getTimestamp() + "'" +
                ", EMediaActionEventType=" + mediaActionEventType +
                "', EMediaActionState=" + mediaActionState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that super(in) in the Parcel constructor reads them back before
        // this class's fields; the three writes below must stay in the same order as the reads.
        super.writeToParcel(dest, flags);
        dest.writeString(toMemberId);
        dest.writeSerializable(this.mediaActionEventType);
        dest.writeSerializable(this.mediaActionState);
    }

    public MediaActionEvent(Integer sequenceId,
                            final String fromMemberId,
                            String toMemberId,
                            String conversationId,
                            String timestamp,
                            MediaActionEventType mediaActionEventType,
                            MediaActionState mediaActionState) {
        super(EventType.MEDIA_ACTION, sequenceId, fromMemberId, conversationId, timestamp);
        DebugLogger.debug(logTag, logTag + " ctr with sequenceId: " + sequenceId +
                " fromMemberId: " + fromMemberId + " toMemberId:" + toMemberId +
                " conversationId:" + conversationId + " timestamp: " + timestamp +
                " mediaActionEventType:" + mediaActionEventType +
                " EMediaActionState:" + mediaActionState);

        this.toMemberId = toMemberId;
        this.mediaActionEventType = mediaActionEventType;
        this.mediaActionState = mediaActionState;
    }

    private MediaActionEvent(Parcel in) {
        super(in);
        this.toMemberId = in.readString();
        this.mediaActionEventType = (MediaActionEventType) in.readSerializable();
        this.mediaActionState = (MediaActionState) in.readSerializable();
        DebugLogger.debug(logTag, "parcel ctr: " + this.toString());
    }
}
