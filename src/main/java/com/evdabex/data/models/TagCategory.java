/*
 * Models a tag category that Gson fills from server JSON through its annotated fields and that
 * getContentValues turns into a database row. Besides server categories, createRecentTagsCategory
 * builds a client-only category for recent tags, marked by the RECENT_TAGS id string. The local id
 * and the tag list carry no Gson annotations and are left out of the content values.
 */
package com.evdabex.data.models;

import android.content.ContentValues;
import android.content.Context;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class TagCategory implements Serializable {
  // record database id
  private long id = -1;
  // category name
  @Expose
  @SerializedName("name")
  private String name;
  // category server id
  @Expose
  @SerializedName("public_id")
  private String catId;
  // is category deleted
  @Expose
  @SerializedName("deleted")
  private boolean deleted;
  // display order of the tag category
  @Expose
  @SerializedName("display_index")
  private int displayIndex;

  @Expose
  @SerializedName("add_tag_text")
  private String addTagText;

  // list of tag in this category
  private List<Tag> mTags;

  // fake id for recent tags, which is defined by client only
  public static final String RECENT_TAGS = "recent_cat_id";

  /**
   * Uses a fixed local id of 1638, the RECENT_TAGS string as its server id, a display index of -1
   * and a localized name from the given context. The deleted flag and addTagText keep their
   * defaults of false and null.
   */
  public static TagCategory createRecentTagsCategory(Context context) {
    TagCategory category = new TagCategory();
    category.setId(1638);
    category.setCatId(RECENT_TAGS);
    category.setName(context.getString(StringResources.recent_tags));
    category.setDisplayIndex(-1);
    return category;
  }

  /**
   * Deserializes with the application-wide Gson instance, so that instance's settings decide how
   * the annotated fields map; by default, JSON keys with no matching field are ignored.
   */
  public static TagCategory fromJson(JsonObject element){
      return AliveECGApp.getGson().fromJson(element,TagCategory.class);
  }

  public String getAddTagText() {
    return addTagText;
  }

  public String getCatId() {
    return this.catId;
  }

  /**
   * Converts the calling object into a map representation
   */
  public ContentValues getContentValues() {
    // Keys use the tc_ prefix of the category columns; id and the tag list are not included, and
    // deleted is stored as a Boolean value.
    ContentValues values = new ContentValues();
    values.put("tc_public_id", catId);
    values.put("tc_name", name);
    values.put("tc_display_index", displayIndex);
    values.put("tc_add_tag_text", addTagText);
    values.put("tc_deleted", deleted);
    return values;
  }

  public int getDisplayIndex() {
    return displayIndex;
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Deprecated
  public List<Tag> getTags() {
    return mTags;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setAddTagText(String addTagText) {
    this.addTagText = addTagText;
  }

  public void setCatId(String catId) {
    this.catId = catId;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public void setDisplayIndex(int displayIndex) {
    this.displayIndex = displayIndex;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Deprecated
  public void setTags(List<Tag> tags) {
    mTags = tags;
  }

  @Override
  public String toString() {
    return "TagCategory{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", catId='" + catId + '\'' +
            ", deleted=" + deleted +
            ", displayIndex=" + displayIndex +
            ", addTagText='" + addTagText + '\'' +
            ", mTags=" + mTags +
            '}';
  }
}
