/*
 * Holds a member's id, state and user as an immutable value that can travel through Java
 * serialization or as an Android Parcel. Gson fills the fields from the JSON keys named in the
 * annotations. writeToParcel and the Parcel constructor must keep the same field order, and
 * CREATOR routes unparcelling through that constructor.
 */
package com.obrenor.clientcore.model.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obrenor.clientcore.model.user.User;
import logging.DebugLogger;

import java.io.Serializable;
import java.util.Objects;

public class MemberSummary implements Serializable, Parcelable {
    private static final String TAG = MemberSummary.class.getName();

    @SerializedName("id")
    private final String memberId;

    @SerializedName("state")
    private final String state;

    @SerializedName("user")
    private final User user;

    public MemberSummary(String memberId, String state, User user) {
        this.memberId = memberId;
        this.state = state;
        this.user = user;

        // Only this constructor logs, so each summary built in code is logged once; instances
        // rebuilt from a Parcel are not.
        DebugLogger.log(TAG,toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // The exact class must match, so an instance of a subclass never equals a MemberSummary.
        if (o == null || getClass() != o.getClass())
            return false;

        MemberSummary that = (MemberSummary) o;
        return Objects.equals(memberId, that.memberId) &&
                Objects.equals(state, that.state) &&
                Objects.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal summaries share a hash code.
        return Objects.hash(memberId, state, user);
    }

    @Override
    public String toString() {
        return "ConversationMember{" +
                "memberId='" + memberId + '\'' +
                ", state='" + state + '\'' +
                ", user=" + user +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is id, state, user; the constructor below must read them back in exactly this
        // order or the fields come back shifted.
        parcel.writeString(memberId);
        parcel.writeString(state);
        parcel.writeParcelable(user, i);
    }

    public MemberSummary(Parcel in) {
        this.memberId = in.readString();
        this.state = in.readString();
        // The class loader of User is passed so the Parcel can locate the user's CREATOR.
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<MemberSummary> CREATOR = new Creator<MemberSummary>() {

        @Override
        public MemberSummary createFromParcel(Parcel parcel) {
            return new MemberSummary(parcel);
        }

        @Override
        public MemberSummary[] newArray(int i) {
            return new MemberSummary[i];
        }
    };
}
