/*
 * Wraps the settings list that Gson reads from the userSettings JSON key.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

data class UserSettingsJsonResponse(
    @SerializedName("userSettings")
    var userSettingsList: List<UserSettings>
)
