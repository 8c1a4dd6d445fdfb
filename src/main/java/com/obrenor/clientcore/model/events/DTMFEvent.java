/*
 * Models a DTMF tone event with a digit and a duration on top of the base Event fields, and fixes
 * the type to DTMF. It extends Event's parcel layout, equality and hash with those two fields.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;

import com.obrenor.clientcore.model.enums.EventType;

/**
 * This class represents a DTMF event coming from REST.
 */
public class DTMFEvent extends Event {

    private final String digit;
    private final int duration;

    /**
     * Package-private, so only code in this package can create one outside of parceling.
     */
    DTMFEvent(Integer sequenceId, String fromMemberId, String conversationId, String timestamp, String digit, int duration) {
        super(EventType.DTMF, sequenceId, fromMemberId, conversationId, timestamp);
        this.digit = digit;
        this.duration = duration;
    }

    public final static Creator<DTMFEvent> CREATOR = new Creator<DTMFEvent>() {
        @Override
        public DTMFEvent createFromParcel(Parcel in) {
            return new DTMFEvent(in);
        }

        @Override
        public DTMFEvent[] newArray(int size) {
            return new DTMFEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(digit);
        dest.writeInt(duration);
    }

    /**
     * super(in) must read the base fields first, so that digit and duration are read from where
     * writeToParcel put them.
     */
    private DTMFEvent(Parcel in) {
        super(in);
        this.digit = in.readString();
        this.duration = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DTMFEvent)) {
            return false;
        }
        DTMFEvent that = (DTMFEvent) o;
        if (!super.equals(o)) return false;
        if (this.digit != null ? !this.digit.equals(that.digit) : that.digit != null) return false;
        return this.duration == that.duration;
    }

    public String getDigit() {
        return digit;
    }

    @Override
    public int hashCode() {
        // Adds two more rounds of 31 to the base hash. For a base hash h, digit "5" (hash 53) and
        // duration 200, the result is 961h + 1643 + 200, which is 961h + 1843.
        int result = super.hashCode();
        result = 31 * result + (digit != null ? digit.hashCode() : 0);
        result = 31 * result + duration;
        return result;
    }
    
    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // Prints only the digit and duration, not the inherited fields.
        return "DTMFEvent{" +
                "digit=" + digit +
                ", duration=" + duration +
                '}';
    }
}
