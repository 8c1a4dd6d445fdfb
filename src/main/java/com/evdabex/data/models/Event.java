/*
 * Represents an event as stored locally: a UTC millisecond date with a separate timezone offset,
 * local and server ids, sync status, dirty and deleted flags, and linked tags. getContentValues
 * flattens it into ev_-prefixed database columns. jsonRecordForUpload builds the upload JSON,
 * formatting the date through getDate_ServerFormat in the same pattern EventRestItem.toEvent
 * parses back. generateTagString joins tag names into a cached display string, which stays as it
 * is until the method is called again.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {

    private long date;
    private boolean deleted;
    private boolean dirty;
    /**
     * localId and publicId are volatile, so a value written by one thread is seen by readers on
     * other threads.
     */
    private volatile String localId;
    /**
     * Stays -1 until setId gives it a value.
     */
    private long id = -1;
    private String note;
    private volatile String publicId;
    private int syncStatus;

    private List<EventTag> tags;
    private int timezoneoffset;

    /**
     * Temp string to hold concatenation of tags
     */
    private String mTagString;

    @Deprecated
    public void addTag(EventTag tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }

        tags.add(tag);
    }

    /**
     * Skips null entries and tags without a name, trims each name, and separates names with a
     * comma and a space, so "Rest " and "Exercise" give "Rest, Exercise". A null or empty list
     * returns early and leaves the previous string untouched. A list made only of skipped entries
     * sets an empty string.
     */
    public void generateTagString() {
        List<EventTag> tags = getTags();
        if (tags == null || tags.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i) == null || tags.get(i).getTag() == null || tags.get(i).getTag().getName() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(tags.get(i).getTag().getName().trim());
        }

        setTagString(builder.toString());
    }

    /**
     * Both booleans become 1 or 0, and ev_sql_date stores the date combined with its offset by
     * DateTimeUtil, as ISO text with milliseconds. ev_last_modified is taken at call time, so each
     * call yields a fresh stamp. The row id is not included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("ev_date", date);
        values.put("ev_date_timezone_offset", timezoneoffset);
        values.put("ev_sql_date", DateTimeUtil.formatIsoDateTimeMillis(DateTimeUtil.dateTimeWithOffset(date, timezoneoffset)));
        values.put("ev_public_id", publicId);
        values.put("ev_local_id", localId);
        values.put("ev_note", note);
        values.put("ev_sync_status", syncStatus);
        values.put("ev_dirty", dirty ? 1 : 0);
        values.put("ev_deleted", deleted ? 1 : 0);
        values.put("ev_last_modified", System.currentTimeMillis());

        return values;
    }

    public long getDate() {
        return date;
    }

    /**
     * Converts the millis to UTC and formats them as yyyy-MM-dd HH:mm:ss with Locale.US, so the
     * digits stay ASCII. Milliseconds and the zone are dropped, since the offset travels in its
     * own field. EventRestItem.toEvent parses this same pattern back in UTC.
     */
    public String getDate_ServerFormat() {
        DateTime dateTime = new DateTime(date).withZone(DateTimeZone.UTC);
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), dateTime.getHourOfDay(),
                dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute());
    }

    public long getId() {
        return id;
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

    public int getSyncStatus() {
        return syncStatus;
    }

    public String getTagString() {
        return mTagString;
    }

    public List<EventTag> getTags() {
        return tags;
    }

    public int getTimezoneoffset() {
        return timezoneoffset;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * org.json's put drops a key when given Java null, so local_id is written as JSONObject.NULL
     * to keep the key present. note gets no such handling and is left out when null. Each tag is
     * sent only as its Tag's public id inside tags_data, which is an empty array when there are no
     * tags.
     */
    public JSONObject jsonRecordForUpload(boolean omitPublicId) throws JSONException {
        JSONObject event = new JSONObject();

        if (!omitPublicId) {
            event.put("public_id", getPublicId());
        }

        if (getLocalId() == null) {
            event.put("local_id", JSONObject.NULL);
        } else {
            event.put("local_id", getLocalId());
        }

        event.put("date", getDate_ServerFormat());

        event.put("timezone_offset", getTimezoneoffset());
        event.put("note", getNote());
        event.put("deleted", isDeleted());

        JSONArray tagsJsonArray = new JSONArray();

        if (getTags() != null) {
            for (EventTag et : getTags()) {
                JSONObject tag = new JSONObject();
                tag.put("public_id", et.getTag().getPublicId());
                tagsJsonArray.put(tag);
            }
        }

        event.put("tags_data", tagsJsonArray);

        return event;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setId(long id) {
        this.id = id;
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

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setTagString(String mTagString) {
        this.mTagString = mTagString;
    }

    @Deprecated
    public void setTags(List<EventTag> tags) {
        this.tags = tags;
    }

    public void setTimezoneoffset(int timezoneoffset) {
        this.timezoneoffset = timezoneoffset;
    }

    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", date=" + date +
                ", timezoneoffset=" + timezoneoffset +
                ", publicId='" + publicId + '\'' +
                ", localId='" + localId + '\'' +
                ", note='" + note + '\'' +
                ", syncStatus=" + syncStatus +
                ", dirty=" + dirty +
                ", deleted=" + deleted +
                ", tags=" + tags +
                ", mTagString='" + mTagString + '\'' +
                '}';
    }
}
