package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * The app's feature flags, read from JSON.
 */
data class AppFeatures(
  @SerializedName("afib_algorithm")
  var afibAlgorithm: Boolean,
  @SerializedName("aiv2")
  var aiv2: Boolean,
  @SerializedName("guest_warning")
  var guestWarning: Boolean,
  @SerializedName("hrv_algorithm")
  var hrvAlgorithm: Boolean,
  @SerializedName("noise_algorithm")
  var noiseAlgorithm: Boolean,
  @SerializedName("nsr_algorithm")
  var nsrAlgorithm: Boolean,
  @SerializedName("premium_overread_credit")
  var premiumOverreadCredit: Boolean,
  @SerializedName("subscription")
  var subscription: Boolean,
  @SerializedName("watch_enabled")
  var watchEnabled: Boolean,
  @SerializedName("kardia_card_522+")
  var kardiaCardEnabled: Boolean,
  @SerializedName("kardia_card_525+")
  var isKMCardDivorceEnabled525: Boolean,
  @SerializedName("free_kardiacard_promotion")
  var freeKardiacardPromotion: Boolean,
  @SerializedName("clinician_review_promotion")
  var clinicianReviewPromotionEnabled: Boolean,
  @SerializedName("clinician_review_credits_eligible")
  var clinicianReviewCreditsEligible: Boolean,
  @SerializedName("clinician_review_compliance")
  var clinicianReviewCompliance: Boolean,
  @SerializedName("skip_sdk_auth")
  var skipSdkAuth: Boolean?,
  @SerializedName("skip_device_lock")
  var skipDeviceLock: Boolean?,
  @SerializedName("ekg_and_bp_insights")
  var insightFeatureEnabled: Boolean?,
  @SerializedName("stethio")
  var isStethFeatureEnabled: Boolean?,
  @SerializedName("enable_shopify_client_android")
  var isShopifyStoreEnabled: Boolean?,
  @SerializedName("ask_kardia_consumer")
  var askChatAvailable: Boolean?,
  @SerializedName("ember_cards")
  var isEmberCampaignEnabled: Boolean? = null
)
