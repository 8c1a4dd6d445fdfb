package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents a tag for a recording or an event
 */
@SuppressWarnings("WeakerAccess")
public class Tag implements Serializable {

  // Tag record database ID
  private long id = -1;
  // server ID for this tag
  @SerializedName("public_id")
  @Expose
  private String publicId;
  // tag name
  @SerializedName("display_name")
  @Expose
  private String name;
  // tag category server id
  @SerializedName("tag_category_public_id")
  @Expose
  private String catPubId;
  // category name
  private String catName;

  /**
   * Marks tags created on the client; createTagForUpload sets it to true.
   */
  @SerializedName("user_generated")
  @Expose
  private boolean userGenerated;

  // recent use
  private long recentUse;

  // tag sync status
  private int syncStatus;

  // dirty flag to indicate if this tag hasn't been sync to server
  private boolean dirty;

  // flag to determine if the tag has been selected by user
  private boolean isSelected;

  // tag display order
  private int tagOrder;

  public static final int TAG_NONE = 0;
  public static final int TAG_DEFAULT = 1;
  public static final int TAG_WITH_AF = 2;

  @Deprecated
  private int countInWeek;

  @Deprecated
  private int[] overview;

  @SerializedName("deleted")
  @Expose
  private boolean deleted;

  /**
   * id stays -1 until setId assigns a database id.
   */
  public Tag() {
    publicId = null;
    name = null;
    recentUse = 0;
    syncStatus = 0;
    catName = null;
    catPubId = null;
    overview = null;
    isSelected = false; // tag is not selected by default
    dirty = false;  // not dirty by default
    tagOrder = 0;   // by default, no order is set
    deleted = false;
    userGenerated = false;
  }

  /**
   * Create a tag that needs to update to server for identification
   *
   * @param tagName tag name
   * @param catId tag category server id
   * @return tag instance
   */
  public static Tag createTagForUpload(String tagName, String catId) {
    // publicId stays null; the tag is marked user-generated and dirty.
    Tag tag = new Tag();
    tag.name = tagName;
    tag.catPubId = catId;
    tag.userGenerated = true;
    tag.dirty = true;
    return tag;
  }

  public String getCatId() {
    return catPubId;
  }

  @Deprecated
  public String getCategoryName() {
    return catName;
  }

  /**
   * Converts the calling object into a map representation. Useful for converting a user tag to a database entry
   */
  public ContentValues getContentValues() {
    // Leaves out id, isSelected, tagOrder and catName. Booleans go in as 1/0.
    ContentValues values = new ContentValues();
    values.put("tg_category_public_id", catPubId);
    values.put("tg_display_name", name);
    values.put("tg_user_generated", userGenerated ? 1 : 0);
    // Only positive values are written, so an update with recentUse 0 leaves the stored column
    // unchanged.
    if (recentUse > 0) {
      // Key must match the table's column name exactly as spelled.
      values.put("tg_ricent_use", recentUse);
    }
    values.put("tg_sync_status", syncStatus);
    values.put("tg_dirty", dirty ? 1 : 0);
    values.put("tg_deleted", deleted ? 1 : 0);
    values.put("tg_public_id", publicId);
    // Restamped on every call, so two calls give different values.
    values.put("tg_last_modified", DateTimeUtil.nowUtc().getMillis());
    return values;
  }

  @Deprecated
  public int getCountInWeek() {
    return countInWeek;
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getOrder() {
    return tagOrder;
  }

  @Deprecated
  public int[] getOverview() {
    return overview;
  }

  public String getPublicId() {
    return publicId;
  }

  public long getRecentUse() {
    return recentUse;
  }

  public int getSyncStatus() {
    return syncStatus;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public boolean isDirty() {
    return dirty;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public boolean isUserGenerated() {
    return userGenerated;
  }

  public void setCatId(String catId) {
    this.catPubId = catId;
  }

  @Deprecated
  public void setCategoryName(String catName) {
    this.catName = catName;
  }

  @Deprecated
  public void setCountInWeek(int countInWeek) {
    this.countInWeek = countInWeek;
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

  public void setName(String name) {
    this.name = name;
  }

  public void setOrder(int tagOrder) {
    this.tagOrder = tagOrder;
  }

  @Deprecated
  public void setOverview(int[] aOverview) {
    overview = aOverview;
  }

  public void setPublicId(String publicId) {
    this.publicId = publicId;
  }

  public void setRecentUse(long recentUse) {
    this.recentUse = recentUse;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void setSyncStatus(int syncStatus) {
    this.syncStatus = syncStatus;
  }

  public void setUserGenerated(boolean userGenerated) {
    this.userGenerated = userGenerated;
  }

  @Override
  public String toString() {
    return "Tag{" +
            "id=" + id +
            ", publicId='" + publicId + '\'' +
            ", name='" + name + '\'' +
            ", catPubId='" + catPubId + '\'' +
            ", catName='" + catName + '\'' +
            ", userGenerated=" + userGenerated +
            ", recentUse=" + recentUse +
            ", syncStatus=" + syncStatus +
            ", dirty=" + dirty +
            ", countInWeek=" + countInWeek +
            ", deleted=" + deleted +
            ", overview=" + Arrays.toString(overview) +
            '}';
  }
}
