/*
 * Holds a user's account and profile record parsed from JSON. Gson's @SerializedName binds each
 * constructor property to its wire key, so Kotlin names can differ from the keys. The nested
 * option objects (AppFeatures, IxdadexOption, Conditions) are nullable references. All properties
 * are var, so callers can change the record after parsing.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * Some property names do not echo their keys: hasUserAlreadyBeenKCUser reads
 * previously_had_kardiacare, and htkcMonthlyTCCredit reads notifyTCtoolTip. Renaming a property
 * leaves parsing unchanged, but editing a SerializedName string changes which key fills it. The
 * Boolean? properties can hold null apart from false, while the plain Boolean ones take false as
 * their constructor default. Because this is a data class, equals, hashCode, toString and copy
 * cover every property here, including the token and the lists.
 */
data class UserId(
        @SerializedName("public_id") var publicId: String,

        @SerializedName("single_access_token")
        var singleAccessToken: String? = null,

        @SerializedName("first_name")
        var firstName: String? = null,

        @SerializedName("last_name")
        var lastName: String? = null,

        @SerializedName("email")
        var email: String? = null,

        @SerializedName("country")
        var country: String? = null,

        @SerializedName("lock_status")
        var lockStatus: String? = null,

        @SerializedName("lock_status_v2")
        var lockStatusV2: String? = null,

        @SerializedName("dob")
        var dob: String? = null,

        @SerializedName("sex")
        var sex: String? = null,

        @SerializedName("height")
        var height: Float,

        @SerializedName("smoker")
        var smoker: Boolean,

        @SerializedName("sdk_auth_enabled")
        var sdkAuthEnabled: Boolean?,

        @SerializedName("device_lock_enabled")
        var deviceLockEnabled: Boolean?,

        @SerializedName("app_features")
        var appFeatures: AppFeatures? = null,

        @SerializedName("ixdadex")
        var ixdadex: IxdadexOption? = null,

        @SerializedName("conditions")
        var conditions: Conditions? = null,

        @SerializedName("race")
        var race: String? = null,

        @SerializedName("previously_had_kardiacare")
        var hasUserAlreadyBeenKCUser: Boolean = false,

        @SerializedName("subscription_has_kardia_card")
        var subscriptionHasKardiaCard: Boolean = false,

        @SerializedName("units_metric")
        var units_metric: Boolean? = false,

        @SerializedName("user_has_kardia_card")
        var userHasKardiaCard: Boolean = false,

        @SerializedName("clinician_type")
        var clinicianType: String,

        @SerializedName("choose_your_experience_upsell_enabled")
        var chooseYourExperienceUpsellEnabled: Boolean = false,

        @SerializedName("is_welnonia_offer_enabled")
        var isWelnoNiaOfferEnabled: Boolean = false,

        @SerializedName("new_features")
        var newFeatures: List<String>,

        @SerializedName("maxAutoOverRead")
        var maxAutoOverRead: Int = 0,

        @SerializedName("consumeAutoOverRead")
        var consumeAutoOverRead: Int = 0,

        @SerializedName("notifyTCtoolTip")
        var htkcMonthlyTCCredit: Boolean = false
)
