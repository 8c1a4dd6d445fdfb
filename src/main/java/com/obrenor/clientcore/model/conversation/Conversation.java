/*
 * Holds one conversation as Gson reads it from JSON, each field taken from the key in its
 * SerializedName, and carries it through an Android Parcel. The Parcel writer and the private
 * Parcel constructor must handle the same seven fields in the same order: uuid, name, displayName,
 * imageUrl, timestamp, sequenceNumber, members. equals, hashCode and toString use those same seven
 * fields.
 */
package com.obrenor.clientcore.model.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obrenor.clientcore.model.member.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging.DebugLogger;

/**
 *  This class is the representation of a Conversation coming from REST.
 */
public class Conversation implements Serializable, Parcelable {

    /**
     * Filled from either a uuid key or an id key in the JSON.
     */
    @SerializedName(alternate = "id",value = "uuid")
    private final String uuid;
    @SerializedName("name")
    private final String name;
    @SerializedName("display_name")
    private final String displayName;
    @SerializedName("image_url")
    private final String imageUrl;
    @SerializedName("timestamp")
    private final ConversationTimeStamp timestamp;
    @SerializedName("sequence_number")
    private final String sequenceNumber;
    @SerializedName("members")
    private final List<Member> members;
    private static final String TAG = Conversation.class.getName();

    /**
     * Get the creation date of the conversation
     *
     * @return The creation date
     */
    public String getCreationDate() {
        // Reads the created value from the nested timestamp object, so on a conversation parsed
        // without a timestamp key this call throws a NullPointerException.
        return timestamp.getCreationDate();
    }

    /**
     * Get the display name of the conversation
     *
     * @return The display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get the unique identifier for the conversation
     *
     * @return The conversation identifier
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Get the sequence number of the event which was last seen in this conversation
     *
     * @return The sequence id
     */
    public String getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get a copy of the list of the conversation members.
     *
     * @return The list of conversation members.
     */
    public List<Member> getMembers() {
        // Returns a new ArrayList, so callers can change it without touching this object's list.
        // members must not be null here, because the ArrayList constructor throws on null.
        return new ArrayList<>(members);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;

        if (!(o instanceof Conversation)) {
            return false;
        }

        Conversation that = (Conversation) o;

        // Fields are compared with Objects.equals, so two nulls count as equal, and members is
        // compared element by element through List.equals.
        if (!Objects.equals(this.displayName,that.displayName)) return false;
        if (!Objects.equals(this.uuid,that.uuid)) return false;
        if (!Objects.equals(this.imageUrl,that.imageUrl)) return false;
        if (!Objects.equals(this.sequenceNumber,that.sequenceNumber)) return false;
        if (!Objects.equals(this.name,that.name)) return false;
        if (!Objects.equals(this.timestamp, that.timestamp)) return false;
        return Objects.equals(this.members, that.members);
    }

    /**
     * Get the name of the conversation
     *
     * @return The conversation name
     */
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Folds the same seven fields as equals, in the same order, with multiplier 31 and 0 for
        // null, so equal conversations give equal hashes. For example, with only displayName set
        // and its hash h, the result is h times 31 to the sixth power, 887503681h, wrapping on int
        // overflow.
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (sequenceNumber != null ? sequenceNumber.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (members != null ? members.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The labels id and lastEventId print uuid and sequenceNumber.
        return "Conversation{" +
                "id='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", timeStamp='" + timestamp + '\'' +
                ", lastEventId='" + sequenceNumber + '\'' +
                ", members=" + members +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.imageUrl);
        // writeParcelable also writes the class name, and the reader resolves it with
        // ConversationTimeStamp's class loader.
        dest.writeParcelable(this.timestamp, flags);
        dest.writeString(this.sequenceNumber);
        // Writes the list size and each member, and readTypedList with Member.CREATOR reads them
        // back.
        dest.writeTypedList(this.members);
    }

    private Conversation(Parcel in) {
        this.uuid = in.readString();
        this.name = in.readString();
        this.displayName = in.readString();
        this.imageUrl = in.readString();
        this.timestamp = in.readParcelable(ConversationTimeStamp.class.getClassLoader());
        this.sequenceNumber = in.readString();
        // readTypedList fills a list it is given, so an empty list is made first.
        this.members = new ArrayList<>();
        in.readTypedList(this.members, Member.CREATOR);
        // Logged after every field is set, so toString shows the restored values.
        DebugLogger.debug(TAG, "parcel ctr: " + toString());
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a Conversation from a
     * Parcel.
     */
    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
