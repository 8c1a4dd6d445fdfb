/*
 * Mirrors an event in the server's JSON form, with Gson mapping its snake-case keys, and converts
 * it into a local Event. toEvent parses the date string as yyyy-MM-dd HH:mm:ss in UTC, the pattern
 * Event.getDate_ServerFormat writes. It then copies the offset, ids, note and deleted flag. Tags
 * arrive as TagData holding only tag public ids and are not carried into the Event.
 */
package com.evdabex.data.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventRestItem {

    @SerializedName("date")
    private String date;
    @SerializedName("deleted")
    private boolean deleted;
    @SerializedName("local_id")
    private String localId;
    @SerializedName("note")
    private String note;
    @SerializedName("public_id")
    private String publicId;
    @SerializedName("tags_data")
    private List<TagData> tags;
    @SerializedName("timezone_offset")
    private int timezoneOffset;

    public String getDate() {
        return date;
    }

    public String getLocalId() {
        return localId;
    }

    public String getNote() {
        return note;
    }

    public String getPublicId() {
        return publicId;
    }

    public List<EventRestItem.TagData> getTags() {
        return tags;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setTags(List<EventRestItem.TagData> tags) {
        this.tags = tags;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public Event toEvent() {

        Event event = new Event();
        // set date
        if (!TextUtils.isEmpty(this.date)) {

            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                    .withLocale(Locale.US).withZone(DateTimeZone.UTC);

            DateTime dateTime = formatter.parseDateTime(this.date);
            if (dateTime != null) {
                event.setDate(dateTime.getMillis());
            }
        }

        // Sync status and the dirty flag keep Event's defaults, 0 and false.
        event.setTimezoneoffset(this.timezoneOffset);
        event.setPublicId(this.publicId);
        event.setLocalId(this.localId);

        event.setNote(this.note);
        event.setDeleted(this.deleted);

        return event;
    }

    @Override
    public String toString() {
        return "EventRestItem{" +
                "publicId='" + publicId + '\'' +
                ", date='" + date + '\'' +
                ", timezoneOffset=" + timezoneOffset +
                ", note='" + note + '\'' +
                ", localId='" + localId + '\'' +
                ", tags=" + tags +
                '}';
    }

    /**
     * Matches the objects Event.jsonRecordForUpload writes into tags_data, each carrying only a
     * tag public_id.
     */
    public static class TagData {

        @SerializedName("public_id")
        private String tagPublicId;

        public String getTagPublicId() {
            return tagPublicId;
        }

        public void setTagPublicId(String tagPublicId) {
            this.tagPublicId = tagPublicId;
        }

        @Override
        public String toString() {
            return "TagData{" +
                    "tagPublicId='" + tagPublicId + '\'' +
                    '}';
        }
    }
}
