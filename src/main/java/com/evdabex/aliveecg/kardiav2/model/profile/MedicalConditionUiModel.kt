package com.evdabex.aliveecg.kardiav2.model.profile

/**
 * isExpandable and isExpanded both start false; subItem may be null.
 */
class MedicalConditionUiModel(
    val medicalConditionModel: MedicalConditionModel,  // Should not be null.
    val subItem: SubMedicalConditionItem?,
    var isExpandable: Boolean = false,// Is Expandable Item
    var isExpanded: Boolean = false,  //Is Expanded State, by default false.
    var checkBoxVisible: Boolean = false,
    var enableAddButton: Boolean = false
){

    companion object {

        /*
        * Medical Condition Id's (MC type) for Main Items.
        * */
        const val diabetesId = "diabetes"
        const val noneMcTypeId = "none"
        const val atrialFibOrArrhythmiaId = "atrial_fibrillation_or_arrhythmia"
        const val heartAttackId = "heart_attack"
        const val sleepApneaId = "sleep_apnea"
        const val highCholesterolId = "high_cholesterol"
        const val highBloodPressure = "high_blood_pressure"
        /**
         * Capitalized unlike the other ids; == on strings is case-sensitive.
         */
        const val strokeId = "Stroke"
        const val heartDiseaseId = "heart_disease"
        const val othersMcId = "others"

        const val angioplastyMcTypeId = "angioplasty"
        const val coronaryArteryBypassGraftingId = "coronary_artery_bypass_grafting"
        const val hospitalizationForHeartFailureId =
            "hospitalization_for_heart_failure"


        /*
        * None Medical Condition Name (MC Name related)
        * */
        const val noneMcTypeName = "none"

    }

}
