/*
 * Holds a template's name and its array of parameter strings. The private parcel constructor,
 * reached through CREATOR, reads back what writeToParcel stores and turns the generic array it
 * receives into a String[]. Equality and hashing compare the array by its contents, not by
 * reference.
 */
package com.obrenor.clientcore.model.events.message;

import android.os.Parcel;
import android.os.Parcelable;

import logging.DebugLogger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class MessageTemplateContent implements Serializable, Parcelable {

    private final String name;
    /**
     * May be null, and then stays null through a parcel round trip.
     */
    private final String[] parameters;

    public static final Creator<MessageTemplateContent> CREATOR = new Creator<MessageTemplateContent>() {
        @Override
        public MessageTemplateContent createFromParcel(Parcel in) {
            return new MessageTemplateContent(in);
        }

        @Override
        public MessageTemplateContent[] newArray(int size) {
            return new MessageTemplateContent[size];
        }
    };

    private static final String TAG = MessageTemplateContent.class.getName();

    public String getName() {
        return name;
    }

    public String[] getParameters() {
        return parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MessageTemplateContent)) return false;
        MessageTemplateContent that = (MessageTemplateContent) o;
        if (!Objects.equals(name, that.name)) return false;
        // Arrays.equals compares element by element, so two templates with the same name and the
        // same parameters in the same order are equal. Two null arrays are also equal.
        return Arrays.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Arrays.hashCode agrees with Arrays.equals, which keeps hashCode consistent with equals;
        // a null array adds 0.
        result = 31 * result + Arrays.hashCode(parameters);
        return result;
    }

    @Override
    public String toString() {
        return "MessageTemplateContent{"
                +"\n name:"+name
                +"\nparameters:"+parameters
                +"\n}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        // writeArray tags each element with its type, which the reader needs to rebuild the
        // values.
        parcel.writeArray(this.parameters);
    }

    private MessageTemplateContent(Parcel parcel){
        this.name = parcel.readString();
        // readArray returns an Object[], so copy it into a String[]
        Object[] values = parcel.readArray(String.class.getClassLoader());
        // Arrays.copyOf with String[].class throws ArrayStoreException if any element read back is
        // not a String.
        this.parameters = values != null ? Arrays.copyOf(values, values.length, String[].class) : null;
        DebugLogger.log(TAG, "parcel ctr: " + this.toString());
    }
}
