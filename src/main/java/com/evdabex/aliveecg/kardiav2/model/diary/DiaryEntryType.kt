/*
 * Lists the kinds of diary entry and gives each one a display icon and a localized label, both
 * looked up through the application context on every access. The icon getter and toString each
 * switch over every constant as a `when` expression, so a new constant must be added to both
 * before the code compiles.
 */
package com.evdabex.aliveecg.kardiav2.model.diary

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.AliveECGApp
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources

/**
 * An option for a diary entry; will be some type (ex. note, activity, etc)
 */
enum class DiaryEntryType {
    ACTIVITY, BP, EKG, MEDICATION, NOTE, SYMPTOM, WEIGHT, BLOOD_SUGAR, CHOLESTEROL, STETHIO;

    /**
     * Defines the icon for the associated selection
     */
    val icon: Drawable?
        get() {
            // No context is passed in; the getter resolves the app context each time it is read.
            val context = AliveECGApp.getAppContext()
            return when (this) {
                ACTIVITY -> ContextCompat.getDrawable(
                    context,
                    DrawableIds.activityIcon
                )
                BP -> ContextCompat.getDrawable(context, DrawableIds.bpIcon)
                EKG -> ContextCompat.getDrawable(context, DrawableIds.ekgIcon)
                MEDICATION -> ContextCompat.getDrawable(context, DrawableIds.medicationIcon)
                NOTE -> ContextCompat.getDrawable(context, DrawableIds.noteIcon)
                STETHIO -> ContextCompat.getDrawable(
                    context,
                    DrawableIds.stethIoIcon
                )
                SYMPTOM -> ContextCompat.getDrawable(context, DrawableIds.symptomIcon)
                WEIGHT -> ContextCompat.getDrawable(context, DrawableIds.weightIcon)
                BLOOD_SUGAR -> ContextCompat.getDrawable(context, DrawableIds.bloodSugarIcon)
                CHOLESTEROL -> ContextCompat.getDrawable(context, DrawableIds.cholesterolIcon)
            }
        }

    /**
     * Returns the localized label instead of the constant name, so code that prints or
     * concatenates a constant shows user-facing text, while `name` and `valueOf` still use
     * identifiers such as BLOOD_SUGAR.
     */
    override fun toString(): String {
        val context = AliveECGApp.getAppContext()
        return when (this) {
            ACTIVITY -> context.getString(StringResources.diaryEntryActivity)
            BP -> context.getString(StringResources.diaryEntryBp)
            EKG -> context.getString(StringResources.diaryEntryEkg)
            MEDICATION -> context.getString(StringResources.diaryEntryMedication)
            NOTE -> context.getString(StringResources.diaryEntryNote)
            STETHIO -> context.getString(StringResources.diaryEntryStethIo)
            SYMPTOM -> context.getString(StringResources.diaryEntrySymptom)
            WEIGHT -> context.getString(StringResources.diaryEntryWeight)
            // These two use general label strings rather than the diary-entry ones used above.
            BLOOD_SUGAR -> context.getString(StringResources.bloodSugarLabel)
            CHOLESTEROL -> context.getString(StringResources.cholesterolLabel)
        }
    }
}
