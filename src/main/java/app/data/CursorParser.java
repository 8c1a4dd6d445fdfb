/*
 * Turns rows of Android database cursors into model objects (events, event-tag links, tags, tag
 * categories and ECG records) by reading named columns. The list parsers walk from the first row
 * to the last. parseTagCategories, parseRecords, parseEventListItems and parseEventTags close the
 * cursor afterwards; parseEventTagsByLocalId leaves it open. parseEventFull reads one event and
 * closes the cursor only when asked to. It can also load the event's tags through a second cursor
 * from the AliveDaoFacade, reached through the Hilt entry point DbProvider. fillTag holds the tag
 * column reads shared by joined event-tag rows and plain tag rows.
 */
package app.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.EventListItem;
import com.evdabex.data.models.EventTag;
import com.evdabex.data.models.Tag;
import com.evdabex.data.models.TagCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evdabex.telekardia.utils.AppUtils;

import app.database.wrapper.AliveDaoFacade;

import app.ecg.manager.TelekardiaManager;

import logging.Logger2;

import dagger.hilt.android.EntryPointAccessors;

/**
 * Parses cursors into various list items.
 * */
public class CursorParser {
  /**
   * Parse tags for each event
   */
  public static Map<String, List<EventTag>> parseEventTagsByLocalId(Cursor cursor, boolean fillTagInEventTag) {
    // Groups link rows by event local id and keeps cursor order within each list. For example,
    // rows (A,t1), (B,t2), (A,t3) give {A:[t1,t3], B:[t2]}. The cursor is left open for the caller
    // to close.
    Map<String, List<EventTag>> eventTags = new HashMap<>();
    if (cursor != null && cursor.moveToFirst()) {
      do {
        EventTag eventTag = new EventTag();
        eventTag.setId(cursor.getLong(cursor.getColumnIndex("et_join_id")));
        eventTag.setEventLocalId(cursor.getString(cursor.getColumnIndex("et_event_local_id")));
        eventTag.setTagId(cursor.getLong(cursor.getColumnIndex("et_tag_row_id")));
        // When the flag is set, each row must also carry the tg_* columns and tg_join_id that
        // fillTag reads in join mode.
        if (fillTagInEventTag) {
          Tag tag = new Tag();
          fillTag(tag, cursor, true);

          eventTag.setTag(tag);
        }

        // The first row for a local id creates that id's list. Later rows with the same id append
        // to it. A null local id is also accepted as a HashMap key.
        List<EventTag> eventTagList = eventTags.get(eventTag.getEventLocalId());
        if (eventTagList == null) {
          eventTagList = new ArrayList<>();
          eventTags.put(eventTag.getEventLocalId(), eventTagList);
        }

        eventTagList.add(eventTag);
      } while (cursor.moveToNext());
    }
    return eventTags;
  }

  /**
   * Parse tag categories
   */
  public static List<TagCategory> parseTagCategories(Cursor cursor) {
    // A null or empty cursor gives an empty list. The cursor is closed only if it is still open.
    List<TagCategory> categoryList = new ArrayList<>();
    if (cursor != null && cursor.moveToFirst()) {
      do {
        TagCategory tc = new TagCategory();
        tc.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        tc.setCatId(cursor.getString(cursor.getColumnIndex("tc_public_id")));
        tc.setName(cursor.getString(cursor.getColumnIndex("tc_name")));
        categoryList.add(tc);
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
    return categoryList;
  }

  /**
   * Hilt entry point used to reach the AliveDaoFacade from static code.
   */
  public interface DbProvider {
    AliveDaoFacade dBRepository();
  }

  public static AliveDaoFacade getDbRepository() {
    // Looked up from the application context on every call, not cached.
    return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), DbProvider.class).dBRepository();
  }

  /**
   * Parse records from database cursor
   */
  public static List<EcgRecord> parseRecords(Cursor cursor) {
    // The list is sized from the row count, but it can end up shorter because rows whose uuid is
    // null are dropped.
    List<EcgRecord> records = new ArrayList<>(cursor != null ? cursor.getCount() : 0);

    if (cursor != null && cursor.moveToFirst()) {
      do {
        // EcgRecord.fromCursor reads whatever row the loop has just moved to.
        EcgRecord record = EcgRecord.fromCursor(cursor);
        if (record.getUuid() != null) {
          records.add(record);
        }
      } while (cursor.moveToNext());
    }

    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }

