/*
 * Rhythm classification results, each holding a camel-case string such as "sinusRhythm" in a
 * private property that only the enum itself can read.
 */
package com.evdabex.aliveecg

enum class RhythmClassification(private val appleStr: String) {
    SINUS_RHYTHM("sinusRhythm"),
    ATRIAL_FIBRILLATION("atrialFibrillation"),
    INCONCLUSIVE_LOW("inconclusiveLowHeartRate"),
    INCONCLUSIVE_HIGH("inconclusiveHighHeartRate"),
    INCONCLUSIVE_POOR("inconclusivePoorReading"),
    INCONCLUSIVE_OTHER("inconclusiveOther"),
    UNRECOGNIZED("unrecognized"),
    NOT_SET("notSet");
}
