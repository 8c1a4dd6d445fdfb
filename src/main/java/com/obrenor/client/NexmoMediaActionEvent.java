/*
 * Carries one media action change, a NexmoMediaActionState paired with a NexmoMediaActionType, as
 * a MEDIA_ACTION conversation event built on NexmoEvent. Instances are built inside the package
 * from sequence number, timestamp, sender and conversation. They can also be rebuilt from a Parcel
 * through CREATOR, which reads the superclass fields first and then the two ordinals in the order
 * writeToParcel wrote them.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * An event that indicates the changes of media state in the current conversation
 *
 */

public class NexmoMediaActionEvent extends NexmoEvent {
    private final static String TAG = NexmoMediaActionEvent.class.getSimpleName();
    private final NexmoMediaActionState mediaState;
    private final NexmoMediaActionType mediaType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass instance never equals this one,
        // then defers to NexmoEvent for the shared fields before comparing the two enums.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoMediaActionEvent that = (NexmoMediaActionEvent) o;

        if (mediaState != that.mediaState) return false;
        return mediaType == that.mediaType;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both enums are hashed directly, so hashCode needs a non-null state and type; the
        // constructor does not check them.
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
        // constants in NexmoMediaActionState or NexmoMediaActionType changes what an existing parcel
        // decodes to.
        out.writeInt(mediaState.ordinal());
        out.writeInt(mediaType.ordinal());
    }

    public static final Parcelable.Creator<NexmoMediaActionEvent> CREATOR = new Parcelable.Creator<NexmoMediaActionEvent>() {
        @Override
        public NexmoMediaActionEvent createFromParcel(Parcel in) {
            return new NexmoMediaActionEvent(in);
        }

        @Override
        public NexmoMediaActionEvent[] newArray(int size) {
            return new NexmoMediaActionEvent[size];
        }
    };

    /**
     * Note the parameter order, type before state; the superclass always receives MEDIA_ACTION as
     * the event type.
     */
    NexmoMediaActionEvent(int sequenceNumber, String timestamps, NexmoMember sender, NexmoMediaActionType type, NexmoMediaActionState state, NexmoConversation nexmoConversation) {
        super(NexmoEventType.MEDIA_ACTION, sequenceNumber, timestamps, sender, nexmoConversation);
        mediaType = type;
        mediaState = state;
    }

    private NexmoMediaActionEvent(Parcel in) {
        super(in);
        // An ordinal outside the enum's range makes the values() lookup throw
        // ArrayIndexOutOfBoundsException.
        mediaState = NexmoMediaActionState.values()[in.readInt()];
        mediaType = NexmoMediaActionType.values()[in.readInt()];
    }
}
