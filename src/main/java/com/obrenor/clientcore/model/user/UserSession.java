/*
 * Represents a session as its id plus an optional embedded block that carries the user. Gson fills
 * both fields from the "id" and "_embedded" keys, and the class can also be serialized or
 * parcelled. getUser reaches through the embedded block and yields null when it is absent. The
 * Parcel form is the id followed by the embedded info, which the private constructor reads back in
 * the same order.
 */
package com.obrenor.clientcore.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import logging.DebugLogger;

import java.io.Serializable;
import java.util.Objects;

public class UserSession implements Serializable, Parcelable {
    private static final String TAG = UserSession.class.getName();

    @SerializedName("id")
    private final String sessionId;

    @SerializedName("_embedded")
    private final UserSessionEmbeddedInfo embeddedInfo;

    public UserSessionEmbeddedInfo getEmbeddedInfo() {
        return embeddedInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The user this session belongs to; null when the session came without one. */
    public User getUser() {
        return embeddedInfo != null ? embeddedInfo.getUser() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // This uses instanceof rather than an exact class check, so a subclass instance with the
        // same fields compares equal.
        if (!(obj instanceof UserSession)) {
            return false;
        }
        UserSession session = ((UserSession) obj);

        if (!Objects.equals(this.sessionId, session.sessionId)) {
            return false;
        }

        // Two sessions with the same id are equal when both embedded blocks are equal or both are
        // null.
        if (this.getEmbeddedInfo() != null) {
            return this.getEmbeddedInfo().equals(session.getEmbeddedInfo());
        }

        return session.getEmbeddedInfo() == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the equals and hashCode
        // contract.
        return Objects.hash(sessionId, embeddedInfo);
    }

    @Override
    public String toString() {
        return "UserSessions{" +
                "id=" + sessionId +
                ", userSessionEmbeddedInfo=" + embeddedInfo +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        // A null embedded block is written as a null Parcelable and read back as null, so getUser
        // still returns null after a round trip.
        dest.writeParcelable(this.embeddedInfo, flags);
    }

    public static final Creator<UserSession> CREATOR = new Creator<UserSession>() {

        @Override
        public UserSession createFromParcel(Parcel parcel) {
            return new UserSession(parcel);
        }

        @Override
        public UserSession[] newArray(int i) {
            return new UserSession[i];
        }
    };

    /**
     * Private, so outside code can rebuild sessions from a Parcel only through CREATOR; every
     * rebuilt session is logged.
     */
    private UserSession(Parcel parcel) {
        this.sessionId = parcel.readString();
        this.embeddedInfo = parcel.readParcelable(UserSessionEmbeddedInfo.class.getClassLoader());

        DebugLogger.log(TAG, "parcel ctr: " + this.toString());
    }
}
