/*
 * Client-side DTMF event: a NexmoEvent of type DTMF that records the pressed digit, its duration
 * and the sending member, and can be parcelled. It is built from a core DTMFEvent, and
 * writeToParcel and the private parcel constructor mirror each other.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;


import com.obrenor.clientcore.model.events.DTMFEvent;

import java.io.Serializable;

public class NexmoDTMFEvent extends NexmoEvent implements Serializable, Parcelable {

    private static final String TAG = NexmoDTMFEvent.class.getSimpleName();

    private final String digit;
    private final int duration;
    /**
     * The member is stored here as well as passed to the base class, and it is parcelled
     * separately after the DTMF fields.
     */
    private final NexmoMember member;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDigit() {
        return this.digit;
    }

    public NexmoMember getMember() {
        return this.member;
    }

    @Override
    public String toString() {
        return "NexmoDTMFEvent{" +
               "digit=" + digit +
               ", duration=" + duration +
               ", member=" + member +
               '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the parcel constructor: base fields, then digit, then
        // duration, then member.
        super.writeToParcel(dest, flags);
        dest.writeString(this.digit);
        dest.writeInt(this.duration);
        dest.writeParcelable(this.member, flags);
    }

    public static final Parcelable.Creator<NexmoDTMFEvent> CREATOR = new Parcelable.Creator<NexmoDTMFEvent>() {
        public NexmoDTMFEvent createFromParcel(Parcel in) {
            return new NexmoDTMFEvent(in);
        }

        public NexmoDTMFEvent[] newArray(int size) {
            return new NexmoDTMFEvent[size];
        }
    };

    public NexmoDTMFEvent(DTMFEvent event, NexmoMember member, NexmoConversation from) {
        super(NexmoEventType.DTMF, event.getSequenceId(), event.getTimestamp(), member, from);

        this.digit = event.getDigit();
        this.duration = event.getDuration();
        this.member = member;
    }

    /**
     * super(in) reads the base fields first, consuming what super.writeToParcel wrote, so the
     * digit, duration and member reads line up.
     */
    private NexmoDTMFEvent(Parcel in) {
        super(in);
        this.digit = in.readString();
        this.duration = in.readInt();
        this.member = in.readParcelable(NexmoMember.class.getClassLoader());
    }
}
