/*
 * Immutable activity level record with a display order, a hidden flag and a nullable creation
 * time.
 */
package app.model

import org.joda.time.DateTime

data class ActivityLevelEntity(val createdAt: DateTime?, val id: String, val name: String, val orderID: Int, val hidden: Boolean)
