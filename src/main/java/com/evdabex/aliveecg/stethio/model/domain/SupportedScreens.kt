/*
 * Lists the supported screens with their lowercase names and looks them up from strings.
 */
package com.evdabex.aliveecg.stethio.model.domain

enum class SupportedScreens(val screenName: String) {
    PULMONARY("pulmonary"),
    MITRAL("mitral"),
    RIGHT_CAROTID("right_carotid"),
    LEFT_CAROTID("left_carotid");

    companion object {
        fun getSupportedScreen(screenName: String?): SupportedScreens? {
            // Input is trimmed and lowercased, so " Mitral " yields MITRAL. Null or unknown names
            // return null rather than a default.
            val name = screenName?.lowercase()?.trim()
            return when (name) {
                PULMONARY.screenName -> PULMONARY
                MITRAL.screenName -> MITRAL
                RIGHT_CAROTID.screenName -> RIGHT_CAROTID
                LEFT_CAROTID.screenName -> LEFT_CAROTID
                else -> null
            }
        }
    }
}
