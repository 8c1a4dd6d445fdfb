/*
 * Holds a chat message's type and every kind of payload it may carry: text, media URLs, template
 * data, a location and two free-form maps. Instances come from the public constructor or from a
 * parcel, and both paths log the finished object through toString. writeToParcel and the private
 * parcel constructor walk the fields in one fixed order, storing the nested template and location
 * objects as their own Parcelables, so any new field must be written and read at the same
 * position. Equality and hashing cover all twelve fields.
 */
package com.obrenor.clientcore.model.events.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.enums.MessageType;
import logging.DebugLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class Message implements Serializable, Parcelable {

    /**
     * Stored in a parcel by its ordinal, so reordering the MessageType constants changes which
     * type a parcelled message comes back as.
     */
    private final MessageType messageType;
    /**
     * Equality uses HashMap.equals, so two messages match when their maps hold equal entries.
     */
    private final HashMap content;
    private final String text;
    private final String imageUrl;
    private final String vcardUrl;
    private final String audioUrl;
    private final String videoUrl;
    private final String fileUrl;
    private final MessageTemplateContent templateContent;
    private final MessageTemplateWhatsapp templateWhatsapp;
    private final HashMap custom;
    private final MessageLocation location;

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    private static final String TAG = Message.class.getName();

    public String getAudioUrl() {
        return audioUrl;
    }

    public HashMap getContent() {
        return content;
    }

    public HashMap getCustom() {
        return custom;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Checks each field with Objects.equals, which treats two nulls as equal. The nested template
     * and location objects compare through their own equals, so template parameters are compared
     * element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Message)) return false;
        Message message = (Message) o;
        if (!Objects.equals(messageType, message.messageType)) return false;
        if (!Objects.equals(content, message.content)) return false;
        if (!Objects.equals(text, message.text)) return false;
        if (!Objects.equals(imageUrl, message.imageUrl)) return false;
        if (!Objects.equals(vcardUrl, message.vcardUrl)) return false;
        if (!Objects.equals(audioUrl, message.audioUrl)) return false;
        if (!Objects.equals(videoUrl, message.videoUrl)) return false;
        if (!Objects.equals(fileUrl, message.fileUrl)) return false;
        if (!Objects.equals(templateContent, message.templateContent)) return false;
        if (!Objects.equals(templateWhatsapp, message.templateWhatsapp)) return false;
        if (!Objects.equals(custom, message.custom)) return false;
        return Objects.equals(location, message.location);
    }

    public MessageLocation getLocation() {
        return location;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 31 * result + its hash, starting at 0, so a message with
        // every field null hashes to 0.
        int result = 0;
        result = 31 * result + (messageType != null ? messageType.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (vcardUrl != null ? vcardUrl.hashCode() : 0);
        result = 31 * result + (audioUrl != null ? audioUrl.hashCode() : 0);
        result = 31 * result + (videoUrl != null ? videoUrl.hashCode() : 0);
        result = 31 * result + (fileUrl != null ? fileUrl.hashCode() : 0);
        result = 31 * result + (templateContent != null ? templateContent.hashCode() : 0);
        result = 31 * result + (templateWhatsapp != null ? templateWhatsapp.hashCode() : 0);
        result = 31 * result + (custom != null ? custom.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public MessageTemplateContent getTemplateContent() {
        return templateContent;
    }

    public MessageTemplateWhatsapp getTemplateWhatsapp() {
        return templateWhatsapp;
    }

    public String getText() {
        return text;
    }

    public String getVcardUrl() {
        return vcardUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String toString() {
        // Puts each field on its own line; nested objects print through their own toString.
        return "Message{"
                +"\n messageType:"+messageType
                +"\ncontent:"+content
                +"\ntext:"+text
                +"\nimageUrl:"+imageUrl
                +"\nvcardUrl:"+vcardUrl
                +"\naudioUrl:"+audioUrl
                +"\nvideoUrl:"+videoUrl
                +"\nfileUrl:"+fileUrl
                +"\ntemplateContent:"+templateContent
                +"\ntemplateWhatsapp:"+templateWhatsapp
                +"\ncustom:"+custom
                +"\nlocation:"+location
                +"\n}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the enum's position as an int. For example, the third constant is written as 2
        // and read back as values()[2].
        parcel.writeInt(this.messageType.ordinal());
        parcel.writeMap(this.content);
        parcel.writeString(this.text);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.vcardUrl);
        parcel.writeString(this.audioUrl);
        parcel.writeString(this.videoUrl);
        parcel.writeString(this.fileUrl);
        // writeParcelable records the class name ahead of each nested object; a null is written as
        // a marker and comes back as null.
        parcel.writeParcelable(this.templateContent, i);
        parcel.writeParcelable(this.templateWhatsapp, i);
        parcel.writeMap(this.custom);
        parcel.writeParcelable(this.location, i);
    }

    public Message(MessageType messageType, HashMap<String, Object> content, String text, String imageUrl, String vcardUrl,
                   String audioUrl, String videoUrl, String fileUrl, MessageTemplateContent templateContent,
                   MessageTemplateWhatsapp templateWhatsapp, HashMap<String, Object> custom, MessageLocation location) {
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
        // Logs the whole message, including its text and URLs, every time one is built.
        DebugLogger.log(TAG, this.toString());
    }

    private Message(Parcel parcel) {
        // The index must lie within MessageType.values(), or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        this.messageType = MessageType.values()[parcel.readInt()];
        this.content = parcel.readHashMap(HashMap.class.getClassLoader());
        this.text = parcel.readString();
        this.imageUrl = parcel.readString();
        this.vcardUrl = parcel.readString();
        this.audioUrl = parcel.readString();
        this.videoUrl = parcel.readString();
        this.fileUrl = parcel.readString();
        // Each nested type's own class loader lets readParcelable find that type's CREATOR.
        this.templateContent = parcel.readParcelable(MessageTemplateContent.class.getClassLoader());
        this.templateWhatsapp = parcel.readParcelable(MessageTemplateWhatsapp.class.getClassLoader());
        this.custom = parcel.readHashMap(HashMap.class.getClassLoader());
        this.location = parcel.readParcelable(MessageLocation.class.getClassLoader());
        DebugLogger.log(TAG, "parcel ctr: " + this.toString());
    }
}
