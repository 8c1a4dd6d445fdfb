/*
 * Represents one conversation message as an immutable value: a MessageType plus eleven optional
 * payloads. These are a content map, text, five media URLs, two template objects, a custom map and
 * a location. A message is created from explicit values, converted from a core Message (which
 * wraps the nested template and location objects), or rebuilt from a Parcel. In the Parcel case,
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.obrenor.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.MessageType;
import com.obrenor.clientcore.model.events.message.Message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 * A message which allows users to communicate which each other within a conversation.
 * The type of content the message contains is defined by its MessageType.
 *
 */
public class NexmoMessage implements Serializable, Parcelable {

    /**
     * Fully qualified class name, used as the prefix in toString.
     */
    private static final String TAG = NexmoMessage.class.getName();
    private final MessageType messageType;
    private final HashMap content;
    private final String text;
    private final String imageUrl;
    private final String vcardUrl;
    private final String audioUrl;
    private final String videoUrl;
    private final String fileUrl;
    private final NexmoMessageTemplateContent templateContent;
    private final NexmoMessageTemplateWhatsapp templateWhatsapp;
    private final HashMap custom;
    private final NexmoMessageLocation location;

    /**
     * Stores every argument as given, with no validation. The maps are kept by reference, so later
     * changes to a passed map show up in this message.
     */
    public NexmoMessage(MessageType messageType, HashMap<String, Object> content, String text, String imageUrl, String vcardUrl, String audioUrl, String videoUrl, String fileUrl, NexmoMessageTemplateContent templateContent, NexmoMessageTemplateWhatsapp templateWhatsapp, HashMap<String, Object> custom, NexmoMessageLocation location) {
        this.messageType = messageType;
        this.content = content;
        this.text = text;
        this.imageUrl = imageUrl;
        this.vcardUrl = vcardUrl;
        this.audioUrl = audioUrl;
        this.videoUrl = videoUrl;
        this.fileUrl = fileUrl;
        this.templateContent = templateContent;
        this.templateWhatsapp = templateWhatsapp;
        this.custom = custom;
        this.location = location;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof rather than a class comparison, so an instance of a subclass passes this
        // check.
        if (!(o instanceof NexmoMessage)) {
            return false;
        }

        NexmoMessage that = (NexmoMessage) o;

        // MessageType is an enum, so identity comparison is enough and also handles null on either
        // side.
        if (messageType != that.messageType) {
            return false;
        }
        // Every field may be null on either side.
        if (!Objects.equals(content, that.content)) {
            return false;
        }
        if (!Objects.equals(text, that.text)) {
            return false;
        }
        if (!Objects.equals(imageUrl, that.imageUrl)) {
            return false;
        }
        if (!Objects.equals(vcardUrl, that.vcardUrl)) {
            return false;
        }
        if (!Objects.equals(audioUrl, that.audioUrl)) {
            return false;
        }
        if (!Objects.equals(videoUrl, that.videoUrl)) {
            return false;
        }
        if (!Objects.equals(fileUrl, that.fileUrl)) {
            return false;
        }
        if (!Objects.equals(templateContent, that.templateContent)) {
            return false;
        }
        if (!Objects.equals(templateWhatsapp, that.templateWhatsapp)) {
            return false;
        }
        if (!Objects.equals(custom, that.custom)) {
            return false;
        }
        return Objects.equals(location, that.location);

    }

    @Override
    public int hashCode() {
        // All twelve fields are hashed, and a null field contributes zero.
        int result = Objects.hashCode(messageType);
        // Each step multiplies the running result by 31 and adds the next field's hash. For
        // example, with only messageType set, to a constant whose hash is h, the result is h ×
        // 31^11 (mod 2^32), because the eleven null fields each add zero.
        result = 31 * result + Objects.hashCode(content);
        result = 31 * result + Objects.hashCode(text);
        result = 31 * result + Objects.hashCode(imageUrl);
        result = 31 * result + Objects.hashCode(vcardUrl);
        result = 31 * result + Objects.hashCode(audioUrl);
        result = 31 * result + Objects.hashCode(videoUrl);
        result = 31 * result + Objects.hashCode(fileUrl);
        result = 31 * result + Objects.hashCode(templateContent);
        result = 31 * result + Objects.hashCode(templateWhatsapp);
        result = 31 * result + Objects.hashCode(custom);
        result = 31 * result + Objects.hashCode(location);
        return result;
    }

