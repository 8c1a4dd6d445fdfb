/*
 * Pairs a tag name with its count as plain immutable values.
 */
package com.evdabex.data.models.insightstabhistory

data class TagCountData(val tagName: String, val tagCount: Int)
