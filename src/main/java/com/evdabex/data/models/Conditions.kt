/*
 * Holds a conditions record of boolean flags, free-text descriptions and integer readings, each
 * bound to a snake_case JSON key through Gson's SerializedName annotation. Gson uses these keys
 * both when reading and when writing the object, so a Kotlin property name may differ from its
 * key, as longAtSyndrome does for long_qt_syndrome. Every property is a mutable var with no
 * default, so direct construction must supply all thirty values.
 */
package com.evdabex.data.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover all thirty properties, so two records with
 * identical values compare equal; renaming a property leaves the JSON form unchanged, but editing
 * a key changes what is read and written.
 */
data class Conditions(
    @SerializedName("valve_disease")
    var valveDisease: Boolean,

    @SerializedName("significant_palpitations")
    var significantPalpitations: Boolean,

    @SerializedName("myocardial_infarction")
    var myocardialInfarction: Boolean,

    @SerializedName("murmur")
    var murmur: Boolean,

    @SerializedName("long_qt_syndrome")
    var longAtSyndrome: Boolean,

    @SerializedName("diabetes_mellitus")
    var diabetesMellitus: Boolean,

    @SerializedName("coronary_heart_disease")
    var coronaryHeartDisease: Boolean,

    @SerializedName("atrial_fibrillation")
    var atrialFibrillation: Boolean,

    @SerializedName("heart_failure")
    var heartFailure: Boolean,

    @SerializedName("angina")
    var angina: Boolean,

    @SerializedName("smoker")
    var smoker: Boolean,

    @SerializedName("blood_pressure")
    var bloodPressure: Boolean,

    @SerializedName("other_arrhythmia")
    var otherArrhythmia: Boolean,

    @SerializedName("other_cardiac")
    var otherCardiac: Boolean,

    @SerializedName("cholesterol")
    var cholesterol: Boolean,

    @SerializedName("cardiomyopathy")
    var cardiomyopathy: Boolean,

    @SerializedName("other_cardiac_description")
    var otherCardiacDescription: String,

    @SerializedName("other_arrhythmia_description")
    var otherArrhythmiaDescription: String,

    @SerializedName("total_cholesterol")
    var totalCholesterol: Int,

    @SerializedName("blood_pressure_sys")
    var bloodPressureSys: Int,

    @SerializedName("blood_pressure_dia")
    var bloodPressureDia: Int,

    @SerializedName("hdl")
    var hdl: Int,

    @SerializedName("atrial_flutter")
    var atrialFlutter: Boolean,

    @SerializedName("none")
    var none: Boolean,

    @SerializedName("sleep_apnea")
    var sleepApnea: Boolean,

    @SerializedName("stroke")
    var stroke: Boolean,

    @SerializedName("supraventricular_tachycardia")
    var supraVentricularTachyKardia: Boolean,

    @SerializedName("using_cpap")
    var usingCpap: Boolean,

    @SerializedName("medications")
    var medications: String,

    @SerializedName("race")
    var race: String
)
