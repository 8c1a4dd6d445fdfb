/*
 * Marks which of the two tag sections, recently added or all tags, a TagsAdapterData entry belongs
 * to.
 */
package com.evdabex.data.models.tagsandnotes

enum class TagItemType {
  RECENT_ADDED,
  ALL_TAGS
}
