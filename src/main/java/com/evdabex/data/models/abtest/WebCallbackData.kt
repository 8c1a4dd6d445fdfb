/*
 * Parses a JSON callback string into WebCallbackData with the app's Gson instance, then reads
 * values from its analytics properties object: the event name, a map of all properties, and the
 * buttonId and deepLink strings. ButtonId turns a raw id string into an enum constant.
 */
package com.evdabex.data.models.abtest

import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.data.models.Product
import com.evdabex.util.JsonMapUtil
import com.google.gson.JsonObject
import timber.log.Timber

/**
 * Callback payload sent back from the web UI, parsed from JSON.
 */
data class WebCallbackData(
        val action: String?,
        val analytics: Analytics?,
        val planData: Product?
) {

    enum class ButtonId(private val buttonId: String) {
        UPGRADE_TO_KARDIACARE("upgrade_to_kardiacare"),
        ALREADY_PURCHASED_KARDIACARE("already_purchased_kardiacare"),
        CHOOSE_YOUR_PLAN_NEXT("choose_your_plan_next"),
        EXIT("exit"),
        NOTHING("nothing");

        companion object {
            // Unknown or missing ids map to NOTHING
            fun getButtonId(buttonId: String?): ButtonId {
                buttonId?.let {
                    for (button in entries) {
                        // Matching ignores case, so "EXIT" and "exit" both return EXIT.
                        if (button.buttonId.equals(buttonId, ignoreCase = true))
                            return button
                    }
                }
                return NOTHING
            }
        }

    }


    companion object {
        const val BUTTON_ID = "buttonId"
        const val DEEP_LINK = "deepLink"
        const val SOURCE_OF_SCREEN = "sourceOfScreen"


        /**
         * Any Gson failure is logged and returns null, so callers must handle null rather than
         * catch an exception.
         */
        fun parseDataToJson(callbackJson: String): WebCallbackData? {
            return try {
                AliveECGApp.getGson().fromJson(callbackJson, WebCallbackData::class.java)
            } catch (e: Exception) {
                Timber.e(e, "parseData To WebCallbackData failed")
                null
            }
        }
    }

    val eventName: String?
        get() = analytics?.event


    fun prepareAnalyticsEvent(): HashMap<String, Any?> {
        // With no properties the caller gets an empty mutable map instead of null.
        return if (analytics?.properties == null) {
            HashMap()
        } else {
            JsonMapUtil.toMap(analytics.properties)
        }
    }

    val buttonId: String?
        get() {

            if (analytics == null) return null
            analytics.properties?.run {
                return if (this.has(BUTTON_ID)) {
                    // The value is read with asString, so it is expected to be a JSON primitive.
                    this.get(BUTTON_ID).asString
                } else {
                    null
                }
            }
            // Reached only when properties is null; an absent key returns null inside the run
            // block.
            return null
        }

    val deepLink: String?
        get() {
            if (analytics == null) return null
            analytics.properties?.run {
                // Same lookup as buttonId, keyed by DEEP_LINK.
                return if (this.has(DEEP_LINK)) {
                    this.get(DEEP_LINK).asString
                } else {
                    null
                }
            }
            return null
        }

}
