/*
 * Provider kinds with display labels; fromLabel matches a label regardless of case and falls back
 * to CARDIAC_TECHNICIAN for null or unknown labels.
 */
package com.evdabex.aliveecg

enum class ProviderType(val type: String) {
    CARDIOLOGIST("Cardiologist"),
    CARDIOLOGIST_AU("Cardiologist (AU)"),
    CARDIOLOGIST_CANADA("Cardiologist (CA)"),
    CARDIOLOGIST_ARABIA("Cardiologist (SA)"),
    CARDIAC_TECHNICIAN("Technician");

    companion object {
        @JvmStatic
        fun fromLabel(type: String?): ProviderType {
            if( type == null) {
                return CARDIAC_TECHNICIAN
            }
            for (value in values()) {
                // Both sides are lowercased, so "cardiologist (au)" matches CARDIOLOGIST_AU.
                if (value.type.lowercase() == type.lowercase()) {
                    return value
                }
            }
            return CARDIAC_TECHNICIAN
        }
    }
}
