/*
 * Immutable value holding a user's id, name, display name and image URL, built from a core User or
 * restored from a parcel. It supports both Java serialization and Android parcels, and its
 * equality and hash cover all four fields.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.user.User;

import java.io.Serializable;
import java.util.Objects;

import logging.DebugLogger;

public class NexmoUser
        implements Serializable, Parcelable
{
    private static final String TAG = NexmoUser.class.getName();

    private final String id;
    private final String name;
    private final String displayName;
    private final String imageUrl;

    /**
     * Stores the four values as given, without checks, so any of them may be null.
     */
    NexmoUser(String id, String name, String displayName, String imageUrl)
    {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    /**
     * Display name of the {@link NexmoUser user}.
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * ID of the {@link NexmoUser user}.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Image URL of the {@link NexmoUser user}.
     */
    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * Name of the {@link NexmoUser user}.
     */
    public String getName()
    {
        return name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof rather than a class check, so an instance of a subclass can equal a plain
        // user with the same fields.
        if (!(o instanceof NexmoUser))
        {
            return false;
        }

        NexmoUser nexmoUser = (NexmoUser) o;

        if (!id.equals(nexmoUser.id))
        {
            return false;
        }
        if (!name.equals(nexmoUser.name))
        {
            return false;
        }
        // Display name and image URL go through Objects.equals, so two nulls count as equal; id
        // and name are compared directly.
        if (!Objects.equals(this.displayName, nexmoUser.displayName))
        {
            return false;
        }
        return Objects.equals(this.imageUrl, nexmoUser.imageUrl);
    }

    @Override
    public int hashCode()
    {
        // Each null field contributes 0, and the running result is multiplied by 31 before the
        // next field is added, in the order id, name, displayName, imageUrl.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder(TAG + "{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", displayName='").append(displayName).append('\'');
        sb.append(", imageUrl='").append(imageUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is id, name, displayName, imageUrl; the parcel constructor reads the four
        // strings in the same order.
        dest.writeString(this.getId());
        dest.writeString(this.getName());
        dest.writeString(this.getDisplayName());
        dest.writeString(this.getImageUrl());
    }

    public static final Parcelable.Creator<NexmoUser> CREATOR = new Parcelable.Creator<NexmoUser>()
    {
        @Override
        public NexmoUser createFromParcel(Parcel source)
        {
            return new NexmoUser(source);
        }

        @Override
        public NexmoUser[] newArray(int size)
        {
            return new NexmoUser[size];
        }
    };

    //Copy ctr
    public NexmoUser(User user)
    {
        this(user.getId(), user.getName(), user.getDisplayName(), user.getImageUrl());
        DebugLogger.debug(TAG, "NexmoUser:NexmoUser() copy ctr with: " + user.toString());
    }

    //Parcelable ctr
    public NexmoUser(Parcel in)
    {
        // Java evaluates the arguments left to right, so the four reads fill id, name, displayName
        // and imageUrl in the order writeToParcel wrote them.
        this(in.readString(), in.readString(), in.readString(), in.readString());
        DebugLogger.debug(TAG, "parcel ctr: " + this.toString());
    }
}