    return records;
  }

  public static Event parseEvent(Cursor cursor) {
    return parseEventMaybeClose(cursor, true);
  }

  public static Event parseEventMaybeClose(Cursor cursor, boolean closeCursor) {
    return parseEventFull(cursor, closeCursor, false);
  }

  /**
   * parse event from database cursor
   */
  public static Event parseEventFull(Cursor cursor, boolean closeCursor, boolean loadTags) {
    // With a null cursor, an Event with default field values is returned.
    Event ev = new Event();
    if (cursor != null) {
      // closeCursor also decides the row: when true, the cursor is moved to the first row. When
      // false, the current row is read, which is how parseEventListItems parses each row of its
      // loop.
      if (closeCursor) {
        cursor.moveToFirst();
      }
      ev.setId(cursor.getLong(cursor.getColumnIndex("_id")));
      ev.setDate(cursor.getLong(cursor.getColumnIndex("ev_date")));
      ev.setTimezoneoffset(cursor.getInt(cursor.getColumnIndex("ev_date_timezone_offset")));
      ev.setNote(cursor.getString(cursor.getColumnIndex("ev_note")));
      ev.setPublicId(cursor.getString(cursor.getColumnIndex("ev_public_id")));
      ev.setLocalId(cursor.getString(cursor.getColumnIndex("ev_local_id")));
      ev.setDeleted(cursor.getInt(cursor.getColumnIndex("ev_deleted")) == 1);
      ev.setSyncStatus(cursor.getInt(cursor.getColumnIndex("ev_sync_status")));
      ev.setDirty(cursor.getInt(cursor.getColumnIndex("ev_dirty")) == 1);
      if (loadTags) {
        Cursor eventTagCursor = null;
        try {
          Logger2.debug("CursorParser getEventsByCursor");
          // Tags come from a separate query keyed by the local id just read. They are parsed in
          // join mode by parseEventTags, which closes that cursor itself.
          eventTagCursor = getDbRepository().queryByLocalIdCursor(ev.getLocalId());
          if (eventTagCursor != null && !eventTagCursor.isClosed() && eventTagCursor.getCount() > 0) {
            List<EventTag> eventTags = parseEventTags(eventTagCursor);
            // With no tag rows, setTags is not called, so the event keeps its default tags.
            if (!eventTags.isEmpty()) {
              ev.setTags(eventTags);
            }
          }
        } finally {
          // Still runs if parsing throws, so the tag cursor is always released.
          AppUtils.closeQuietly(eventTagCursor);
        }
      }
    }

    if (closeCursor && cursor != null && !cursor.isClosed()) {
      cursor.close();
    }

    return ev;
  }

  /**
   * Parse events list from cursor
   */
  public static List<EventListItem> parseEventListItems(Cursor cursor) {
    // Each row is parsed with closeCursor false, so the shared cursor stays open until the loop
    // ends.
    List<EventListItem> eventListItems = new ArrayList<>(cursor != null ? cursor.getCount() : 0);
    List<EventListItem> offlineEventListItems = new ArrayList<>();

    if (cursor != null && cursor.moveToFirst()) {
      do {
        boolean isBasicUser = cursor.getInt(cursor.getColumnIndex("recorded_on_basic")) == 1;
        boolean isLocalStorageBasic = cursor.getInt(cursor.getColumnIndex("basic_local_storage")) == 1;
        String serverId = cursor.getString(cursor.getColumnIndex("server_id"));
        String publicId = cursor.getString(cursor.getColumnIndex("oo_public_id"));
        boolean isTkServerEvent = false;
        // TelekardiaManager is asked about a row only when server_id is non-empty. Otherwise the
        // row counts as not being a server event.
        if (!TextUtils.isEmpty(serverId)) {
          TelekardiaManager tkManager = new TelekardiaManager();
          isTkServerEvent = tkManager.hasServerRecord(serverId);
        }
        // A row goes to offlineEventListItems only when all four hold: no oo_public_id,
        // recorded_on_basic is 1, basic_local_storage is not 1, and hasServerRecord was false. The
        // returned list holds the rows from the other branch.
        if (publicId == null && isBasicUser && !isLocalStorageBasic && !isTkServerEvent) {
          EventListItem offlineEventListItem = new EventListItem(parseEventMaybeClose(cursor, false));
          if (offlineEventListItem.getLocalId() != null) {
            offlineEventListItems.add(offlineEventListItem);
          }
        } else {
          EventListItem eventListItem = new EventListItem(parseEventMaybeClose(cursor, false));
          // Rows whose event has a null local id are left out of both lists.
          if (eventListItem.getLocalId() != null) {
            eventListItems.add(eventListItem);
          }
        }
      } while (cursor.moveToNext());
    }

    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }

    return eventListItems;
  }

  /**
   * Parse event tag from cursor
   */
  public static EventTag parseEventTag(Cursor cursor) {
    // Reads the current row without moving the cursor. The row must come from a join that has both
    // the et_* and tg_* columns.
    EventTag eventTag = new EventTag();
    eventTag.setId(cursor.getLong(cursor.getColumnIndex("et_join_id")));
    eventTag.setEventLocalId(cursor.getString(cursor.getColumnIndex("et_event_local_id")));
    eventTag.setTagId(cursor.getLong(cursor.getColumnIndex("et_tag_row_id")));
    Tag tag = new Tag();
    fillTag(tag, cursor, true);

    eventTag.setTag(tag);
    return eventTag;
  }

  public static List<EventTag> parseEventTags(Cursor cursor) {
    // Every row becomes one EventTag, with no filtering, so the result length equals the row
    // count.
    List<EventTag> tags = new ArrayList<>(cursor != null ? cursor.getCount() : 0);
    if (cursor != null && cursor.moveToFirst()) {
      do {
        EventTag eventTag = parseEventTag(cursor);
        tags.add(eventTag);
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
    return tags;
  }


  /**
   * Parse event from cursor basic (without tags)
   */
  public static Event parseEventBasic(Cursor cursor) {
    // Reads the row the cursor is on now, without moving or closing it and without a tag query. A
    // null cursor gives a default Event.
    Event ev = new Event();
    if (cursor != null) {
      ev.setId(cursor.getLong(cursor.getColumnIndex("_id")));
      ev.setDate(cursor.getLong(cursor.getColumnIndex("ev_date")));
      ev.setTimezoneoffset(cursor.getInt(cursor.getColumnIndex("ev_date_timezone_offset")));
      ev.setNote(cursor.getString(cursor.getColumnIndex("ev_note")));
      ev.setPublicId(cursor.getString(cursor.getColumnIndex("ev_public_id")));
      ev.setLocalId(cursor.getString(cursor.getColumnIndex("ev_local_id")));
      ev.setDeleted(cursor.getInt(cursor.getColumnIndex("ev_deleted")) == 1);
      ev.setSyncStatus(cursor.getInt(cursor.getColumnIndex("ev_sync_status")));
      ev.setDirty(cursor.getInt(cursor.getColumnIndex("ev_dirty")) == 1);
    }

    return ev;
  }

  /**
   * Parse tag at specific position from cursor
   */
  public static Tag parseTagAt(Cursor cursor, int position, @Deprecated boolean loadCategory) {
    // Returns null if the cursor is null or if moveToPosition fails because the position is out of
    // range. The cursor is not closed.
    Tag tag = null;
    if (cursor != null) {
      if (cursor.moveToPosition(position)) {
        tag = new Tag();
        fillTag(tag, cursor, false);
        if (loadCategory) {
          // Needs a tc_name column in the query, meaning tag rows joined with their category.
          tag.setCategoryName(cursor.getString(cursor.getColumnIndex("tc_name")));
        }
      }
    }

    return tag;
  }

  /**
   * fromJoin picks the id column: joined event-tag rows carry the tag id in tg_join_id, while
   * plain tag rows carry it in _id. All other tag columns are read the same way in both cases.
   */
  private static void fillTag(Tag tag, Cursor cursor, boolean fromJoin) {
    if (fromJoin) {
      tag.setId(cursor.getLong(cursor.getColumnIndex("tg_join_id")));
    } else {
      tag.setId(cursor.getLong(cursor.getColumnIndex("_id")));
    }
    tag.setPublicId(cursor.getString(cursor.getColumnIndex("tg_public_id")));
    tag.setName(cursor.getString(cursor.getColumnIndex("tg_display_name")));
    tag.setCatId(cursor.getString(cursor.getColumnIndex("tg_category_public_id")));
    // Integer flags such as tg_user_generated, tg_deleted and tg_dirty count as true only when
    // they equal exactly 1.
    tag.setUserGenerated(cursor.getInt(cursor.getColumnIndex("tg_user_generated")) == 1);
    tag.setRecentUse(cursor.getLong(cursor.getColumnIndex("tg_ricent_use")));
    tag.setDeleted(cursor.getInt(cursor.getColumnIndex("tg_deleted")) == 1);
    tag.setSyncStatus(cursor.getInt(cursor.getColumnIndex("tg_sync_status")));
    tag.setDirty(cursor.getInt(cursor.getColumnIndex("tg_dirty")) == 1);
  }
}
