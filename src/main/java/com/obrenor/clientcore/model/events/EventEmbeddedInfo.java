/*
 * Wraps the user an event came from, so it can be filled from JSON through Gson and passed between
 * Android components as a Parcelable or Serializable. Its single field is written and read as one
 * nested Parcelable, and equality and hashing depend on that user alone.
 */
package com.obrenor.clientcore.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obrenor.clientcore.model.user.User;
import logging.DebugLogger;

import java.io.Serializable;
import java.util.Objects;

public class EventEmbeddedInfo implements Serializable, Parcelable {
  /**
   * Gson fills this from the JSON key "from_user", not from the field name.
   */
  @SerializedName("from_user")
  private final User user;

  public static final Creator<EventEmbeddedInfo> CREATOR = new Creator<EventEmbeddedInfo>() {
    @Override
    public EventEmbeddedInfo createFromParcel(Parcel in) {
      return new EventEmbeddedInfo(in);
    }

    @Override
    public EventEmbeddedInfo[] newArray(int size) {
      return new EventEmbeddedInfo[size];
    }
  };
  private static final String TAG = EventEmbeddedInfo.class.getName();

  public User getUser() {
    return user;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    EventEmbeddedInfo that = (EventEmbeddedInfo) o;
    return Objects.equals(user, that.user);
  }

  @Override
  public int hashCode() {
    return user != null ? user.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "EventEmbeddedInfo{" +
            "user=" + user +
            '}';
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Only the nested user is written, so the parcel constructor must read back exactly one
    // Parcelable.
    parcel.writeParcelable(user, i);
  }

  EventEmbeddedInfo(Parcel in){
    // User's class loader is passed so that the nested object's Parcelable creator can be found
    // when it is unparcelled.
    user = in.readParcelable(User.class.getClassLoader());
    DebugLogger.log(TAG, "parcel ctr: " + this.toString());
  }
}
