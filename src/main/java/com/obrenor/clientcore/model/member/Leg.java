/*
 * Describes one leg of a channel: leg id, channel type, status, conversation id, member id and a
 * date string, filled by Gson or rebuilt from a Parcel. Channel holds an array of these and
 * parcels them through writeArray. Status is stored as a raw string and converted to a LegStatus
 * on each getStatus call, while the type is held directly as a ChannelType. All six fields take
 * part in equality and hashing, and the parcel format writes the type as its string value.
 */
package com.obrenor.clientcore.model.member;

import com.obrenor.clientcore.model.enums.LegStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.ChannelType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Leg implements Serializable, Parcelable {

    @SerializedName("leg_id")               private final String legId;
    /**
     * Has no SerializedName, so Gson looks it up by its field name under whatever naming policy is
     * in use.
     */
    private final ChannelType type;
    /**
     * The only non-final field; it holds the raw status text, which getStatus converts through
     * LegStatus.fromValue on each call.
     */
    @SerializedName("status")               private String status;
    @SerializedName("conversation_id")      private final String conversationId;
    @SerializedName("member_id")            private final String memberId;
    @SerializedName("date")                 private final String date;


    public String getConversationId() {
        return conversationId;
    }

    public String getDate() {
        return date;
    }

    public String getLegId() {
        return legId;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override public int describeContents() { return 0; }
    
    public LegStatus getStatus() {
        return  LegStatus.fromValue(status);
    }

    // Two null fields match; a null field does not match a non-null one.
    @Override public boolean equals(Object o) {
        if (o == this) { return true; }
        // instanceof is used here, so an instance of a subclass of Leg can compare equal to a
        // plain Leg.
        if (!(o instanceof Leg)) return false;
        Leg other = (Leg)o;
        if (legId == null ? other.legId != null : !legId.equals(other.legId)) { return false; }
        if (memberId == null ? other.memberId != null : !memberId.equals(other.memberId)) { return false; }
        if (conversationId == null ? other.conversationId != null : !conversationId.equals(other.conversationId)) { return false; }
        if (status == null ? other.status != null : !status.equals(other.status)) { return false; }
        if (date == null ? other.date != null : !date.equals(other.date)) { return false; }
        // The types must both be null or be equal.
        if (type == null ? other.type != null : !type.equals(other.type)) { return false; }
        return true;
    }

    public ChannelType getType() {
        return type;
    }

    /**
     * Hashes date before status, unlike the order in equals; equal legs still hash alike because
     * the same six fields are used.
     */
    @Override public int hashCode() {
        int result = 0;
        result = 31 * result + ((legId != null) ? legId.hashCode() : 0);
        result = 31 * result + ((memberId != null) ? memberId.hashCode() : 0);
        result = 31 * result + ((conversationId != null) ? conversationId.hashCode() : 0);
        result = 31 * result + ((date != null) ? date.hashCode() : 0);
        result = 31 * result + ((status != null) ? status.hashCode() : 0);
        result = 31 * result + ((type != null) ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Leg{" +
                "id='" + legId + "'," +
                " type=" + type +
                ", status='" + status + "'" +
                ", conversationId='" + conversationId + "'" +
                ", memberId='" + memberId + "'" +
                ", date='" + date + "'" +
                "}";
    }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(legId);
        // The type is written as its string value and rebuilt with ChannelType.fromString. A null
        // type is written as a null string.
        out.writeString(type != null ? type.getValue() : null);
        out.writeString(status);
        out.writeString(conversationId);
        out.writeString(memberId);
        out.writeString(date);
    }
    public Leg(String legId, ChannelType type, String status, String conversationId, String memberId, String date) {
        this.legId = legId;
        this.type = type;
        this.status = status;
        this.conversationId = conversationId;
        this.memberId = memberId;
        this.date = date;
    }
    private Leg(Parcel in) {
        // Reads in the same order that writeToParcel writes: leg id, type string, status,
        // conversation id, member id, date.
        this.legId = in.readString();
        String typeValue = in.readString();
        // A null string skips fromString and leaves the type null, mirroring how writeToParcel
        // writes a null type. For example, a leg built with a null type comes back from the parcel
        // with a null type and still equals the leg that was written.
        this.type = typeValue != null ? ChannelType.fromString(typeValue) : null;
        this.status = in.readString();
        this.conversationId = in.readString();
        this.memberId = in.readString();
        this.date = in.readString();

    }
    public static final Creator<Leg> CREATOR = new Creator<Leg>() {
        @Override public Leg createFromParcel(Parcel in) { return new Leg(in); }
        @Override public Leg[] newArray(int size) { return new Leg[size]; }
    };
}
