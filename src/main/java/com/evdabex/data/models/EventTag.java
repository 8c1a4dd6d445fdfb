/*
 * Links one event, by its local id, to one tag, by its tag table row id, stored as a row with et_
 * columns. fromCursor reads the two keys and the _ID row id from a query result, and
 * getContentValues writes back only the two keys. The Tag object is not loaded here and stays null
 * until setTag is called.
 */
package com.evdabex.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;

public class EventTag implements Serializable {

    private String eventLocalId;
    /**
     * id and tagId are -1 until a cursor or a setter supplies them.
     */
    private long id = -1;
    private long tagId;
    private Tag tag;

    public EventTag() {
        this.tagId = -1;
        this.eventLocalId = null;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks any of the three
     * columns.
     */
    public static EventTag fromCursor(Cursor cursor) {
        EventTag eventTag = new EventTag();

        eventTag.eventLocalId = cursor.getString(cursor.getColumnIndexOrThrow("et_event_local_id"));
        eventTag.tagId = cursor.getLong(cursor.getColumnIndexOrThrow("et_tag_row_id"));
        eventTag.id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));

        return eventTag;
    }

    public EventTag(long tagId, String eventLocalId) {
        this.tagId = tagId;
        this.eventLocalId = eventLocalId;
    }

    /**
     * _ID and the Tag object are left out, so these values carry only the two link keys.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("et_event_local_id", eventLocalId);
        values.put("et_tag_row_id", tagId);

        return values;
    }

    public String getEventLocalId() {
        return eventLocalId;
    }

    public long getId() {
        return id;
    }

    @Deprecated
    public Tag getTag() {
        return tag;
    }

    public long getTagId() {
        return tagId;
    }

    public void setEventLocalId(String eventLocalId) {
        this.eventLocalId = eventLocalId;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Deprecated
    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    @Override
    public String toString() {
        return "EventTag{" +
                "id=" + id +
                ", eventLocalId='" + eventLocalId + '\'' +
                ", tagId=" + tagId +
                ", tag=" + tag +
                '}';
    }
}
