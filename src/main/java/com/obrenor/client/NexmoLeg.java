/*
 * Immutable client view of a call leg: its id, type, status, owning conversation and member ids,
 * and a date string. It is built from an API Leg, with the type converted to NexmoLegType, or
 * rebuilt from a Parcel. equals and hashCode compare all six fields and tolerate nulls in any of
 * them.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.member.Leg;

import java.util.Objects;

import com.obrenor.clientcore.model.enums.LegStatus;

public class NexmoLeg implements Parcelable {

    public static final Creator<NexmoLeg> CREATOR = new Creator<NexmoLeg>() {
        @Override
        public NexmoLeg createFromParcel(Parcel in) {
            return new NexmoLeg(in);
        }

        @Override
        public NexmoLeg[] newArray(int size) {
            return new NexmoLeg[size];
        }
    };
    private final LegStatus status;
    private final String conversationId;
    private final String date;
    private final String id;
    private final String memberId;
    private final NexmoLegType type;

    public String getId() {
        return id;
    }

    public LegStatus getStatus() {
        return status;
    }

    public NexmoLegType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof NexmoLeg))
            return false;

        NexmoLeg leg = (NexmoLeg) o;

        // Each field goes through Objects.equals, so two legs holding null in the same field still
        // match.
        if (!Objects.equals(this.id, leg.id)) return false;
        if (!Objects.equals(this.memberId, leg.memberId)) return false;
        if (!Objects.equals(this.conversationId, leg.conversationId)) return false;
        if (!Objects.equals(this.status, leg.status)) return false;
        if (!Objects.equals(this.date, leg.date)) return false;

        return Objects.equals(this.type, leg.type);
    }

    @Override
    public int hashCode() {
        // Each null field adds 0 in place of its hash, mirroring the null handling in equals so
        // that equal legs hash alike.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (memberId != null ? memberId.hashCode() : 0);
        result = 31 * result + (conversationId != null ? conversationId.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Leg{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", status='" + status + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, type, status, conversationId, memberId, date; the private Parcel
        // constructor reads the same sequence as its argument list.
        dest.writeString(this.id);
        // Type and status travel as their toString text rather than as ordinals. The Parcel
        // constructor turns them back with fromName, so that text must be something fromName
        // accepts.
        dest.writeString(this.type.toString());
        dest.writeString(this.status.toString());
        dest.writeString(this.conversationId);
        dest.writeString(this.memberId);
        dest.writeString(this.date);
    }

    NexmoLeg(String id, NexmoLegType type, LegStatus status, String conversationId, String memberId, String date) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.conversationId = conversationId;
        this.memberId = memberId;
        this.date = date;
    }

    NexmoLeg(Leg leg) {
        this(
                leg.getLegId(),
                NexmoLegType.fromApiType(leg.getType()),
                leg.getStatus(),
                leg.getConversationId(),
                leg.getMemberId(),
                leg.getDate()
        );
    }

    private NexmoLeg(Parcel in) {
        // Java evaluates arguments left to right, so the six reads happen in exactly the order
        // writeToParcel wrote them.
        this(
                in.readString(),
                NexmoLegType.fromName(in.readString()),
                LegStatus.fromName(in.readString()),
                in.readString(),
                in.readString(),
                in.readString()
        );
    }
}
