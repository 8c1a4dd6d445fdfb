// Stand-in for the messaging client SDK (not served): a member's channel as handed to the app: its
// kind, both ends and the legs it went through, oldest first.
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.member.Channel;
import com.obrenor.clientcore.model.member.Leg;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NexmoChannel implements Parcelable {

    private final String type;
    private final NexmoDirection from;
    private final NexmoDirection to;
    private final List<NexmoLeg> legs = new ArrayList<>();

    NexmoChannel(Channel channel) {
        type = channel.getType() == null ? null : channel.getType().toString();
        from = channel.getFrom() == null ? null : new NexmoDirection(channel.getFrom());
        to = channel.getTo() == null ? null : new NexmoDirection(channel.getTo());
        if (channel.getLegs() != null) {
            for (Leg leg : channel.getLegs()) {
                legs.add(new NexmoLeg(leg));
            }
        }
    }

    private NexmoChannel(Parcel in) {
        type = in.readString();
        from = in.readParcelable(NexmoDirection.class.getClassLoader());
        to = in.readParcelable(NexmoDirection.class.getClassLoader());
        in.readTypedList(legs, NexmoLeg.CREATOR);
    }

    public String getType() {
        return type;
    }

    void addLeg(NexmoLeg leg) {
        legs.add(leg);
    }

    /** The latest leg, or null when the channel has none. */
    NexmoLeg getLastLeg() {
        return legs.isEmpty() ? null : legs.get(legs.size() - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NexmoChannel)) {
            return false;
        }
        NexmoChannel that = (NexmoChannel) o;
        return Objects.equals(type, that.type) && Objects.equals(from, that.from) && Objects.equals(to, that.to)
                && legs.equals(that.legs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, from, to, legs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeParcelable(from, flags);
        out.writeParcelable(to, flags);
        out.writeTypedList(legs);
    }

    public static final Creator<NexmoChannel> CREATOR = new Creator<NexmoChannel>() {
        @Override
        public NexmoChannel createFromParcel(Parcel in) {
            return new NexmoChannel(in);
        }

        @Override
        public NexmoChannel[] newArray(int size) {
            return new NexmoChannel[size];
        }
    };
}
