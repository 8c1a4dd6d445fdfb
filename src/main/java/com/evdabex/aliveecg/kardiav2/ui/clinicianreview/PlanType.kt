/*
 * Plan tiers, each with a text value; PREMIUM's text differs from its name.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview

enum class PlanType(val text: String) {
    BASIC("Basic"),
    KC("KC"),
    PREMIUM("PPP"),
    KCHT("KCHT"),
    KCPLUS("KCPlus")
}
