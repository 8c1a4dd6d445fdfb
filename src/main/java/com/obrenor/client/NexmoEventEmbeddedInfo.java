package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.events.EventEmbeddedInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * Class that represents an Event embedded info.
 * THis class is mainly used in the NexmoEvent class.
 */

public class NexmoEventEmbeddedInfo implements Serializable, Parcelable {
    /**
     * The user is the only state; equals, hashCode and parceling all depend on it alone.
     */
    private final NexmoUser user;

    NexmoEventEmbeddedInfo(NexmoUser user)
    {
        this.user = user;
    }

    /**
     * embeddedInfo must be non-null. Its core user is wrapped in a NexmoUser.
     */
    NexmoEventEmbeddedInfo(EventEmbeddedInfo embeddedInfo)
    {
        this(new NexmoUser(embeddedInfo.getUser()));
    }

    /**
     * Creates a {@link NexmoEventEmbeddedInfo} instance from a {@link Parcel}
     *
     * @param in    The {@link Parcel}
     */
    NexmoEventEmbeddedInfo(Parcel in)
    {
        // Reads the single parcelable written by writeToParcel. A null user written there comes
        // back as null.
        this.user = in.readParcelable(NexmoUser.class.getClassLoader());
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param o The reference object with which to compare.
     * @return {@code true} if this object is the same as the obj
     * argument; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NexmoEventEmbeddedInfo that = (NexmoEventEmbeddedInfo) o;

        // user is dereferenced here, so equals needs a non-null user on this side, while hashCode
        // accepts null.
        return user.equals(that.user);

    }

    /**
     * Returns a hash code value for the object. This method is
     * supported for the benefit of hash tables such as those provided by
     * {@link java.util.HashMap}.
     * <p>
     * The general contract of {@code hashCode} is:
     * <ul>
     * <li>Whenever it is invoked on the same object more than once during
     * an execution of a Java application, the {@code hashCode} method
     * must consistently return the same integer, provided no information
     * used in {@code equals} comparisons on the object is modified.
     * This integer need not remain consistent from one execution of an
     * application to another execution of the same application.
     * <li>If two objects are equal according to the {@code equals(Object)}
     * method, then calling the {@code hashCode} method on each of
     * the two objects must produce the same integer result.
     * <li>It is <em>not</em> required that if two objects are unequal
     * according to the {@link Object#equals(Object)}
     * method, then calling the {@code hashCode} method on each of the
     * two objects must produce distinct integer results.  However, the
     * programmer should be aware that producing distinct integer results
     * for unequal objects may improve the performance of hash tables.
     * </ul>
     * <p>
     * As much as is reasonably practical, the hashCode method defined by
     * class {@code Object} does return distinct integers for distinct
     * objects. (This is typically implemented by converting the internal
     * address of the object into an integer, but this implementation
     * technique is not required by the
     * Java™ programming language.)
     *
     * @return a hash code value for this object.
     * @see Object#equals(Object)
     * @see System#identityHashCode
     */
    @Override
    public int hashCode() {
        // Objects.hash over one value is 31 + user.hashCode(). A null user gives 31.
        return Objects.hash(user);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        return "NexmoEventEmbeddedInfo{" +
                "user=" + user +
                '}';
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed on to the nested user.
        dest.writeParcelable(this.user, flags);
    }

    /**
     * Creator required for class implementing the parcelable interface.
     */
    public static final Creator<NexmoEventEmbeddedInfo> CREATOR = new Creator<NexmoEventEmbeddedInfo>() {
        /**
         * To create the parcelable class from a Parcel
         * @param in Source Parcel containing the object.
         */
        @Override
        public NexmoEventEmbeddedInfo createFromParcel(Parcel in) {
            return new NexmoEventEmbeddedInfo(in);
        }

        /**
         * To create an array of the parcelable class.
         *
         * @param size Number of the elements of the array.
         */
        @Override
        public NexmoEventEmbeddedInfo[] newArray(int size) {
            return new NexmoEventEmbeddedInfo[size];
        }
    };
}
