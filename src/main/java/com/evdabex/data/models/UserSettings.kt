/*
 * Maps one user setting read by Gson from JSON; every field except settingId may be absent and
 * then stays null.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class UserSettings(
    @SerializedName("settingId")
    var settingId: Int,
    @SerializedName("setting")
    var setting: String? = null,
    @SerializedName("value")
    var value: String? = null,
    @SerializedName("category")
    var category: String? = null,
    @SerializedName("createdAt")
    var createdAt: String? = null,
    @SerializedName("updatedAt")
    var updatedAt: String? = null,
    @SerializedName("lastShownAt")
    var lastShownAt: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @Transient
    var isDirty: Boolean = false
) {

    /**
     * Status keeps raw JSON text, so compare it with value rather than the enum name.
     */
    enum class UserSettingStatus(val value: String) {
        Active("active"),
        InActive("inactive");

        /**
         * Returns the lowercase JSON text, such as "inactive", not the constant name.
         */
        override fun toString(): String {
            return value
        }
    }
}
