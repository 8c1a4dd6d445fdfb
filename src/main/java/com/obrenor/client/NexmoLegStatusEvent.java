/*
 * Event of type LEG_STATUS that carries the API Leg objects reported for it. It is built from an
 * API LegStatusEvent whose sequence id and timestamp become the base id and timestamp. The legs
 * array is parceled after the base fields and compared and hashed by content.
 */
package com.obrenor.client;

import android.os.Parcel;

import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.member.Leg;

import java.util.Arrays;


public class NexmoLegStatusEvent extends NexmoEvent {

    private final Leg[] legs;

    public static final Creator<NexmoLegStatusEvent> CREATOR = new Creator<NexmoLegStatusEvent>() {
        @Override
        public NexmoLegStatusEvent createFromParcel(Parcel in) {
            return new NexmoLegStatusEvent(in);
        }

        @Override
        public NexmoLegStatusEvent[] newArray(int size) {
            return new NexmoLegStatusEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NexmoLegStatusEvent that = (NexmoLegStatusEvent) o;

        // Arrays.equals compares element by element, so two events holding different array
        // instances with equal legs match, and two null arrays also match.
        return Arrays.equals(legs, that.legs);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(legs);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeArray(this.legs);
    }

    NexmoLegStatusEvent(int id, String timestamp, NexmoMember fromMember,
                        Leg[] legs, NexmoConversation conversation) {
        super(NexmoEventType.LEG_STATUS, id, timestamp, fromMember, conversation);
        this.legs = legs;
    }

    NexmoLegStatusEvent(LegStatusEvent apiEvent, NexmoMember fromMember, NexmoConversation conversation) {
        this(apiEvent.getSequenceId(), apiEvent.getTimestamp(),
                fromMember, apiEvent.getLegs(), conversation);
    }

    private NexmoLegStatusEvent(Parcel in) {
        super(in);

        Object[] array = in.readArray(Leg[].class.getClassLoader());
        // readArray yields an Object[], so copyOf copies it into a typed Leg[]. A null array stays
        // null, and an element that is not a Leg throws ArrayStoreException.
        legs = array == null ? null : Arrays.copyOf(array, array.length, Leg[].class);
    }
}
