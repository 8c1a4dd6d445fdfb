/*
 * Maps the library's SinusRhythmModifier onto a local enum serialized by Gson under the lowercase
 * names shown. MULTIPLE_VEBS becomes MULTIPLE_PVCs, any unlisted constant maps to null, and a null
 * argument throws NullPointerException in the switch.
 */
package com.evdabex.ai;

import com.evdabex.kardia_ai.SinusRhythmModifier;
import com.google.gson.annotations.SerializedName;

public enum RhythmModifier {

    @SerializedName("none")
    NONE,

    @SerializedName("multiple_pacs")
    MULTIPLE_PACs,

    @SerializedName("wide_qrs")
    WIDE_QRS,

    @SerializedName("multiple_pvcs")
    MULTIPLE_PVCs,


    ;
    public static RhythmModifier fromModifier(SinusRhythmModifier modifier){
	    switch (modifier){
            case MULTIPLE_PACS: return MULTIPLE_PACs;
            case WIDE_QRS: return WIDE_QRS;
            case MULTIPLE_VEBS: return MULTIPLE_PVCs;
            case NONE: return NONE;
            default: return null;
        }
    }
}