    @Override
    public String toString() {
        // Wraps every value, null ones included, in single quotes, so a null field prints as
        // 'null'.
        return TAG + "{" +
                "messageType='" + messageType + '\'' +
                ", content='" + content + '\'' +
                ", text='" + text + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", vcardUrl='" + vcardUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", templateContent='" + templateContent + '\'' +
                ", templateWhatsapp='" + templateWhatsapp + '\'' +
                ", custom='" + custom + '\'' +
                ", location='" + location + '\'' +
                '}';
    }


    //block start Persistence and parcelling

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes over as its ordinal, and the reader indexes MessageType.values() with it.
        // Writer and reader therefore need the same constant order, and an out-of-range value
        // throws ArrayIndexOutOfBoundsException.
        dest.writeInt(this.messageType.ordinal());
        // From here on, field order is the wire format: content, text, the five URLs, the two
        // templates, custom and location. The Parcel constructor reads in exactly this order, so a
        // new field must go in at the same position on both sides.
        dest.writeMap(this.content);
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
        dest.writeString(this.vcardUrl);
        dest.writeString(this.audioUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.fileUrl);
        // writeParcelable records a null marker for a missing template or location, and
        // readParcelable turns it back into null.
        dest.writeParcelable(this.templateContent, flags);
        dest.writeParcelable(this.templateWhatsapp, flags);
        dest.writeMap(this.custom);
        dest.writeParcelable(this.location, flags);

    }

    NexmoMessage(Message message) {
        // Nested template and location objects are wrapped only when present, so absent parts stay
        // null. The maps, text and URLs are passed through unchanged.
        this(message.getMessageType(),
                message.getContent(),
                message.getText(),
                message.getImageUrl(),
                message.getVcardUrl(),
                message.getAudioUrl(),
                message.getVideoUrl(),
                message.getFileUrl(),
                message.getTemplateContent() != null ? new NexmoMessageTemplateContent(message.getTemplateContent()) : null,
                message.getTemplateWhatsapp() != null ? new NexmoMessageTemplateWhatsapp(message.getTemplateWhatsapp()) : null,
                message.getCustom(),
                message.getLocation() != null ? new NexmoMessageLocation(message.getLocation()) : null);
    }

    NexmoMessage(Parcel in) {
        this.messageType = MessageType.values()[in.readInt()];
        // readHashMap builds new HashMap instances, so a parcelled copy does not share its maps
        // with the message that was written.
        this.content = in.readHashMap(HashMap.class.getClassLoader());
        this.text = in.readString();
        this.imageUrl = in.readString();
        this.vcardUrl = in.readString();
        this.audioUrl = in.readString();
        this.videoUrl = in.readString();
        this.fileUrl = in.readString();
        this.templateContent = in.readParcelable(NexmoMessageTemplateContent.class.getClassLoader());
        this.templateWhatsapp = in.readParcelable(NexmoMessageTemplateWhatsapp.class.getClassLoader());
        this.custom = in.readHashMap(HashMap.class.getClassLoader());
        this.location = in.readParcelable(NexmoMessageLocation.class.getClassLoader());

    }

    /**
     * Creator that the Android Parcel machinery uses to rebuild messages and to allocate typed
     * arrays of them.
     */
    public static final Creator<NexmoMessage> CREATOR = new Creator<NexmoMessage>() {
        @Override
        public NexmoMessage createFromParcel(Parcel source) {
            return new NexmoMessage(source);
        }

        @Override
        public NexmoMessage[] newArray(int size) {
            return new NexmoMessage[size];
        }
    };

    //block end Persistence and parcelling

}
