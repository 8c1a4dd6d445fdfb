/*
 * Holds two strings for a template message, a policy and a locale. Both are set once from a parcel
 * and only read afterwards. Equality, hashing and parcelling each cover exactly these two fields,
 * in the order policy, then locale.
 */
package com.obrenor.clientcore.model.events.message;

import android.os.Parcel;
import android.os.Parcelable;

import logging.DebugLogger;

import java.io.Serializable;
import java.util.Objects;

public class MessageTemplateWhatsapp implements Serializable, Parcelable {

    private final String policy;
    private final String locale;

    public static final Creator<MessageTemplateWhatsapp> CREATOR = new Creator<MessageTemplateWhatsapp>() {
        @Override
        public MessageTemplateWhatsapp createFromParcel(Parcel in) {
            return new MessageTemplateWhatsapp(in);
        }

        @Override
        public MessageTemplateWhatsapp[] newArray(int size) {
            return new MessageTemplateWhatsapp[size];
        }
    };

    private static final String TAG = MessageTemplateWhatsapp.class.getName();

    public String getLocale() {
        return locale;
    }

    public String getPolicy() {
        return policy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MessageTemplateWhatsapp)) return false;
        MessageTemplateWhatsapp that = (MessageTemplateWhatsapp) o;
        // Null-safe: two objects with both fields null compare equal.
        if (!Objects.equals(policy, that.policy)) return false;
        return Objects.equals(locale, that.locale);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Example: with policy null and locale "a", the first step gives 31 * 0 + 0 = 0 and the
        // second gives 31 * 0 + 97 = 97.
        result = 31 * result + (policy != null ? policy.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MessageTemplateWhatsapp{"
                +"\n policy:"+policy
                +"\nlocale:"+locale
                +"\n}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Policy must be written before locale, because the parcel constructor reads them in that
        // order.
        parcel.writeString(this.policy);
        parcel.writeString(this.locale);
    }

    private MessageTemplateWhatsapp(Parcel parcel){
        this.policy = parcel.readString();
        this.locale = parcel.readString();
        // Logs the values read from the parcel each time an instance is rebuilt.
        DebugLogger.log(TAG, "parcel ctr: " + this.toString());
    }
}
