/*
 * Carries one media change, a NexmoMediaState with a NexmoMediaType, as a MEDIA conversation event
 * built on NexmoEvent. Instances are built in the package from sequence number, timestamp, sender
 * and conversation, or rebuilt from a Parcel through CREATOR, which reads the superclass fields
 * and then the two ordinals in the order writeToParcel wrote them. Only the state has a public
 * getter; the type takes part in equality, hashing, toString and parcelling.
 */
package com.obrenor.client;


import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event that indicates the changes of media state in the current conversation
 *
 */

public class NexmoMediaEvent extends NexmoEvent {
    private final static String TAG = NexmoMediaEvent.class.getSimpleName();

    private NexmoMediaState mediaState;
    private final NexmoMediaType mediaType;

    /**
     * Checks the state of the media event.
     *
     * @return the media state
     */
    public NexmoMediaState getMediaState() {
        return mediaState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match plus NexmoEvent's own equality must hold before the state and type are
        // compared.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoMediaEvent that = (NexmoMediaEvent) o;

        if (mediaState != that.mediaState) return false;
        return mediaType == that.mediaType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashing the enums directly requires both to be non-null.
        result = 31 * result + mediaState.hashCode();
        result = 31 * result + mediaType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return TAG + "{" +
                super.toString() +
                "', mediaState='" + mediaState + '\'' +
                ", mediaType='" + mediaType + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Enums are written by ordinal after the superclass fields. Reordering or inserting
        // constants in NexmoMediaState or NexmoMediaType changes what an existing parcel decodes
        // to.
        out.writeInt(mediaState.ordinal());
        out.writeInt(mediaType.ordinal());
    }

    public static final Parcelable.Creator<NexmoMediaEvent> CREATOR = new Parcelable.Creator<NexmoMediaEvent>() {
        @Override
        public NexmoMediaEvent createFromParcel(Parcel in) {
            return new NexmoMediaEvent(in);
        }

        @Override
        public NexmoMediaEvent[] newArray(int size) {
            return new NexmoMediaEvent[size];
        }
    };

    /**
     * Parameters come type first, then state; the event type passed up is always MEDIA.
     */
    NexmoMediaEvent(int sequenceNumber, String timestamps, NexmoMember sender, NexmoMediaType type, NexmoMediaState state, NexmoConversation nexmoConversation) {
        super(NexmoEventType.MEDIA, sequenceNumber, timestamps, sender, nexmoConversation);
        mediaType = type;
        mediaState = state;
    }

    private NexmoMediaEvent(Parcel in) {
        super(in);
        // State is read before type to mirror writeToParcel; an ordinal outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        mediaState = NexmoMediaState.values()[in.readInt()];
        mediaType = NexmoMediaType.values()[in.readInt()];
    }
}
