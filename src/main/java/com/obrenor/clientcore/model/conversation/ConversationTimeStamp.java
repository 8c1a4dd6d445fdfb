/*
 * Wraps the created time of a conversation, which Gson fills from the created key, and carries it
 * through a Parcel as one string. Equality and hashing rest on that one value.
 */
package com.obrenor.clientcore.model.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import logging.DebugLogger;

/**
 *  This class represents a TimeStamp coming from REST.
 */
public class ConversationTimeStamp implements Serializable, Parcelable {

    @SerializedName("created")
    private final String creationDate;
    private static final String TAG = ConversationTimeStamp.class.getName();

    public String getCreationDate() {
        return creationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;

        if (!(o instanceof ConversationTimeStamp)) {
            return false;
        }
        ConversationTimeStamp that = (ConversationTimeStamp) o;
        // Two timestamps match when both creation strings are equal or both are null.
        return Objects.equals(this.creationDate,that.creationDate);
    }

    @Override
    public int hashCode() {
        // Uses the string's hash, or 0 when the value is null, to stay consistent with equals.
        return creationDate != null ? creationDate.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ConversationTimeStamp{" +
                "creationDate='" + creationDate + '\'' +
                '}';
    }

    //Parcelable CTrs
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written; the Parcel constructor below reads it back as its one read.
        dest.writeString(this.creationDate);
    }

    private ConversationTimeStamp(Parcel in) {
        this.creationDate = in.readString();
        DebugLogger.debug(TAG, "parcel ctr: " + toString());
    }

    /**
     * Conversation's Parcel constructor reaches this through readParcelable to rebuild the nested
     * timestamp.
     */
    public static final Parcelable.Creator<ConversationTimeStamp> CREATOR = new Parcelable.Creator<ConversationTimeStamp>() {
        public ConversationTimeStamp createFromParcel(Parcel source) {
            return new ConversationTimeStamp(source);
        }

        public ConversationTimeStamp[] newArray(int size) {
            return new ConversationTimeStamp[size];
        }
    };
}
