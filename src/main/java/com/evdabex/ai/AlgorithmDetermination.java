/*
 * Lists the result codes an ECG classification can carry, each tied to a Gson serialized name.
 * fromKardiaAiDetermination maps a classifier Determination and a RhythmModifier onto these
 * constants. getDetermination resolves a key through SignalUtils, and getSerializedName reads the
 * annotation back through AlgorithmUtils.
 */
package com.evdabex.ai;

import androidx.annotation.Keep;

import com.evdabex.kardia_ai.Determination;
import com.google.gson.annotations.SerializedName;

/**
 * Determinations from Kardia AI Algorithms
 */
@Keep
public enum AlgorithmDetermination {
    @SerializedName("normal") NORMAL,
    @SerializedName("afib") AFIB,
    @SerializedName("unclassified") UNCLASSIFIED,
    @SerializedName("bradycardia") BRADYCARDIA,
    @SerializedName("tachycardia") TACHYCARDIA,
    @SerializedName("too_short") SHORT,
    @SerializedName("too_long") LONG,
    @SerializedName("unreadable") UNREADABLE,
    @SerializedName("no_analysis") NO_ANALYSIS,
    @SerializedName("sinus_rhythm") SINUS_RHYTHM,
    /**
     * Compound serialized names join the base rhythm and its modifier with a comma, with no space.
     */
    @SerializedName("sinus_rhythm,multiple_pacs") SINUS_RHYTHM_PACS,
    @SerializedName("sinus_rhythm,wide_qrs") SINUS_RHYTHM_WIDE_QRS,
    @SerializedName("sinus_rhythm,multiple_pvcs") SINUS_RHYTHM_PVCS;

    /**
     * Both arguments must be non-null, because switching on a null enum throws
     * NullPointerException. The modifier is only consulted for SINUS_RHYTHM; every other
     * determination ignores it.
     */
    public static AlgorithmDetermination fromKardiaAiDetermination(Determination determination, RhythmModifier rhythmModifier) {
        switch (determination) {
            case UNCLASSIFIED:
                return UNCLASSIFIED;
            case UNREADABLE:
                return UNREADABLE;
            case SINUS_RHYTHM:
                switch (rhythmModifier) {
                    case NONE:
                        return SINUS_RHYTHM;
                    case MULTIPLE_PACs:
                        return SINUS_RHYTHM_PACS;
                    case WIDE_QRS:
                        return SINUS_RHYTHM_WIDE_QRS;
                    case MULTIPLE_PVCs:
                        return SINUS_RHYTHM_PVCS;
                }
                // Reached when the modifier is none of the four listed cases, so the result falls
                // back to plain SINUS_RHYTHM.
                return SINUS_RHYTHM;
            case ATRIAL_FIBRILLATION:
                return AFIB;
            case BRADYCARDIA:
                return BRADYCARDIA;
            case NORMAL:
                return NORMAL;
            case TACHYCARDIA:
                return TACHYCARDIA;
            case TOO_LONG:
                return LONG;
            case TOO_SHORT:
                return SHORT;
            // Any Determination constant not named above maps to NO_ANALYSIS instead of throwing.
            default:
                return NO_ANALYSIS;
        }
    }

    /**
     * Delegates the lookup to SignalUtils with this enum's class, so the key is matched against
     * this type's constants.
     */
    public static AlgorithmDetermination getDetermination(String determinationKey) {
        return SignalUtils.enumForSerializedName(AlgorithmDetermination.class,
                determinationKey);
    }

    public String getSerializedName() {
        return AlgorithmUtils.readSerializedName(this);
    }

    @Override
    public String toString() {
        // Returns the constant name, not the serialized name, so SHORT prints as "SHORT" rather
        // than "too_short".
        return name();
    }
}
