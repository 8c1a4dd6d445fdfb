/*
 * Wraps a tag list as one of two section kinds; each subclass fixes its TagItemType, so consumers
 * can branch on itemType.
 */
package com.evdabex.data.models.tagsandnotes

import com.evdabex.data.models.Tag

sealed class TagsAdapterData(val itemType: TagItemType, val tagList: List<Tag>) {
  data class RecentAdded(val tags: List<Tag>) : TagsAdapterData(TagItemType.RECENT_ADDED, tags)
  data class AllTags(val tags: List<Tag>) : TagsAdapterData(TagItemType.ALL_TAGS, tags)
}
