/*
 * Extends EventTag with a date and an af value for display in tag lists. The copy constructor
 * lifts an EventTag's id, event local id, tag id and tag into a new item.
 */
package com.evdabex.data.models;

/**
 * Helper class used for displaying tag lists
 */
@SuppressWarnings("WeakerAccess")
public class TagListItem extends EventTag {
  private long date;
  private int af;

  public int getAf() {
    return af;
  }

  public long getDate() {
    return date;
  }

  public void setAf(int af) {
    this.af = af;
  }

  public void setDate(long date) {
    this.date = date;
  }

  public TagListItem() {
    super();
  }

  /**
   * Converts EventTag instance to eventtaglistitem
   */
  public TagListItem(EventTag eventTag) {
    // date and af are not copied here and stay 0.
    setId(eventTag.getId());
    setEventLocalId(eventTag.getEventLocalId());
    setTagId(eventTag.getTagId());
    setTag(eventTag.getTag());
  }
}
