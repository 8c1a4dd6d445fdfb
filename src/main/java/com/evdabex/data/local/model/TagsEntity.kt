/*
 * Holds one tag record and builds a Tag from it via toTagData, copying its public id, numeric id,
 * category public id and display name.
 */
package com.evdabex.data.local.model

import com.evdabex.data.models.Tag

data class TagsEntity(
    val _id: Int? = 0,

    val tg_display_name: String? = "",

    val tg_category_public_id: String? = "",

    val tg_public_id: String? = "",

    val tg_local_id: String? = "",


    val tg_user_generated: Int = 0,

    val tg_ricent_use: Long = 0,


    val tg_sync_status: Int = 0,

    val tg_dirty: Int = 0,

    val tg_deleted: Int = 0,

    val tg_last_modified: Int = 0,
) {
    fun toTagData(): Tag {
        val tagData = Tag()
        tagData.publicId = this.tg_public_id
        // A null _id makes the !! throw a NullPointerException, so a non-null id is required here.
        tagData.id = this._id?.toLong()!!
        tagData.catId = this.tg_category_public_id
        tagData.name = this.tg_display_name
        return tagData
    }
}
