package com.evdabex.aliveecg.kardiav2.model.profile

/**
 * displayText has no default, so every caller must pass it, even as null.
 */
data class MedicalConditionModel(
    var id: String? = null,
    var displayText: String?,
    var localizedText: String? = null,
    var isItemSelected: Boolean = false,  // Is Item Selected, by default false.
    var subItemSelected: Boolean? = null,  // Is Sub Item Selected, by default null.
    var subItemData: String? = null,
    var recordedAt: String? = null,
    var recordedAtOffset: Int? = null,
    var type: String? = null,
    var key: String? = null,  // The condition's name as the server keys it.
    var subItemSelectedByDefault: Boolean? = null,
    var subItemVisible: Boolean? = null
)
