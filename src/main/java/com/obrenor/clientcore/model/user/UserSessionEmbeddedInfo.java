/*
 * Wraps the user found under a session's "_embedded" key, so Gson can map that nested object and
 * the wrapper can be serialized or parcelled along with its session. Its single field is the user,
 * and equality, hashing and the parcel form all depend on that field alone.
 */
package com.obrenor.clientcore.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import logging.DebugLogger;

import java.io.Serializable;
import java.util.Objects;

public class UserSessionEmbeddedInfo implements Serializable, Parcelable {
    private static final String TAG = UserSessionEmbeddedInfo.class.getName();

    @SerializedName("user")
    private final User user;

    public User getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        UserSessionEmbeddedInfo that = (UserSessionEmbeddedInfo) o;
        return Objects.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        // Returns 0 when the user is null, so two wrappers without a user have the same hash,
        // matching equals, which treats them as equal.
        return (user != null) ? user.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UserSessionEmbeddedInfo{" +
                "user=" + user +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the user is written; the Parcel constructor reads exactly that one value back.
        dest.writeParcelable(this.user, flags);
    }

    public static final Creator<UserSessionEmbeddedInfo> CREATOR = new Creator<UserSessionEmbeddedInfo>() {

        @Override
        public UserSessionEmbeddedInfo createFromParcel(Parcel parcel) {
            return new UserSessionEmbeddedInfo(parcel);
        }

        @Override
        public UserSessionEmbeddedInfo[] newArray(int i) {
            return new UserSessionEmbeddedInfo[i];
        }
    };

    /**
     * Package-private and used by CREATOR; each instance rebuilt from a Parcel is logged with its
     * contents.
     */
    UserSessionEmbeddedInfo(Parcel parcel) {
        this.user = parcel.readParcelable(User.class.getClassLoader());

        DebugLogger.log(TAG, "parcel ctr: " + this.toString());
    }
}
